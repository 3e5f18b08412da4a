/*
 * Holds one sprite state: action, pixel x and y, direction, walk speed and a sign value, plus
 * whatever extra data a subclass adds. It can copy itself from another state, write itself to a
 * DataStream, read itself back, and compare itself with another state. The sign value and the
 * subclass's extra data are always read and written while holding this object's own monitor. That
 * way sign and the extra data it belongs with stay consistent.
 */
package unnamed;

/**
 * A Midlet 精确控制管理
 */
public abstract class SpriteState {

    //========================================================================
    public byte action;
    public int x;
    public int y;

    public byte dir;
    public byte walkSpeed;
    private int sign;

    //========================================================================
    public final void setSign(int sign) {
        synchronized (this) {
            this.sign = sign;
        }
    }

    public final int getSign() {
        synchronized (this) {
            return sign;
        }
    }

    public final void copyFrom(SpriteState source) {
        if (source != null) {
            this.action = source.action;
            this.x = source.x;
            this.y = source.y;

            this.dir = source.dir;
            this.walkSpeed = source.walkSpeed;

            // Only this object's monitor is held, not the source's; the hook is given the sign
            // value just copied.
            synchronized (this) {
                this.sign = source.sign;
                copyExtraState(source, sign);
            }
        }
    }

    public abstract void copyExtraState(SpriteState source, int sign);

    /**
     * Wire order is byte action, int x, int y, byte dir, byte walkSpeed, int sign, then the
     * subclass's extra data; readFrom must consume exactly this sequence.
     */
    public final void writeTo(DataStream stream) {
        if (stream != null) {
            stream.writeByte(action);
            stream.writeInt(x);
            stream.writeInt(y);

            stream.writeByte(dir);
            stream.writeByte(walkSpeed);

            synchronized (this) {
                stream.writeInt(sign);
                writeExtra(stream, sign);
            }
        } else {
            // A null stream writes nothing and only prints a note to System.err.
            System.err.println("##AbstractSpriteState.write: messageData=null.##");
        }
    }

    public abstract void writeExtra(DataStream stream, int sign);

    public final void readFrom(DataStream stream) {
        if (stream != null) {
            this.action = stream.readByte();
            this.x = stream.readInt();
            this.y = stream.readInt();

            this.dir = stream.readByte();
            this.walkSpeed = stream.readByte();

            synchronized (this) {
                this.sign = stream.readInt();
                // Extra data is read after sign, so a subclass can choose its layout from the
                // value just read.
                readExtra(stream, sign);
            }
        } else {
            System.err.println("##AbstractSpriteState.read: messageData=null.##");
        }
    }

    public abstract void readExtra(DataStream stream, int sign);

    public boolean equals(Object other) {
        return (other instanceof SpriteState && this.sameAs((SpriteState) other));
    }

    public final boolean sameAs(SpriteState other) {
        // Compares every base field, then defers to extraEquals, which takes no argument, so how
        // extras are compared is up to the subclass. Only this object's monitor is held.
        synchronized (this) {
            return sign == other.sign
                    && action == other.action && dir == other.dir
                    && x == other.x && y == other.y
                    && walkSpeed == other.walkSpeed && extraEquals();
        }
    }

    public abstract boolean extraEquals();

    public String toString() {
        synchronized (this) {
            StringBuffer buf;

            (buf = new StringBuffer("Base: ")).append("sign=").append(this.sign);
            buf.append(",action=").append(this.action);
            buf.append(",x=").append(this.x);
            buf.append(",y=").append(this.y);
            buf.append(",dir=").append(this.dir);
            buf.append(",walkspeed=").append(this.walkSpeed);
            return buf.toString();
        }
    }
}
