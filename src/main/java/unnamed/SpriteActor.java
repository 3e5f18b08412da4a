/*
 * Moves an animated sprite over a grid of cells measured in pixels. Incoming states go to update:
 * a finished actor applies them at once, any other queues them in a ring buffer. Each step call
 * pops the next queued state once the actor stands on its target point, sets a target one cell
 * away, and walks toward it by walkSpeed pixels per axis. selectCell picks the animation from
 * grid.frames using the index encodeState builds from action and direction. Subclasses decide
 * walkability, drawing, collision and the result of each performed action.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A Midlet 精灵角色管理数
 */
public abstract class SpriteActor {

    //======================================================================
    public static final byte[] dirDx = {0, 0, -1, 1, -1, 1, -1, 1};
    public static final byte[] dirDy = {-1, 1, 0, 0, -1, -1, 1, 1};

    //======================================================================
    public SpriteData grid = null;
    /**
     * The animation chosen by the last selectCell; null when no grid is loaded or the index was
     * out of range.
     */
    public RingBuffer current;

    public Long lastTime;
    public int offset;

    public int posX;
    public int posY;

    public int cellX;
    public int cellY;
    /**
     * The pixel point step walks toward; it equals posX/posY whenever the actor is standing still.
     */
    private int targetX;
    private int targetY;

    //======================================================================
    private RingBuffer2 buffer;
    public boolean active;
    public boolean finished;

    public SpriteState state;
    private SpriteState queuedState;

    //======================================================================
    public SpriteActor(Game host) {
        this.buffer = new RingBuffer2(host, 20);
        this.state = host.wrapTarget((SpriteState) null);
        this.queuedState = host.wrapTarget((SpriteState) null);

        this.state.action = 0;
        this.state.dir = 1;
        this.state.walkSpeed = 4;

        // grid is still null here, so current ends up null until loadGrid runs and a later
        // selectCell picks a frame.
        selectCell(encodeState((byte) 0, (byte) 1));

        this.active = true;
        this.finished = false;
    }

    public SpriteActor(Game host, int offset) {
        this(host);
        this.offset = offset;
    }

    //======================================================================

    public final void setState(SpriteState state) {
        if (this.state != null) {
            this.state.copyFrom(state);
            // placeAt reads x and y as cell indices, not pixels; if that cell is not walkable the
            // position stays put but the copied state is kept.
            placeAt(this.state.x, this.state.y);
            selectCell(encodeState(this.state.action, this.state.dir));
        }
    }

    //========================================================================

    public final void selectCell(int cellIndex) {
        // Any index outside grid.frames, or a missing grid, selects nothing rather than throwing;
        // a found sequence restarts from its beginning.
        current = ((grid != null && grid.frames != null && cellIndex >= 0 && cellIndex < grid.frames.length))
                ? grid.frames[cellIndex] : null;
        if (current != null) {
            current.reset();
        }
    }

    public final boolean isReady() {
        if (active && current != null) {
            return true;
        }
        return false;
    }

    public final boolean hasPath() {
        if (isReady()) {
            // True only when the current frame has a table with at least one entry.
            FrameData fd = current.current();
            if (fd != null && fd.table != null) {
                if (fd.table.length > 0) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public final boolean loadGrid(SpriteData grid, boolean mirrored) {
        if (grid != null) {
            // Keeps a copy made by the given grid, not the grid itself, and reports false when
            // that copy is null.
            this.grid = grid.copy(mirrored);
            return this.grid != null;
        }
        return false;
    }

    //======================================================================

    public final void release() {
        if (finished) {
            return;
        }
        // onRelease runs first, while grid, buffer and state are all still set.
        onRelease();

        current = null;

        if (grid != null) {
            // Shared resources are disposed or cleared only when isBusy is false; the references
            // are dropped either way.
            if (!isBusy()) {
                grid.dispose();
            }
            grid = null;
        }
        if (buffer != null) {
            if (!isBusy()) {
                buffer.clear();
            }
            buffer = null;
        }
        state = null;
        queuedState = null;

        System.gc();
    }

    //======================================================================
    public final boolean placeAt(int sx, int sy) {
        if (isWalkable(sx, sy)) {
            // Centres the sprite in the cell: with cellWidth 16, sx = 3 gives 3 * 16 + 8 = 56. The
            // target is reset to the new point so no walk follows.
            int px = sx * SpriteManager.cellWidth + (SpriteManager.cellWidth >> 1);
            int py = sy * SpriteManager.cellHeight + (SpriteManager.cellHeight >> 1);

            this.posX = px;
            this.posY = py;
            this.targetX = posX;
            this.targetY = posY;
            this.cellX = sx;
            this.cellY = sy;
            return true;
        }
        return false;
    }

    public final boolean moveTo(int x, int y) {
        // Takes pixels and derives the cell by division: x = 37 with cellWidth 16 lands in cell 2.
        int cx = x / SpriteManager.cellWidth;
        int cy = y / SpriteManager.cellHeight;

        if (isWalkable(cx, cy)) {
            this.posX = x;
            this.posY = y;

            this.targetX = posX;
            this.targetY = posY;
            this.cellX = cx;
            this.cellY = cy;
            return true;
        }
        return false;
    }

    //======================================================================
    public final boolean update(SpriteState ns) {
        try {
            if (finished) {
                // In finished mode a null or action-0 state counts as handled and changes nothing.
                if (ns == null || ns.action == 0) {
                    return true;
                }
                // state now holds all of ns's fields; the branches below only adjust action and
                // direction and decide whether the target moves.
                state.copyFrom(ns);

                if (ns.action == 2) {
                    state.action = 0;
                    state.dir = ns.dir;
                } else if (ns.action == 1) {
                    if (ns.dir >= 0 && ns.dir < 8) {
                        int tx = posX + dirDx[ns.dir] * SpriteManager.cellWidth;
                        int ty = posY + dirDy[ns.dir] * SpriteManager.cellHeight;

                        // Action 1 moves the target one cell in direction dir, and only if that
                        // point lies on the non-negative side and the cell is walkable.
                        if (tx >= 0 && ty >= 0 && isWalkable(tx / SpriteManager.cellWidth, ty / SpriteManager.cellHeight)) {
                            state.action = 1;
                            state.dir = ns.dir;
                            state.walkSpeed = ns.walkSpeed;
                            targetX = tx;
                            targetY = ty;
                        }
                    }
                }
                selectCell(encodeState(state.action, state.dir));
                return true;
            } else {
                // When not finished, null or action-0 input is refused and the actual queueing
                // depends on enqueue's result.
                if (ns == null || ns.action == 0) {
                    return false;
                }
                buffer.size();
                return buffer.enqueue(ns);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //======================================================================
    public final boolean atTarget() {
        // True when the actor is idle (action 0) or already stands on its target point.
        return (state.action != 0) && (this.posX != targetX || this.posY != targetY) ? false : true;
    }

    //======================================================================

    public final int step() {
        int callResult = 0;

        // Cell indices are taken from the position at the start of the call, before this step's
        // movement.
        cellX = posX / SpriteManager.cellWidth;
        cellY = posY / SpriteManager.cellHeight;

        if (posX == targetX && posY == targetY) {
            if (state.action == 1) {
                // A walking actor takes the next queued state as soon as it reaches its target.
                callResult = processQueuedInput();
            } else if (current != null && current.cursor >= current.capacity - 1) {
                // Any other action waits until its animation cursor reaches the last frame, so it
                // plays out before the next queued state is taken.
                callResult = processQueuedInput();
            }
        }

        beforeStep();

        // Each axis moves by walkSpeed toward the target and snaps once closer than that. Example:
        // posX 50, targetX 56, speed 4 gives 54, then 56 because 2 < 4. Diagonal moves advance
        // both axes in the same call.
        if (posX != targetX || posY != targetY) {
            if (state.action != 1) {
                state.action = 1;
            }
            byte walkSpeed = state.walkSpeed;

            if (targetX != posX) {
                int d = targetX - posX;
                if (Math.abs(d) >= walkSpeed) {
                    posX += walkSpeed * (d > 0 ? 1 : -1);
                } else {
                    posX = targetX;
                }
            }

            if (targetY != posY) {
                int d = targetY - posY;

                if (Math.abs(d) >= walkSpeed) {
                    posY += walkSpeed * (d > 0 ? 1 : -1);
                } else {
                    posY = targetY;
                }
            }
        }
        return callResult;
    }

    private int processQueuedInput() {
        int callResult = 0;

        // Fills queuedState from the buffer; false means the queue was empty.
        if (buffer.dequeue(queuedState)) {
            state.copyFrom(queuedState);
            if (queuedState.action == 2) {
                state.action = idleAction();
                state.dir = queuedState.dir;
            } else if (queuedState.action == 1) {
                // atTarget is checked on the state just copied, where action is 1, so a new step
                // starts only when the position already equals the target, as it does whenever
                // step calls this.
                if (queuedState.dir >= 0 && queuedState.dir < 8 && atTarget()) {
                    int tx = posX + dirDx[queuedState.dir] * SpriteManager.cellWidth;
                    int ty = posY + dirDy[queuedState.dir] * SpriteManager.cellHeight;

                    if (tx >= 0 && ty >= 0 && isWalkable(tx / SpriteManager.cellWidth, ty / SpriteManager.cellHeight)) {
                        state.action = 1;
                        state.dir = queuedState.dir;
                        state.walkSpeed = queuedState.walkSpeed;
                        targetX = tx;
                        targetY = ty;
                    }
                }
            }
            selectCell(encodeState(state.action, state.dir));
            // performAction is skipped while finished is set, and 0 is returned instead.
            callResult = finished ? 0 : performAction(state);
        } else {
            // An empty queue drops the actor back to idle and selects the idle animation for its
            // current direction.
            state.action = idleAction();
            selectCell(encodeState(state.action, state.dir));
        }
        return callResult;
    }

    public static byte idleAction() {
        return (byte) 0;
    }

    //========================================================================

    public abstract int performAction(SpriteState state);

    public abstract void beforeStep();

    public abstract void onRelease();

    /**
     * The result is used as an index into grid.frames; an index outside it simply leaves no
     * animation selected.
     */
    public abstract int encodeState(byte action, byte dir);

    public abstract boolean isWalkable(int cx, int cy);

    public abstract boolean isBusy();

    public abstract boolean collidesWith(SpriteActor other);

    public abstract void draw(Graphics g, int viewX, int viewY);
}
