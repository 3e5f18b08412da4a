/*
 * Form for sending an amount with a subject and a message: three fields, each followed by an error
 * line, and a hint showing GameConfig.stepSize. OK checks amount, subject and body in that order
 * and stops at the first that fails, showing its error text. When all pass and the amount is
 * positive, it hands them to host.mapView.sendIdAndTwoStrings and closes through
 * host.showMessage(null, -1L, -1), which Cancel also calls.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

// 送信フォーム
public final class SendForm extends Form implements CommandListener {

	private Game host;

	private Command okCommand;
	private Command cancelCommand;

	private TextField amountField;
	private TextField subjectField; // 件名
	private TextField bodyField; // メッセージ

	private StringItem amountError;
	private StringItem subjectError;
	private StringItem bodyError;
	private StringItem hintItem;

	public SendForm(Game srcGame) {
		// タイトル
		super(Strings.texts[251]);

		host = srcGame;

		amountError = new StringItem(null, null);
		subjectError = new StringItem(null, null);
		bodyError = new StringItem(null, null);
		hintItem = new StringItem(Strings.texts[206] + GameConfig.stepSize + Strings.texts[0] + "\uff01", null);

		// Numeric input capped at 12 characters, so any accepted digits fit in a long.
		amountField = new TextField(Strings.texts[245], "", 12, TextField.NUMERIC);
		append(amountField);

		append(amountError);

		subjectField = new TextField(Strings.texts[252], "", 10, 0);
		append(subjectField);
		append(subjectError);

		bodyField = new TextField(Strings.texts[244], "", 60, 0);
		append(bodyField);
		append(bodyError);

		append(hintItem);

		// コマンド設定
		okCommand = new Command(Strings.texts[225], Command.OK, 0);
		cancelCommand = new Command(Strings.texts[226], Command.EXIT, 0);
		//設定
		addCommand(okCommand);
		addCommand(cancelCommand);
		setCommandListener(this);
	}

	/**
	 * コマンド処理
	 *
	 * @see javax.microedition.lcdui.CommandListener
	 */
	public final void commandAction(Command c, Displayable d) {
		if (c == okCommand) {
			// OKボタン
			String amountText = amountField.getString();
			if (GameConnection.isValidString(amountText)) {
				long amount;
				try {
					amount = Long.parseLong(amountText);
				} catch (NumberFormatException e) {
					// An unparsable amount becomes 0 and is rejected later by the positive-amount
					// check, once subject and body have passed.
					amount = 0L;
				}
				amountError.setText(null);
				String subject = subjectField.getString();
				if (GameConnection.isValidString(subject)) {
					subjectError.setText(null);
					String bodyText = bodyField.getString();
					if (GameConnection.isValidString(bodyText)) {
						// Zero or negative amounts, such as "0" or "-5", get the same error text
						// as an invalid amount and clear the body error.
						if (amount > 0L) {
							host.mapView.sendIdAndTwoStrings(amount, subject, bodyText);
							host.showMessage(null, -1L, -1);
						} else {
							amountError.setText(Strings.texts[254]);
							bodyError.setText(null);
						}
					} else {
						bodyError.setText(Strings.texts[255]);
					}
				} else {
					subjectError.setText(Strings.texts[253]);
				}
			} else {
				amountError.setText(Strings.texts[254]);
			}
		} else if (c == cancelCommand) {
			// キャンセルボタン
			host.showMessage(null, -1L, -1);
		}
	}
}
