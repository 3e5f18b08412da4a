package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.si.mng.start.MNGMIDlet;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.StandInServer;

/**
 * The launcher's jobs, in the order a user meets them: MNGMIDlet runs in MicroEmulator (headless,
 * in this JVM) against the stand-in server, and keys go to its canvas.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LauncherTest {

    private static final String JAD = "src/main/jad/mng.jad";
    private static StandInServer server;
    private static GameScreen2 screen;

    @BeforeClass
    public static void start() throws Exception {
        // The stand-in's data, but with a newer version, so the version check offers an update.
        File data = File.createTempFile("stand-in", ".properties");
        data.deleteOnExit();
        String text = new String(Files.readAllBytes(new File("stubs/data.properties").toPath()), StandardCharsets.UTF_8);
        Files.write(data.toPath(), text.replace("version=1.0.0", "version=1.1.0").getBytes(StandardCharsets.UTF_8));
        server = new StandInServer(data.getPath());
        java.util.Properties jad = StandInServer.readJad(JAD);
        server.start(Integer.parseInt(jad.getProperty("MNG-Port")), new java.net.URI(jad.getProperty("MNG-Proxy")).getPort());
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", JAD, "com.si.mng.start.MNGMIDlet"});
        waitFor(() -> MNGMIDlet.currentScreen instanceof GameScreen2);
        screen = (GameScreen2) MNGMIDlet.currentScreen;
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(Condition c) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }

    static void key(int code) throws Exception {
        screen.keyPressed(code);
        screen.keyReleased(code);
        Thread.sleep(150);
    }

    static void command(Displayable form, String field) throws Exception {
        java.lang.reflect.Field f = form.getClass().getDeclaredField(field);
        f.setAccessible(true);
        ((javax.microedition.lcdui.CommandListener) form).commandAction((Command) f.get(form), form);
    }

    @Test
    public void a1_startSignsInAndShowsTheGameList() throws Exception {
        // the sound prompt after the splash (its soft keys are labels 5 and 6); the left soft key
        // turns sound on
        waitFor(() -> screen.cursor[0] == 5);
        key(KeyCodes.KEY_SELECT_ALT);
        assertTrue(MNGMIDlet.active);
        // loading cover, then onStart: phone identity, HTTP sign-in, socket log-in, game list
        waitFor(() -> screen.state == 2);
        assertEquals(2, screen.serverList.length);
        assertTrue(screen.serverList[0].startsWith("[\u6587\u660eonline]"));
        assertTrue(MNGMIDlet.userID > 0);
    }

    @Test
    public void a2_newerVersionOffersTheUpdate() throws Exception {
        waitFor(() -> MNGMIDlet.getDisplay().getCurrent() instanceof Alert);
        assertEquals("http://127.0.0.1:9480/update/mng.jad", MNGMIDlet.updateUrl);
        MNGMIDlet.setCurrentScreen(screen);
    }

    @Test
    public void b_serverListLeadsToTheHomeMenu() throws Exception {
        key(KeyCodes.KEY_OK);
        assertEquals(3, screen.state);
        assertEquals("\u6587\u660e\u4e8c\u533a", screen.zoneNames[1]);
        key(KeyCodes.KEY_OK);
        assertEquals(4, screen.state);
    }

    @Test
    public void c_enterGameLogsInOnTheChosenServer() throws Exception {
        key(KeyCodes.KEY_OK);
        // 507 and 14 on the chosen server; its 71 starts the game
        waitFor(() -> MNGMIDlet.isReady());
    }
}
