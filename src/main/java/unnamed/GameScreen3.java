/*
 * Base for screens that can be shown on a Display and told when they are hidden. It also holds one
 * lock flag that every screen shares: acquireLock waits until the flag is clear and then sets it,
 * and releaseLock clears it.
 */
package unnamed;

import com.si.mng.start.MNGMIDlet;

import javax.microedition.lcdui.Display;

/**
 * A Midlet 界面类锁
 */
public abstract class GameScreen3 {

    //==================================================
    public ObjectFactory screen = null;
    private static volatile boolean locked = false;
    private static int lockDelay = 1000;

    //==================================================
    public static final synchronized void acquireLock(Thread t) {
        // Polls every lockDelay / 4 = 250 ms. Because the method is static synchronized, other
        // acquirers block on the class monitor meanwhile, while the unsynchronized releaseLock can
        // still clear the flag. An interrupt is printed and the wait goes on.
        while (locked) {
            try {
                Thread.sleep(lockDelay / 4);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        locked = true;
    }

    //==================================================
    public static final void releaseLock() {
        locked = false;
    }

    //==================================================
    public abstract void show(Display display);

    public abstract void onHide();

    //==================================================
    public static boolean isAppActive() {
        return MNGMIDlet.active;
    }
}
