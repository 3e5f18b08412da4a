/*
 * Holds a menu entry's id, label and an icon fetched from the host's string table by actionCode;
 * the constructor never sets loaded, so it stays false.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A Midlet 菜单按钮管理
 */
public final class MenuIcon {

    //======================================================================
    public int id;
    public String label;

    public Image icon;
    public boolean loaded;

    public MenuIcon(Game host, int id, String label, int actionCode) {
        this.id = id;
        this.label = label;
        this.icon = host.stringTable.getImage(actionCode);
    }

    //======================================================================
}
