/*
 * Form that collects a top-up amount, checks it and passes it to PacketSender. It switches among
 * four screens: input (mode 0), waiting (2), result (1) and error (3). setMode clears the form and
 * its commands and builds one screen, and commandAction reads the current mode to pick the next.
 * resultText must be set before setMode(1), and mode 2 has no commands, so only a setMode call
 * leaves it.
 */
package unnamed;

import com.si.mng.start.MNGMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class RechargeForm extends Form implements CommandListener {
    public int amount;
    private int mode;
    private TextField amountField;
    public String resultText;
    private String errorText;
    private Command confirmCommand;
    private Command cancelCommand;
    
    public RechargeForm(final String title) {
        super(title);
        this.amountField = null;
        this.amount = 0;
        this.setMode(0);
    }
    
    public final void setMode(final int mode) {
        this.deleteAll();
        // MIDP lets removeCommand take null; MicroEmulator does not, so the first call skips it.
        if (this.confirmCommand != null) {
            this.removeCommand(this.confirmCommand);
            this.removeCommand(this.cancelCommand);
        }
        this.mode = mode;
        if (mode == 0) {
            // A fresh field is built on every return to mode 0, so earlier input is discarded; its
            // two-character limit caps typed values at 99.
            this.amountField = new TextField("请充值的金额(0-50元): ", "", 2, 5);
            this.confirmCommand = new Command("充值", 8, 1);
            this.cancelCommand = new Command("取消", 2, 1);
            this.addCommand(this.confirmCommand);
            this.addCommand(this.cancelCommand);
            this.setCommandListener(this);
            this.append(this.amountField);
            // The balance is read from MNGMIDlet each time the input screen is built, so returning
            // to mode 0 shows the current value.
            this.append(new StringBuffer().append("您的点数余额为:").append(MNGMIDlet.balance).append("点。\n\n").toString());
            this.append("点数说明:");
            this.append("\"点数\"用于购买游戏中的道具,1元话费可以兑换100点数。每月充值上限为50元。");
        }
        else if (mode == 2) {
            this.append("充值中,请稍候...");
        }
        else if (mode == 1) {
            this.append(this.resultText);
            this.confirmCommand = new Command("继续下次充值", 8, 1);
            this.cancelCommand = new Command("回主菜单", 2, 1);
            this.addCommand(this.confirmCommand);
            this.addCommand(this.cancelCommand);
            this.setCommandListener(this);
        }
        else if (mode == 3) {
            this.append(this.errorText);
            this.confirmCommand = new Command("确认", 8, 1);
            this.addCommand(this.confirmCommand);
            this.setCommandListener(this);
        }
    }
    
    public final void commandAction(final Command command, final Displayable displayable) {
        if (this.mode == 0) {
            if (command == this.confirmCommand) {
                try {
                    // Example: "60" parses to 60 and lands on the over-50 error, while text that
                    // does not parse becomes 0 and hits the zero-or-less error.
                    this.amount = Integer.parseInt(this.amountField.getString());
                } catch (NumberFormatException e) {
                    // An empty field counts as zero
                    this.amount = 0;
                }
                if (this.amount <= 0) {
                    this.errorText = "温馨提示：\n您输入的充值金额不能少于或等于0元。";
                    this.setMode(3);
                    return;
                }
                if (this.amount > 50) {
                    this.errorText = "温馨提示：\n您输入的充值金额不能大于50元。";
                    this.setMode(3);
                    return;
                }
                // Only amounts 1 to 50 reach here; the form then sits in mode 2, whose screen has
                // no commands.
                PacketSender.sendCode(MNGMIDlet.userId, this.amount);
                this.setMode(2);
            }
            else {
                // Cancel leaves the form in its current state and shows MNGMIDlet.currentScreen.
                MNGMIDlet.getDisplay().setCurrent(MNGMIDlet.currentScreen);
            }
        }
        else if (this.mode == 1) {
            if (command == this.confirmCommand) {
                this.setMode(0);
            }
            else {
                // Resetting first means the form shows a fresh input screen the next time it is
                // displayed.
                this.setMode(0);
                MNGMIDlet.getDisplay().setCurrent(MNGMIDlet.currentScreen);
            }
        }
        else if (this.mode == 3 && command == this.confirmCommand) {
            this.setMode(0);
        }
    }
}
