/*
 * A TextBox whose OK and Cancel commands report back to the owning Game through showMessage,
 * together with ownerId and ownerType, which are set on the public fields after construction. OK
 * passes the text only when GameConnection.isValidString accepts it, otherwise nothing happens and
 * the screen stays up; Cancel passes null.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public final class TextInputScreen extends TextBox implements CommandListener {
	private Command okCommand;
	private Command cancelCommand;

	public byte ownerType;
	public long ownerId;

	private Game owner;

	public TextInputScreen(Game srcGame, String title, String prompt, int limit, int inputType) {
		super(title, prompt, limit, inputType);

		owner = srcGame;

		okCommand = new Command(Strings.texts[225], Command.OK, 0);
		cancelCommand = new Command(Strings.texts[226], Command.EXIT, 0);

		addCommand(okCommand);
		addCommand(cancelCommand);

		setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == okCommand) {
			String text = this.getString();
			if (GameConnection.isValidString(text)) {
				owner.showMessage(text, ownerId, ownerType);
			}
		} else if (c == cancelCommand) {
			owner.showMessage(null, ownerId, ownerType);
		}
	}
}
