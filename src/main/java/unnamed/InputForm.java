/*
 * Collects a name in a form and lets it through only once the game allows it. The OK command
 * passes only when the map view's endTime has reached GameConfig.spawnDelay, its score has reached
 * GameConfig.scoreLimit and GameConnection.isValidString accepts the name. It then hands the name
 * to game.showMessage with code 11. A failed check writes its reason into messageItem and leaves
 * the form open, so the player can edit and retry. Cancel calls showMessage with null and code -1.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class InputForm extends Form implements CommandListener
{
    private Command okCommand;
    private Command cancelCommand;
    private TextField nameField;
    private StringItem messageItem;
    private StringItem hintItem;
    private Game game;
    
    /**
     * Items appear in this order: name entry, status line, then a hint that embeds scoreLimit. The
     * hint is built once here, so a later change to scoreLimit does not show until a new form is
     * made.
     */
    public InputForm(final Game game) {
        super(Strings.texts[249]);
        this.game = game;
        this.messageItem = new StringItem(null, null);
        this.hintItem = new StringItem(null, null);
        final StringBuffer sb = new StringBuffer();
        sb.append(Strings.texts[199]);
        sb.append(Strings.texts[326]);
        sb.append(GameConfig.scoreLimit).append(Strings.texts[0]);
        sb.append(Strings.texts[257]);
        this.hintItem.setText(sb.toString());
        // The name field accepts at most 8 characters.
        this.append(this.nameField = new TextField(Strings.texts[250], "", 8, 0));
        this.append(this.messageItem);
        this.append(this.hintItem);
        this.okCommand = new Command(Strings.texts[225], 4, 0);
        this.cancelCommand = new Command(Strings.texts[226], 7, 0);
        this.addCommand(this.okCommand);
        this.addCommand(this.cancelCommand);
        this.setCommandListener(this);
    }
    
    public final void commandAction(final Command command, final Displayable displayable) {
        // Commands other than OK and cancel are ignored.
        if (command != this.okCommand) {
            if (command == this.cancelCommand) {
                this.game.showMessage(null, -1L, -1);
            }
            return;
        }
        // Checks run in a fixed order and stop at the first failure, so only one reason shows at a
        // time; each failure overwrites the previous status text.
        if (this.game.worldMap.mapView.endTime < GameConfig.spawnDelay) {
            this.messageItem.setText(new StringBuffer().append(Strings.texts[155]).append(GameConfig.spawnDelay).append("\u3002").toString());
            return;
        }
        if (this.game.worldMap.mapView.score < GameConfig.scoreLimit) {
            this.messageItem.setText(Strings.texts[204]);
            return;
        }
        if (GameConnection.isValidString(this.nameField.getString())) {
            this.game.showMessage(this.nameField.getString(), -1L, 11);
            return;
        }
        this.messageItem.setText(Strings.texts[256]);
    }
}
