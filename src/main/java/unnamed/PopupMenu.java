package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PopupMenu {
  private Game host;
  public static final byte[] ICON_IDS = { 2, 3, 20, 11, 64, 12, 89, 68, 69, 17, 18, 19, 
    78, 4, 6, 13, 8, 5, 21, 79, 87, 9, 14, 10, 86 };

  public byte style;
  public ListItem[] entries;
  public byte selectedIndex;
  public byte entryCount;
  public boolean visible;
  public int posX;
  public int posY;
  public int menuWidth;
  public int menuHeight;
  public byte upKey;
  public byte downKey;

  public PopupMenu(Game game, byte style) {
    host = game;
    this.style = style;
    entries = new ListItem[10];
    selectedIndex = 0;
    upKey = 1;
    downKey = 2;
  }

  public final void addEntry(ListItem entry) {
    for (byte i = 0; i < entries.length; i = (byte)(i + 1))
      if (entries[i] == null) {
        entries[i] = entry;
        entryCount = (byte)(i + 1);
        return;
      }
  }

  public final void setKeys(byte up, byte down)
  {
    upKey = up;
    downKey = down;
  }

  public final void show(boolean flag) {
    layout(flag, -1, -1);
  }

  private void layout(boolean show, int x, int y) {
    visible = show;
    posX = x;
    posY = y;
    if ((show) && (entryCount > 0)) {
      menuWidth = 0;
      int i = 0;
      for (int j = 0; (j < entries.length) && (entries[j] != null); j++) {
        if (entries[j].label == null) {
          if (host.hud.font.stringWidth(host.stringTable.labels[entries[j].count]) > menuWidth) {
            menuWidth = host.hud.font.stringWidth(host.stringTable.labels[entries[j].count]);
          }
        }
        else if (host.hud.font.stringWidth(entries[j].label) > menuWidth) {
          menuWidth = host.hud.font.stringWidth(entries[j].label);
        }

      }

      menuWidth += (style == 0 ? 18 : 34);

      menuHeight = entryCount * host.hud.lineHeight + 10;
      if (x == -1) {
        posX = (host.screenWidth - menuWidth >> 1);
      }
      if (y == -1)
        posY = (host.screenHeight - menuHeight >> 1);
    }
    else
    {
      menuWidth = 0;
    }
  }

  public final void paint(Graphics g) {
    if ((visible) && (entryCount > 0)) {
      int i = 0;
      if (style == 0) {
        host.hud.uiPainter.drawBox(g, posX + 10, posY + 10, menuWidth - 20, menuHeight - 15, 3023899, -1);
        i = (menuWidth - 10) / 10;
        for (int j = 0; j < i; j++) {
          Painter.drawSprite(g, host.stringTable.uiSprites, 
            posX + 10 + j * 10, 
            posY, 
            64);
          Painter.drawSprite(g, host.stringTable.uiSprites, 
            posX + 10 + j * 10, 
            posY + menuHeight - 5, 
            70);
        }
        i = (menuHeight - 10) / 9;
        for (int j = 0; j < i; j++) {
          Painter.drawSprite(g, host.stringTable.uiSprites, 
            posX, 
            posY + 10 + j * 9, 
            66);
          Painter.drawSprite(g, host.stringTable.uiSprites, 
            posX + menuWidth - 10, 
            posY + 10 + j * 9, 
            68);
        }

        if (i * 9 < menuHeight - 15) {
          Painter.drawSprite(g, host.stringTable.uiSprites, 
            posX, 
            posY + menuHeight - 9, 
            66);
          Painter.drawSprite(g, host.stringTable.uiSprites, 
            posX + menuWidth - 10, 
            posY + menuHeight - 9, 
            68);
        }
        Painter.drawSprite(g, host.stringTable.uiSprites, 
          posX, 
          posY, 
          63);
        Painter.drawSprite(g, host.stringTable.uiSprites, 
          posX + menuWidth - 10, 
          posY, 
          65);
        Painter.drawSprite(g, host.stringTable.uiSprites, 
          posX, 
          posY + menuHeight - 5, 
          67);
        Painter.drawSprite(g, host.stringTable.uiSprites, 
          posX + menuWidth - 10, 
          posY + menuHeight - 5, 
          69);
        host.hud.resetClip();
        g.setColor(8943206);
        g.fillRect(posX + 3, posY + 2 + (menuHeight - entryCount * host.hud.lineHeight >> 1) + 
          selectedIndex * host.hud.lineHeight, 
          menuWidth - 6, 
          host.hud.lineHeight);
      }
      for (int j = 0; j < entries.length; j++) {
        if (entries[j] == null) {
          return;
        }
        if (entries[j].label == null) {
          host.hud.uiPainter.drawOutlinedText(
            g, 
            host.stringTable.labels[entries[j].count], 
            posX + (menuWidth - host.hud.font.stringWidth(host.stringTable.labels[entries[j].count]) >> 1), 
            posY + 2 + (menuHeight - entryCount * host.hud.lineHeight >> 1) + j * host.hud.lineHeight, 
            style == 0 ? selectedIndex == j ? 16777215 : 10127481 : 8672026, 
            host.hud.font, 
            false);
        }
        else
        {
          host.hud.uiPainter.drawOutlinedText(
            g, 
            entries[j].label, 
            posX + (menuWidth - host.hud.font.stringWidth(entries[j].label) >> 1), 
            posY + 2 + (menuHeight - entryCount * host.hud.lineHeight >> 1) + j * host.hud.lineHeight, 
            style == 0 ? selectedIndex == j ? 16777215 : 10127481 : 8672026, 
            host.hud.font, 
            false);
        }
      }
    }
  }
}
