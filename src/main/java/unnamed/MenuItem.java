/*
 * A sprite actor for a menu entry. When ready, it draws its current frame relative to the view
 * offset and advances that frame each step, and it reports itemCount as its encoded state.
 * Walkability, busy, collision and action queries return fixed answers.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Specific menu item
 */
public final class MenuItem extends SpriteActor {
  public int itemCount;

  public MenuItem(Game owner) {
    super(owner, 3);
  }

  public final void draw(Graphics canvas, int offsetX, int offsetY) {
    if (isReady()){
      grid.drawFrame(canvas, posX - offsetX, posY - offsetY, current);
    }
  }

  public final boolean isWalkable(int x, int y) {
    return true;
  }

  public final boolean isBusy() {
    return true;
  }

  public final int encodeState(byte first, byte second) {
    return itemCount;
  }

  public final void beforeStep() {
    if(!isReady()){
      return;
    }

    this.current.advance();
  }

  public final void onRelease() {}

  public final boolean collidesWith(SpriteActor other) {
    return false;
  }

  public final int performAction(SpriteState sprite) {
    return 0;
  }
}
