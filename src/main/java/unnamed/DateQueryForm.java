/*
 * Collects a date range and a record count and, on the query command, passes them with MNGMIDlet's
 * user ids to a PacketSender call chosen by mode. The constructor lays out the fields and
 * registers the form as its own listener, so commandAction handles both of its commands.
 */
package unnamed;

import com.si.mng.start.MNGMIDlet;

import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class DateQueryForm extends Form implements CommandListener {
    
public static int MODE_QUERY_A=0;
public static int MODE_QUERY_B=1;

public DateField startDate;
public DateField endDate;
public TextField countField;
public int recordCount;
public int mode;

private Command queryCommand;
private Command backCommand;

public DateQueryForm(String title,int mode,Displayable parent){
        super(title);
        this.mode=mode;
        // Preset to the current date so getDate() is non-null when commandAction reads it.
        this.startDate=new DateField("开始查询日期",DateField.DATE,TimeZone.getDefault());
            this.startDate.setDate(new Date());
        this.endDate=new DateField("结束查询日期",DateField.DATE,TimeZone.getDefault());
            this.endDate.setDate(new Date());
        this.append("请设置查询日期：");
        this.append(startDate);
        this.append(endDate);
        // At most 2 characters; DECIMAL still allows a sign or decimal point, so commandAction
        // re-validates the text.
        this.countField=new TextField("请输入要查询的记录数目(1-20)): ","1",2,TextField.DECIMAL);
        this.append(countField);
        queryCommand=new Command("查询",Command.ITEM,1);
        backCommand=new Command("返回主菜单",Command.BACK,1);
        this.addCommand(queryCommand);
        this.addCommand(backCommand);
        this.setCommandListener(this);
    }

public final void commandAction(Command c,Displayable d){
        if(c==queryCommand){
            try{
                recordCount=Integer.parseInt(countField.getString());
            }catch(NumberFormatException e){recordCount=1;}
            // Clamps to the prompt's 1..20: text that fails to parse, such as "" or "1.", and
            // values like "0" or "-5" become 1, while "35" becomes 20.
            if(recordCount<=0){recordCount=1;}
            if(recordCount>20){recordCount=20;}
            if(mode==MODE_QUERY_A){
                // Dates go out as epoch milliseconds; every mode other than MODE_QUERY_A takes the
                // sendSell branch.
                PacketSender.sendBuy(MNGMIDlet.userID,MNGMIDlet.userId,startDate.getDate().getTime(),endDate.getDate().getTime(),recordCount);
            }else{PacketSender.sendSell(MNGMIDlet.userID,MNGMIDlet.userId,startDate.getDate().getTime(),endDate.getDate().getTime(),recordCount);}
            MNGMIDlet.handler.onMessage("通讯中，请稍候...");
        }
        // Reached for the back command too, so both commands switch to MNGMIDlet.currentScreen.
        MNGMIDlet.getDisplay().setCurrent(MNGMIDlet.currentScreen);
    }
}
