package unnamed;

import com.si.mng.start.MNGMIDlet;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.StandInServer;

/** Starts the stand-in server and MNGMIDlet in MicroEmulator (headless, in this JVM). */
final class Emulator {

    static final String JAD = "src/main/jad/mng.jad";

    interface Condition {
        boolean holds() throws Exception;
    }

    /** The stand-in with its data file, changed by the replacements given as pairs. */
    static StandInServer start(String... replace) throws Exception {
        File data = File.createTempFile("stand-in", ".properties");
        data.deleteOnExit();
        String text = new String(Files.readAllBytes(new File("stubs/data.properties").toPath()), StandardCharsets.UTF_8);
        for (int i = 0; i < replace.length; i += 2) {
            text = text.replace(replace[i], replace[i + 1]);
        }
        Files.write(data.toPath(), text.getBytes(StandardCharsets.UTF_8));
        StandInServer server = new StandInServer(data.getPath());
        java.util.Properties jad = StandInServer.readJad(JAD);
        server.start(Integer.parseInt(jad.getProperty("MNG-Port")), new java.net.URI(jad.getProperty("MNG-Proxy")).getPort());
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", JAD, "com.si.mng.start.MNGMIDlet"});
        waitFor(() -> MNGMIDlet.currentScreen instanceof GameScreen2);
        return server;
    }

    /**
     * Starts the stand-in (with the data replacements given) and MNGMIDlet, turns the sound off
     * (this machine has no audio line for the game's music) and starts the game from the home menu.
     */
    static Game startGame(String... replace) throws Exception {
        start(replace);
        GameScreen2 screen = (GameScreen2) MNGMIDlet.currentScreen;
        waitFor(() -> screen.cursor[0] == 5);
        key(screen, KeyCodes.KEY_DOWN_ALT);
        waitFor(() -> screen.state == 2);
        key(screen, KeyCodes.KEY_OK);
        key(screen, KeyCodes.KEY_OK);
        key(screen, KeyCodes.KEY_OK);
        waitFor(() -> MNGMIDlet.getDisplay().getCurrent() instanceof Game);
        return (Game) MNGMIDlet.getDisplay().getCurrent();
    }

    static void waitFor(Condition c) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!holds(c)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }

    /** A condition that reads a screen while it is rebuilt holds on the next look. */
    private static boolean holds(Condition c) throws Exception {
        try {
            return c.holds();
        } catch (IndexOutOfBoundsException | ClassCastException e) {
            return false;
        }
    }

    /** Queues the key presses for the canvas's next frame, and waits for it. */
    static void key(GameScreen2 canvas, int... codes) throws Exception {
        for (int code : codes) {
            canvas.keyPressed(code);
            canvas.keyReleased(code);
        }
        Thread.sleep(200);
    }

    /** Holds a key for about one walk step, as a player does, and waits for the step to end. */
    static void hold(Game canvas, int code) throws Exception {
        canvas.keyPressed(code);
        Thread.sleep(450);
        canvas.keyReleased(code);
        Thread.sleep(1200);
    }

    static void key(Game canvas, int... codes) throws Exception {
        for (int code : codes) {
            canvas.keyPressed(code);
            canvas.keyReleased(code);
        }
        Thread.sleep(200);
    }
}
