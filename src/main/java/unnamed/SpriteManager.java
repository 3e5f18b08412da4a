/*
 * Keeps every map actor in a 256-entry table keyed by its Long lastTime, with index 0 reserved for
 * the local player. Server updates go through updateSpriteState, which creates actors with the
 * subclass's createSprite, updates them, or drops them once their cell leaves the view window.
 * Player input goes through processState: it throttles to one call per 300 ms, checks the target
 * cell, records a pending move in one of 20 SpriteSlot entries and sends the state through
 * listener. updateSpriteState and releaseSlot later clear those entries. render culls, sorts by Y,
 * steps and draws the actors.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class SpriteManager {
    /**
     * Index 0 holds the player. The array is also the lock object for the lookup, add, remove and
     * render-cull loops.
     */
    public SpriteActor[] sprites;
    /**
     * Pixel position of the view, used both for culling and as the draw offset.
     */
    public int viewX, viewY;
    private SpriteActor player;
    /**
     * Pending player moves. A slot with state 1 holds the cell the player was in and when the move
     * was set.
     */
    private SpriteSlot[] slots;
    /**
     * Rows of (sprite index, posY), refilled and sorted by render each frame.
     */
    private int[][] sortBuffer;
    /**
     * Static, so every instance shares it. refreshCellSize must run before any pixel-to-cell
     * division; a size of zero would throw ArithmeticException.
     */
    public static byte cellWidth;
    public static byte cellHeight;
    /**
     * Time of the last processState call that got past the throttle.
     */
    private long lastUpdateMillis;
    private Game game;
    public NetworkSession listener;
    private int gcCounter;
    
    public SpriteManager(Game game){
        this.game = game;
        this.refreshCellSize();
        this.sprites = new SpriteActor[256];
        this.sortBuffer = new int[256][2];
        this.slots = new SpriteSlot[20];
        for (int i = 0; i < 20; i++){
            this.slots[i] = new SpriteSlot();
        }
        this.lastUpdateMillis = System.currentTimeMillis();
    }
    
    public final void refreshCellSize() {
        SpriteManager.cellWidth = this.game.getTileWidth();
        SpriteManager.cellHeight = this.game.getTileHeight();
    }
    
    public final SpriteActor findSprite(final Long n) {
        synchronized (this.sprites) {
            // Scans from the top index down and returns the first actor whose id equals n; a null
            // n matches nothing, since Long.equals(null) is false.
            for (int i = this.sprites.length; --i >= 0;) {
                if (this.sprites[i] != null && this.sprites[i].lastTime != null &&this.sprites[i].lastTime.equals(n)) {
                    return this.sprites[i];
                }
            }
            return null;
        }
    }
    
    public final boolean addSprite(final SpriteActor spriteActor) {
        if (this.sprites == null || spriteActor == null) {
            return false;
        }
        synchronized (this.sprites) {
            // An actor with the player's id always goes to slot 0, whatever is stored there.
            if (this.player != null && spriteActor.lastTime != null && spriteActor.lastTime.equals(this.player.lastTime)) {
                this.sprites[0] = spriteActor;
                return true;
            }

            // Slot 0 is reserved for the player
            int freeIndex = -1;
            // Scans 255 down to 1, remembering the highest free index but continuing. An existing
            // actor with the same id is therefore replaced even below a free slot: a free slot at
            // 200 and the same id at 5 replaces index 5.
            for (int i = this.sprites.length; --i > 0;){
                if (this.sprites[i] == null) {
                    if (freeIndex == -1){
                        freeIndex = i;
                    }
                } else if (this.sprites[i].lastTime != null && this.sprites[i].lastTime.equals(spriteActor.lastTime)) {
                    this.sprites[i] = spriteActor;
                    return true;
                }
            }
            if (freeIndex != -1) {
                this.sprites[freeIndex] = spriteActor;
                return true;
            }
            // The table is full, so the actor is not stored.
            return false;
        }
    }
    
    public final boolean removeSprite(final SpriteActor spriteActor) {
        // Removal is by id, so the stored actor with the same lastTime is removed, which need not
        // be this instance.
        return spriteActor != null && this.removeById(spriteActor.lastTime);
    }
    
    public final boolean removeById(final Long n) {
        synchronized (this.sprites) {
            for (int i = this.sprites.length; --i >= 0;){
                if (this.sprites[i] != null && this.sprites[i].lastTime != null && this.sprites[i].lastTime.equals(n)) {
                    this.sprites[i].release();
                    this.sprites[i] = null;
                    // Only removals through removeById count here; every tenth one calls
                    // System.gc.
                    this.gcCounter++;
                    if (this.gcCounter >= 10) {
                        this.gcCounter = 0;
                        System.gc();
                    }
                    return true;

                }
            }
           return false;
        }
    }
    
    public final int removeAll() {
        synchronized (this.sprites) {
            int n = 0;
            // Also clears slot 0 and returns how many were released; these removals do not advance
            // gcCounter.
            for (int i = this.sprites.length; --i >= 0;) {
                if (this.sprites[i] != null) {
                    this.sprites[i].release();
                    this.sprites[i] = null;
                    ++n;
                }
            }
            return n;
        }
    }
    
    // True when the cell lies outside the visible window around the given pixel position
    public static boolean isOutOfView(final int n, final int n2, final int n3, final int n4) {
        final int n5 = n / SpriteManager.cellWidth - 2;
        final int n6 = n2 / SpriteManager.cellHeight - 2;
        // Example with 16-pixel cells: n = 160 gives n5 = 8, so columns 8 to 22 are in view (15
        // columns); rows span 17 cells from n6.
        return n3 < n5 || n3 > n5 + 14 || n4 < n6 || n4 > n6 + 16;
    }

    
    private static boolean collides(final int n, final int n2, final SpriteActor spriteActor) {
        if (spriteActor.isReady()) {
            final FrameData resolve;
            // Hit rectangles come from the current frame's table. Each row holds an offset added
            // to the actor's position, plus two more values passed to isInsideRect.
            if ((resolve = spriteActor.current.current()) != null && resolve.table != null) {
                for (int length = resolve.table.length, i = 0; i < length; i++) {
                    if (TextUtils.isInsideRect(n, n2,spriteActor.posX + resolve.table[i][0],spriteActor.posY + resolve.table[i][1],resolve.table[i][2],resolve.table[i][3])) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    public final SpriteActor spriteAt(final int n, final int n2) {
        if (this.sprites == null) {
            return null;
        }

        // Tests the centre pixel of the cell: cell (3, 2) with 16-pixel cells gives (56, 40).
        final int n3 = n * SpriteManager.cellWidth + (SpriteManager.cellWidth >> 1);
        final int n4 = n2 * SpriteManager.cellHeight + (SpriteManager.cellHeight >> 1);
        SpriteActor spriteActor = null;
        synchronized (this.sprites) {
            for (int i = this.sprites.length; --i >= 0; ) {
                if((spriteActor=this.sprites[i])!=null){
                    if(collides(n3, n4, spriteActor)){
                        return spriteActor;
                    }
                    // Fallback when no hit rectangle matches: the actor's position lies inside the
                    // cell. Scanning downward means higher indices win and the player is checked
                    // last.
                    if (spriteActor.posX / SpriteManager.cellWidth == n && spriteActor.posY / SpriteManager.cellHeight == n2) {
                        return spriteActor;
                    }
                }
            }
        }
        return null;
    }
    
    public final int updateSpriteState(final long n, final int n2, final SpriteState spriteState, final String str) {
        int result = 0;
        if (spriteState == null){
            System.err.println("#updateSpriteState But state=null#");
            return 0;
        }
        final Long n3 = new Long(n);
        final SpriteActor spriteActor = findSprite(n3);
        // For the player, slots whose cell matches the reported one are freed before the state is
        // applied; this is the only branch that can return non-zero.
        if (isPlayer(n)) {
            if (spriteActor != null){
                for (int i = 0; i < 20; i++){
                    if (this.slots[i].cellX == spriteState.x && this.slots[i].cellY == spriteState.y){
                        this.slots[i].state = 0;
                        this.slots[i].cellX = 0;
                        this.slots[i].cellY = 0;
                        this.slots[i].lastSeen = 0L;
                    }
                }
                result = spriteActor.performAction(spriteState);
            }
        }
        else {
            // Other actors outside the view window are dropped rather than updated.
            if (isOutOfView(this.viewX, this.viewY, spriteState.x, spriteState.y)) {
                if (spriteActor != null) {
                    removeSprite(spriteActor);
                }
                return 0;
            }
            if (spriteActor == null) {
                final SpriteActor sprite;
                if ((sprite = this.createSprite(n3, n2, spriteState, str)) != null) {
                    // If the table is full, addSprite returns false and the new actor is
                    // discarded.
                    this.addSprite(sprite);
                }
            }
            else {
                spriteActor.update(spriteState);
            }
        }
        return result;
    }
    
    public final SpriteActor processState(final SpriteState spriteState, final boolean b) {
        try {
            final long currentTimeMillis;
            // The stamp is taken before the null and atTarget checks, so a call rejected by them
            // still uses up the 300 ms window.
            if ((currentTimeMillis = System.currentTimeMillis()) - this.lastUpdateMillis < 300L) {
                return null;
            }
            this.lastUpdateMillis = currentTimeMillis;
            if (spriteState == null || this.sprites == null || this.player == null) {
                return null;
            }
            // Input is accepted only while the player is not mid-move.
            if (!this.player.atTarget()) {
                return null;
            }
            final byte dir = this.player.state.dir;
            final byte dir2 = spriteState.dir;
            switch (spriteState.action) {
                case 1: {
                    // dir2 indexes dirDx and dirDy, so only directions 0 to 7 are accepted.
                    if (dir2 < 0 || dir2 > 7) {
                        return null;
                    }
                    final int n;
                    final int n2 = (n = this.player.posX + SpriteActor.dirDx[dir2] * SpriteManager.cellWidth) / SpriteManager.cellWidth;
                    final int n3;
                    final int n4 = (n3 = this.player.posY + SpriteActor.dirDy[dir2] * SpriteManager.cellHeight) / SpriteManager.cellHeight;
                    // The sign is tested on the pixel value because division rounds toward zero.
                    // For example, posX 8 moving with dx -1 in 16-pixel cells gives n = -8 but n2
                    // = 0.
                    if (n < 0 || n3 < 0 || !this.player.isWalkable(n2, n4)) {
                        // A blocked move becomes a turn (action 2). If the facing changes, the
                        // player is updated locally and the state is sent only when update returns
                        // true. If the facing is unchanged, the state is sent without a local
                        // update.
                        spriteState.action = 2;
                        if (dir != dir2) {
                            if (this.player.update(spriteState) && this.listener != null) {
                                this.listener.sendRequest(spriteState);
                            }
                        }
                        else if (this.listener != null) {
                            this.listener.sendRequest(spriteState);
                        }
                        return null;
                    }
                    if (b) {
                        final SpriteActor spriteActor;
                        // If an actor on the target cell makes player.collidesWith return false,
                        // the move becomes a turn and that actor is returned to the caller.
                        if ((spriteActor = this.spriteAt(n2, n4)) != null && !this.player.collidesWith(spriteActor)) {
                            spriteState.action = 2;
                            if (dir != dir2) {
                                if (this.player.update(spriteState) && this.listener != null) {
                                    this.listener.sendRequest(spriteState);
                                }
                                return spriteActor;
                            }
                            if (this.listener != null) {
                                this.listener.sendRequest(spriteState);
                            }
                            return spriteActor;
                        }
                    }
                    // Pick a free or expired pending-move slot
                    int n5 = 20;
                    // The last qualifying index wins. A slot expires 5 s after it was set, and 20
                    // means none qualified, so the move falls back to a turn.
                    for (int i = 0; i < 20; ++i) {
                        if (this.slots[i].state == 0) {
                            n5 = i;
                        }
                        else if (currentTimeMillis - this.slots[i].lastSeen > 5000L) {
                            n5 = i;
                        }
                    }
                    if (n5 >= 20) {
                        spriteState.action = 2;
                        if (dir != dir2) {
                            if (this.player.update(spriteState) && this.listener != null) {
                                this.listener.sendRequest(spriteState);
                            }
                        }
                        else if (this.listener != null) {
                            this.listener.sendRequest(spriteState);
                        }
                        return null;
                    }
                    this.slots[n5].state = 1;
                    // Records the player's current cell; the state is then rewritten to target the
                    // new cell.
                    this.slots[n5].cellX = this.player.cellX;
                    this.slots[n5].cellY = this.player.cellY;
                    this.slots[n5].lastSeen = currentTimeMillis;
                    spriteState.x = n2;
                    spriteState.y = n4;
                    if (this.player.update(spriteState) && this.listener != null) {
                        this.listener.sendRequest(spriteState);
                    }
                    return null;
                }
                case 2: {
                    if (dir != dir2) {
                        if (this.player.update(spriteState) && this.listener != null) {
                            this.listener.sendRequest(spriteState);
                        }
                    }
                    else if (this.listener != null) {
                        this.listener.sendRequest(spriteState);
                    }
                    return null;
                }
                case 0: {
                    return null;
                }
                default: {
                    // Other actions are applied and sent with no direction test.
                    if (this.player.update(spriteState) && this.listener != null) {
                        this.listener.sendRequest(spriteState);
                    }
                    return null;
                }
            }
        }
        catch (Exception ex) {
            // Any exception is printed and the call returns null.
            ex.printStackTrace();
        }
        return null;
    }
    
    /**
     * Completes a pending move only if no other active slot is newer. With slots for (4, 5) at
     * t=1000 and another at t=1300, releasing (4, 5) leaves the player and the slots untouched.
     * Otherwise the player's action is stopped, it is placed on the cell and the slot is freed.
     */
    public final void releaseSlot(final int n, final int n2){
        if (this.sprites == null || this.sprites[0] == null){
            return;
        }
        for (int i = 0; i < 20; ++i) {
            if (this.slots[i].cellX == n && this.slots[i].cellY == n2) {
                boolean b = true;
                for (int j = 0; j < 20; ++j) {
                    if (this.slots[j].state > 0 && j != i && this.slots[j].lastSeen > this.slots[i].lastSeen) {
                        b = false;
                        break;
                    }
                }
                // A newer pending move ends the whole scan, not just this slot.
                if (!b) {
                    break;
                }
                this.player.state.action = 0;
                this.player.placeAt(n, n2);
                this.slots[i].state = 0;
                this.slots[i].cellX = 0;
                this.slots[i].cellY = 0;
                this.slots[i].lastSeen = 0L;
            }
        }
    }
    
    public final void resetSlots(){
        for (int i = 0; i < 20; ++i) {
            if (this.slots[i].state != 0) {
                this.slots[i].state = 0;
                this.slots[i].cellX = 0;
                this.slots[i].cellY = 0;
                this.slots[i].lastSeen = 0L;
            }
        }
    }

    public final void setView(final int viewX, final int viewY) {
        this.viewX = viewX;
        this.viewY = viewY;
    }
    
    public final void setPlayer(final SpriteActor spriteActor) {
        // A null actor is ignored. Otherwise the actor overwrites slot 0, is flagged finished and
        // becomes player.
        if (spriteActor != null){
            (this.sprites[0] = spriteActor).finished = true;
            this.player = this.sprites[0];
        }
    }
    
    public final boolean isPlayer(final long n) {
        // False until setPlayer has stored a player with a non-null id equal to n.
        return this.sprites != null && this.player != null && this.player.lastTime != null && this.player.lastTime.longValue() == n;
    }
    
    /**
     * Builds an actor for an id not yet in the table; a null result means nothing is added.
     */
    public abstract SpriteActor createSprite(final Long p0, final int p1, final SpriteState p2, final String p3);
    
    // Sorts sortBuffer[n..n2] by Y (second column), descending
    private void quickSort(final int n, final int n2) {
        // Lomuto partition with the first entry as pivot, moving larger Y values before it.
        // Example: Ys 10, 30, 20 end as 30, 20, 10.
        if (n < n2) {
            int n3 = n;
            final long n4 = this.sortBuffer[n3][1];
            for (int i = n + 1; i <= n2; ++i) {
                if (this.sortBuffer[i][1] > n4) {
                    ++n3;
                    final int n6 = this.sortBuffer[i][0];
                    final int n7 = this.sortBuffer[i][1];
                    this.sortBuffer[i][0] = this.sortBuffer[n3][0];
                    this.sortBuffer[i][1] = this.sortBuffer[n3][1];
                    this.sortBuffer[n3][0] = n6;
                    this.sortBuffer[n3][1] = n7;
                }
            }
            final int n8 = this.sortBuffer[n][0];
            final int n9 = this.sortBuffer[n][1];
            this.sortBuffer[n][0] = this.sortBuffer[n3][0];
            this.sortBuffer[n][1] = this.sortBuffer[n3][1];
            this.sortBuffer[n3][0] = n8;
            this.sortBuffer[n3][1] = n9;
            this.quickSort(n, n3 - 1);
            this.quickSort(n3 + 1, n2);
        }
    }
    
    public final void render(final Graphics graphics, final int viewX, final int viewY) {
        if (this.sprites == null) {
            return;
        }
        this.viewX = viewX;
        this.viewY = viewY;
        int n = 0;
        synchronized (this.sprites) {
            for (int length = this.sprites.length, i = 0; i < length; ++i) {
                if (this.sprites[i] != null) {
                    // Slot 0 is always queued for drawing even when out of view. Other out-of-view
                    // actors are released unless busy; a busy one is kept but not drawn this
                    // frame. This path does not touch gcCounter.
                    if (!isOutOfView(viewX, viewY, this.sprites[i].posX / SpriteManager.cellWidth, this.sprites[i].posY / SpriteManager.cellHeight) || i == 0){
                        this.sortBuffer[n][0] = i;
                        this.sortBuffer[n][1] = this.sprites[i].posY;
                        ++n;
                    }
                    else if (!this.sprites[i].isBusy()) {
                            this.sprites[i].release();
                            this.sprites[i] = null;
                    }
                }
            }
        }
        // With no entries n is 0 and the call does nothing.
        this.quickSort(0, n - 1);

        SpriteActor spriteActor = null;
        // Walking the descending list backward draws the smallest Y first, so actors further down
        // the screen are painted over those above them.
        for (int j = n, k = 0; --j >= 0; ) {
            // This runs outside the lock, so an entry removed meanwhile reads as null and is
            // skipped.
            if((spriteActor = this.sprites[this.sortBuffer[j][0]])!=null) {
                // A non-zero step result is reported with the actor's id and offset.
                if((k=spriteActor.step())!=0 && this.listener != null){
                    this.listener.sendResult(spriteActor.lastTime.longValue(), spriteActor.offset, k);
                }
                spriteActor.draw(graphics, viewX, viewY);
            }
        }
    }
}
