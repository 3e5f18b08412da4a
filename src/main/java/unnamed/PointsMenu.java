package unnamed;

import com.si.mng.start.MNGMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/** 点数充值菜单  */
public final class PointsMenu extends List
    implements CommandListener
{
    private Command selectCommand;
    private Command backCommand;
    
    public static final String MENU_ITEMS[] = {"点数充值","查询余额", "点数说明",  "充值明细查询","消费明细查询"};

    public PointsMenu()
    {
        super("点数充值", 3, MENU_ITEMS, null);
        selectCommand = new Command("选择", 8, 1);
        backCommand = new Command("返回游戏", 2, 1);
        setSelectCommand(selectCommand);
        addCommand(selectCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        if(command == selectCommand)
        {
            if(getSelectedIndex() == 0)
            {
                if(MNGMIDlet.rechargeDialog == null)
                    MNGMIDlet.rechargeDialog = new RechargeForm("充值点数");
                MNGMIDlet.getDisplay().setCurrent(MNGMIDlet.rechargeDialog);
            }else if(getSelectedIndex() == 1)
            {
            	GameScreen2 v = (GameScreen2)MNGMIDlet.currentScreen;
            	v.showAbout();
            	MNGMIDlet.getDisplay().setCurrent(MNGMIDlet.currentScreen);
            }else if(getSelectedIndex() == 2)
            {
            	GameScreen2 v = (GameScreen2)MNGMIDlet.currentScreen;
            	v.showRules();
            	MNGMIDlet.getDisplay().setCurrent(MNGMIDlet.currentScreen);
            }else if(getSelectedIndex() == 3)
            {
                MNGMIDlet.getDisplay().setCurrent(new DateQueryForm("充值明细查询", DateQueryForm.MODE_QUERY_A, MNGMIDlet.currentScreen));
            }else if(getSelectedIndex() == 4)
            {
                MNGMIDlet.getDisplay().setCurrent(new DateQueryForm("消费明细查询", DateQueryForm.MODE_QUERY_B, MNGMIDlet.currentScreen));
            }
        }else if(command == backCommand)
            returnToGame();
    }

    private static void returnToGame()
    {
        MNGMIDlet.getDisplay().setCurrent(MNGMIDlet.currentScreen);
    }
    
}
