/*
 * One SpriteManager pending-move entry: cell, state flag and set time.
 */
package unnamed;

public final class SpriteSlot{
    SpriteSlot(){
    }
    
    public int cellX, cellY;
    public byte state;
    public long lastSeen;
}
