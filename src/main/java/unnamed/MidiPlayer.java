/*
 * Plays one MIDI resource at a time through a single Player kept in static fields, so callers
 * never hold a player themselves. play keeps using the prefetched player while the same resource
 * path is requested. For a different path it stops, deallocates and closes the old player, then
 * builds a new one from the class resource stream. A pending volume level is applied once the
 * player is past UNREALIZED. The loop count is set only while the player is not already started.
 * stop pauses the shared player but keeps it for the next play call.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * MIDI 音乐播放器。
 * <p>
 * 负责加载、启动和停止MIDI文件播放。<br>
 * 使用 J2ME 的 Manager 进行播放控制。<br>
 * 支持循环播放和音量调节。<br>
 * 内部缓存当前播放的资源名称。<br>
 * </p>
 */
public final class MidiPlayer {

    /** 当前音乐资源文件名*/
    private static String current;
    /** 当前播放器实例*/
    private static Player player;
    /** 音量控制器*/
    private static VolumeControl vc;
    /** 音量等级（实际设置为 volume * 20）*/
    private static int volume = 5;
    /** 是否等待音量调整*/
    private static boolean volumePending = false;

    /** 音乐开关*/
    private static boolean enabled = true;

    /**
     * 创建并返回播放器（内部使用）。
     *
     * @param s 资源路径
     * @return 新建的播放器
     * @throws Exception
     */
    private static Player create(final String s) throws Exception {
        Player player = null;
        // The resource is looked up relative to this class, and current is recorded before the
        // player is created.
        final InputStream resourceAsStream = new MidiPlayer().getClass().getResourceAsStream(s);
        MidiPlayer.current = s;
        player = Manager.createPlayer(resourceAsStream, "audio/midi");
        return player;
    }

    /**
     * 播放 MIDI 音乐。
     *
     * @param n 循环次数（0=无限循环，其他值=循环 n 次）
     * @param s 资源路径
     * @throws Exception 若播放失败则抛出异常
     */
    public static void play(final int n, final String s) throws Exception {
        if (enabled) {
            // A new player is built only when none exists or the requested path differs, so asking
            // again for the current track leaves it untouched.
            if (player == null || MidiPlayer.current == null || !MidiPlayer.current.equals(s)) {
                if (player != null) {
                    player.stop();
                    player.deallocate();
                    player.close();
                    player = null;
                }
                player = create(s);
                player.realize();
                player.prefetch();
            }

            if (MidiPlayer.volumePending && player.getState() != Player.UNREALIZED && player.getState() != Player.CLOSED) {
                if (vc == null) {
                    vc = (VolumeControl)player.getControl("VolumeControl");
                }
                // The stored step is multiplied by 20, so the default 5 gives level 100.
                vc.setLevel(MidiPlayer.volume * 20);
                MidiPlayer.volumePending = false;
            }

            if (player.getState() != Player.STARTED) {
                if (n >= 0) {
                    int loopCount = n;
                    // A count of 0 becomes -1, which Player.setLoopCount treats as looping
                    // forever; a count of 3 is passed through as 3.
                    if (loopCount == 0) {
                        loopCount = -1;
                    }
                    player.setLoopCount(loopCount);
                }
                else {
                    // With a negative count the player keeps whatever loop count it already had,
                    // and it is still started.
                    System.out.println("loop error!");
                    System.out.println("循环次数错误！");
                }
                player.start();
            }
        }
    }

    public static void stop() throws Exception {
        if (player != null) {
            player.stop();
        }
    }
}
