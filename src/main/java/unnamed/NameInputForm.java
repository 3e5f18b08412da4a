/*
 * A MIDP form that asks for a player name and a gender. On OK it checks the name and passes it to
 * owner.mapView.submit; on Back it asks the owner to show a quit message. A successful submit
 * removes the OK command. reset() clears the field and the status and adds OK back, so it must be
 * called before the form is shown again.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class NameInputForm extends Form implements CommandListener {

    private Command okCommand;
    private Command backCommand;
    private TextField nameField;
    private StringItem statusItem;
    private ChoiceGroup genderChoice;
    private Game owner;
    private boolean returnToMenu;

    public NameInputForm(Game owner, boolean returnToMenu) {
        super(Strings.texts[227]);
        this.owner = owner;
        this.returnToMenu = returnToMenu;

        // Choice type 1 is EXCLUSIVE, so exactly one of the two entries is selected; index 0
        // starts selected, and the selected index is sent as the gender byte.
        genderChoice = new ChoiceGroup(Strings.texts[229], 1);
        genderChoice.append(Strings.texts[230], null);
        genderChoice.append(Strings.texts[231], null);
        genderChoice.setSelectedIndex(0, true);
        this.append(genderChoice);

        statusItem = new StringItem(null, null);
        // The field holds at most 20 characters, but the width check below counts non-ASCII
        // characters double, so 11 non-ASCII characters already fail.
        nameField = new TextField(Strings.texts[228], "", 20, TextField.ANY);
        this.append(nameField);
        this.append(statusItem);

        okCommand = new Command(Strings.texts[225], Command.OK, 0);
        backCommand = new Command(Strings.texts[226], Command.EXIT, 0);
        this.addCommand(okCommand);
        this.addCommand(backCommand);
        this.setCommandListener(this);
    }

    public final void reset() {
        statusItem.setLabel(Strings.texts[234]);
        nameField.setString("");
        this.addCommand(okCommand);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            int index;
            char ch;
            String name;
            byte gender = (byte) genderChoice.getSelectedIndex();
            String input;
            if ((input = nameField.getString()) != null) {
                // Trimming drops leading and trailing spaces, so only a space inside the name
                // fails the check.
                name = input.trim();
                boolean valid = true;
                int width = 0;
                // ASCII characters count as one unit, all others as two; spaces are rejected
                for (index = 0; index < name.length(); ++index) {
                    ch = name.charAt(index);
                    if (ch >= 0 && ch < '\200') {
                        width++;
                        if (ch == ' ') {
                            valid = false;
                            break;
                        }
                    } else {
                        width += 2;
                    }
                }
                if (!valid) {
                    statusItem.setLabel(Strings.texts[233]);
                    return;
                }
                // The width must be 1 to 20: "abc" gives 3 and passes, while an empty or all-space
                // entry gives 0 and fails.
                if (width <= 0 || width >= 21) {
                    statusItem.setLabel(Strings.texts[232]);
                    return;
                }
                statusItem.setLabel(Strings.texts[235]);
                owner.mapView.submit(name, gender);
                // Removing OK stops a second submit until reset() adds it back.
                this.removeCommand(okCommand);
                return;
            }
            statusItem.setLabel(Strings.texts[232]);
        } else if (command == backCommand) {
            // The second argument is -2 when the form was opened with returnToMenu, otherwise -1.
            owner.showMessage("quit", returnToMenu ? -2 : -1, 15);
        }
        return;
    }
}
