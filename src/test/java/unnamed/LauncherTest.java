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

    private static StandInServer server;
    private static GameScreen2 screen;

    @BeforeClass
    public static void start() throws Exception {
        // a newer version in the stand-in's data, so the version check offers an update
        server = Emulator.start("version=1.0.0", "version=1.1.0");
        screen = (GameScreen2) MNGMIDlet.currentScreen;
    }

    static void waitFor(Emulator.Condition c) throws Exception {
        Emulator.waitFor(c);
    }

    static void key(int... codes) throws Exception {
        Emulator.key(screen, codes);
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
        assertTrue(screen.serverList[0].startsWith("[\u89d2\u8272\u626e\u6f14]"));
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
        assertEquals("\u4e8c\u533a", screen.zoneNames[1]);
        key(KeyCodes.KEY_OK);
        assertEquals(4, screen.state);
    }

    @Test
    public void c_enterGameLogsInOnTheChosenServer() throws Exception {
        key(KeyCodes.KEY_OK);
        // 507 and 14 on the chosen server; its 71 starts the game
        waitFor(() -> MNGMIDlet.isReady());
    }

    static String page() {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < screen.serverNames.length; i++) {
            b.append(screen.serverNames[i]);
        }
        return b.toString();
    }

    static void home(int entry) throws Exception {
        screen.showHome();
        // up to the first entry, then down to the one asked for
        int[] keys = new int[8 + entry + 1];
        java.util.Arrays.fill(keys, 0, 8, KeyCodes.KEY_NONE);
        java.util.Arrays.fill(keys, 8, keys.length - 1, KeyCodes.KEY_RIGHT_SOFT);
        keys[keys.length - 1] = KeyCodes.KEY_OK;
        key(keys);
    }

    @Test
    public void d_homeMenuPages() throws Exception {
        // leaving the game (the server's 73) goes home
        MNGMIDlet.requestGameList();
        assertEquals(4, screen.state);
        // the game's loop ends at its next frame, and its exit leaves home as it is
        Thread.sleep(500);
        home(4);
        assertEquals(8, screen.state);
        assertTrue(page().indexOf("CMWAP") >= 0);
        home(5);
        assertTrue(page().startsWith("[\u5ba2\u670d\u5e2e\u52a9]"));
        home(6);
        assertTrue(page().startsWith("[\u7248\u6743\u6240\u6709]"));
        key(KeyCodes.KEY_OK);
        assertEquals(4, screen.state);
        // a server's alert (code 100) over the log-in's notice closes back home, not to the notice, which takes no key
        MNGMIDlet.handler.onMessage("\u6b63\u5728\u767b\u5f55\u6e38\u620f...");
        MNGMIDlet.showAlert("\u670d\u52a1\u5668\u7e41\u5fd9");
        key(KeyCodes.KEY_OK);
        assertEquals(4, screen.state);
    }

    @Test
    public void e_confirmExitShowsMoreGames() throws Exception {
        home(3);
        assertEquals(9, screen.state);
        assertEquals("\u786e\u8ba4\u9000\u51fa", screen.dialogText);
        key(KeyCodes.KEY_OK);
        assertEquals(1, GameScreen2.subState);
        assertTrue(screen.dialogText.startsWith("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f"));
    }

    static Displayable points(int index) throws Exception {
        home(2);
        PointsMenu menu = (PointsMenu) MNGMIDlet.getDisplay().getCurrent();
        menu.setSelectedIndex(index, true);
        command(menu, "selectCommand");
        Thread.sleep(150);
        return MNGMIDlet.getDisplay().getCurrent();
    }

    static String recharge(String amount) throws Exception {
        RechargeForm form = (RechargeForm) points(0);
        waitFor(() -> form.get(0) instanceof TextField);
        ((TextField) form.get(0)).setString(amount);
        command(form, "confirmCommand");
        // mode 2 shows the waiting text until the server answers
        waitFor(() -> form.get(0) instanceof StringItem && !((StringItem) form.get(0)).getText().startsWith("\u5145\u503c\u4e2d"));
        String text = ((StringItem) form.get(0)).getText();
        command(form, "confirmCommand");
        return text;
    }

    @Test
    public void f1_rechargeChecksTheAmountAndBillingAnswersUnpaid() throws Exception {
        assertTrue(recharge("0").indexOf("\u4e0d\u80fd\u5c11\u4e8e\u6216\u7b49\u4e8e0\u5143") >= 0);
        assertTrue(recharge("51").indexOf("\u4e0d\u80fd\u5927\u4e8e50\u5143") >= 0);
        assertTrue(recharge("5").indexOf("202") >= 0);
    }

    @Test
    public void f2_balanceAndRulesPages() throws Exception {
        points(1);
        assertEquals(8, screen.state);
        assertTrue(page().indexOf("\u4f59\u989d\u4e3a\uff1a0\u70b9") >= 0);
        // the rules are picked with the phone's fire key, which gives the menu's select command
        home(2);
        PointsMenu menu = (PointsMenu) MNGMIDlet.getDisplay().getCurrent();
        menu.setSelectedIndex(2, true);
        java.lang.reflect.Method press = javax.microedition.lcdui.List.class.getDeclaredMethod("keyPressed", int.class);
        press.setAccessible(true);
        press.invoke(menu, screen.getKeyCode(javax.microedition.lcdui.Canvas.FIRE));
        Thread.sleep(150);
        assertTrue(page().startsWith("[\u6e38\u620f\u70b9\u6570]"));
    }

    /** The records that the history (3 recharges, 4 spends) lists from one date to another, at most count. */
    static String history(int index, java.util.Date from, java.util.Date to, int count) throws Exception {
        DateQueryForm form = (DateQueryForm) points(index);
        form.startDate.setDate(from);
        form.endDate.setDate(to);
        form.countField.setString(Integer.toString(count));
        screen.dialogText = null;
        command(form, "queryCommand");
        waitFor(() -> screen.state == 9);
        return screen.dialogText;
    }

    @Test
    public void g_historyShowsTheRecordsOfTheRange() throws Exception {
        // the account's past records (the data file): this month's two, not those of June 2025
        java.util.Date today = new java.util.Date();
        java.util.Calendar first = java.util.Calendar.getInstance();
        first.set(java.util.Calendar.DAY_OF_MONTH, 1);
        String month = history(3, first.getTime(), today, 20);
        assertTrue(month.indexOf(":  1000\u70b9") >= 0 && month.indexOf(":  120\u70b9") >= 0);
        assertTrue(month.indexOf(":  300\u70b9") < 0 && month.indexOf(":  80\u70b9") < 0);
        // June 2025, at most one: the older of its two
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd");
        String june = history(3, day.parse("2025-06-01"), day.parse("2025-06-30"), 1);
        assertTrue(june.indexOf(":  300\u70b9") >= 0 && june.indexOf(":  80\u70b9") < 0);
        assertTrue(history(4, day.parse("2025-06-01"), day.parse("2025-06-30"), 20).indexOf(":  60\u70b9") >= 0);
        // a range with no record
        assertEquals("\u6ca1\u6709\u76f8\u5173\u8bb0\u5f55", history(4, day.parse("2020-01-01"), day.parse("2020-12-31"), 20));
        // a paid recharge (billing set to paid by this test) stands in today's recharge records
        server.paid = true;
        assertTrue(recharge("5").indexOf("500") >= 0);
        server.paid = false;
        assertTrue(history(3, today, today, 20).indexOf(":  500\u70b9") >= 0);
    }

    @Test
    public void h_refusedSignInShowsItsCode() throws Exception {
        File none = File.createTempFile("refusing", ".properties");
        none.deleteOnExit();
        Files.write(none.toPath(), "services=\n".getBytes(StandardCharsets.UTF_8));
        StandInServer refusing = new StandInServer(none.getPath());
        refusing.start(0, 9481);
        String proxy = MNGMIDlet.proxyUrl;
        MNGMIDlet.proxyUrl = "http://127.0.0.1:9481";
        try {
            MNGMIDlet.resources.startLogin();
            waitFor(() -> screen.state == 6);
            assertTrue(screen.dialogText.indexOf("107") >= 0);
        } finally {
            MNGMIDlet.proxyUrl = proxy;
            refusing.stop();
        }
        // a socket log-in with a wrong key is refused with 17, whose dialog logs out
        screen.showHome();
        PacketSender.sendTrade(MNGMIDlet.userID, "wrong", MNGMIDlet.channelId, MNGMIDlet.worldId);
        waitFor(() -> screen.state == 6 && screen.dialogCode == 17);
        // logging out starts again from the loading cover: a new sign-in and the game list
        long before = MNGMIDlet.userID;
        key(KeyCodes.KEY_OK);
        waitFor(() -> screen.state == 2 && MNGMIDlet.userID != before);
        // the old socket, closed on purpose, told of no lost connection (103)
        assertEquals(17, screen.dialogCode);
    }

    @Test
    public void i_lostConnectionInTheGameTellsTheUser() throws Exception {
        // in the game again (the game list, the server list, then home's first entry)
        key(KeyCodes.KEY_OK);
        key(KeyCodes.KEY_OK);
        key(KeyCodes.KEY_OK);
        waitFor(() -> MNGMIDlet.getDisplay().getCurrent() instanceof Game && ((Game) MNGMIDlet.getDisplay().getCurrent()).screenState == 1);
        server.stop();
        waitFor(() -> screen.state == 6 && screen.dialogCode == 103 && MNGMIDlet.getDisplay().getCurrent() == screen);
        // the game's loop ends at its next frame, and the prompt stays
        Thread.sleep(1000);
        assertEquals(screen, MNGMIDlet.getDisplay().getCurrent());
        assertEquals(6, screen.state);
        assertEquals("\u7f51\u7edc\u8fde\u63a5\u5df2\u65ad\u5f00", screen.dialogText);
    }
}
