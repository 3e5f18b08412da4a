/*
 * Shows a text-entry form with a 60-character message field and, only in mode 4, a numeric amount
 * field placed above it. The OK command validates the input and hands the text, the amount and the
 * mode to the owning Game through showMessage. Cancel reports back through the same call with null
 * text. When input is rejected, the form stays open and an error or status line explains why.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * A Midlet 输入窗口
 */
public final class ChatForm extends Form implements CommandListener {

    //========================================================================
    private TextField textField;
    private TextField amountField;
    private StringItem statusItem;
    private StringItem errorItem;
    private Command okCommand;
    private Command cancelCommand;

    private Game owner;
    private byte mode;

    //========================================================================
    public ChatForm(Game owner, String title, byte mode) {
        super(title);
        this.owner = owner;
        this.mode = mode;

        // Created in every mode but added to the form only in mode 4, which is the only path that
        // writes text to it.
        errorItem = new StringItem(Strings.texts[246], null);
        // Mode 4 also asks for a numeric amount
        if (mode == 4) {
            // The NUMERIC constraint and the 12-character cap keep any entry that passes
            // Long.parseLong within long range.
            amountField = new TextField(Strings.texts[245], "", 12, TextField.NUMERIC);
            super.append(amountField);
            super.append(errorItem);
        }

        statusItem = new StringItem(null, null);

        textField = new TextField(Strings.texts[244], "", 60, TextField.ANY);
        super.append(textField);
        super.append(statusItem);

        okCommand = new Command(Strings.texts[225], Command.OK, 0);
        cancelCommand = new Command(Strings.texts[226], Command.EXIT, 0);

        super.addCommand(okCommand);
        super.addCommand(cancelCommand);
        super.setCommandListener(this);
    }

    //========================================================================
    public final void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            // -1 is the amount passed on whenever the mode is not 4.
            long param = -1;

            if (mode == 4) {
                String v = amountField.getString();

                if (GameConnection.isValidString(v)) {
                    try {
                        param = Long.parseLong(v);
                    } catch (NumberFormatException e) {
                        // A parse failure becomes 0 so the same non-positive check below rejects
                        // it; a negative entry such as "-3" parses to -3 and is rejected there
                        // too.
                        param = 0;
                    }

                    // Clears any error left from an earlier attempt before the amount is judged
                    // again.
                    errorItem.setText(null);

                    if (param <= 0) {
                        errorItem.setText(Strings.texts[254]);
                        statusItem.setText(null);
                        return;
                    }
                } else {
                    errorItem.setText(Strings.texts[254]);
                    statusItem.setText(null);
                    return;
                }
            }
            String msg = textField.getString();

            if (GameConnection.isValidString(msg)) {
                // A valid message is handed to the owner with the checked amount; an invalid one
                // leaves the form open with a status note instead.
                owner.showMessage(msg, param, mode);
            } else {
                statusItem.setText(Strings.texts[255]);
            }
        } else if (c == cancelCommand) {
            // Cancel uses null text and -1 for both the amount and the mode.
            owner.showMessage(null, -1, -1);
        }
    }
}
