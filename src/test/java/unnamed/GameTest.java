package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.si.mng.start.MNGMIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The game's jobs: from the launcher's home menu the server starts the game (71), which loads
 * against the stand-in's game world and is played with keys on its canvas.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

    private static Game game;

    @BeforeClass
    public static void start() throws Exception {
        game = Emulator.startGame();
    }

    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void a_newPlayerNamesTheHeroAndSetsItUp() throws Exception {
        // the notice before loading, closed with the left soft key
        Emulator.waitFor(() -> game.screenState == 1);
        Emulator.key(game, -6);
        // a new account: the server asks for a name
        Emulator.waitFor(() -> MNGMIDlet.getDisplay().getCurrent() instanceof NameInputForm);
        NameInputForm form = (NameInputForm) MNGMIDlet.getDisplay().getCurrent();
        javax.microedition.lcdui.TextField name = (javax.microedition.lcdui.TextField) field(form, "nameField");
        javax.microedition.lcdui.Command ok = (javax.microedition.lcdui.Command) field(form, "okCommand");
        name.setString("  ");
        form.commandAction(ok, form);
        assertEquals(Strings.texts[232], ((javax.microedition.lcdui.StringItem) field(form, "statusItem")).getLabel());
        name.setString("\u52c7\u8005");
        form.commandAction(ok, form);
        // the setup: the first choice, the look and four options, each taken with the left soft key
        Emulator.waitFor(() -> game.screenState == 3 && game.setupStep == -1 && game.pendingData != null && !game.busy);
        assertEquals(game, MNGMIDlet.getDisplay().getCurrent());
        for (int step = 0; step < 7; step++) {
            Emulator.key(game, -6);
        }
        Emulator.waitFor(() -> game.setupStep == 6);
        assertEquals(50 + 10, game.worldMap.mapView.attribute[1]);
        short[] shown = game.worldMap.mapView.attribute.clone();
        // the summary's rating is the sum of the attributes it shows
        int sum = 0;
        for (short a : shown) {
            sum += a;
        }
        assertEquals(sum, game.worldMap.mapView.outlook);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.screenState == 4);
        PlayerRecord hero = game.worldMap.mapView;
        // the hero keeps the attributes that the summary showed
        org.junit.Assert.assertArrayEquals(shown, hero.attribute);
        assertEquals("\u52c7\u8005", hero.name);
        assertEquals(2, hero.cellX);
        assertEquals(2, hero.cellY);
        // back on the map: with time left, the arrival asks nothing (232 waits for a hero with none)
        Thread.sleep(1000);
        assertEquals(null, game.hud.panelC);
    }

    @Test
    public void aa_rulerMovesHisCountryForAFeeOnlyWhileItsFundsSuffice() throws Exception {
        // the hero rules his country: the official at (3, 1), above the cell right of his start, moves it on his second
        // entry; with no funds the client refuses
        walk(-4, 1);
        serviceMenu(-1, 1017, 1);
        Emulator.waitFor(() -> game.hud.popup != null && game.hud.popup.state == 150);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.hud.panelB != null && (Strings.texts[148] + 1000 + Strings.texts[0]).equals(text(game.hud.panelB)));
        Emulator.key(game, -6, -7, -7);
        Emulator.waitFor(() -> game.hud.popup == null);
        game.hud.hudTop = null;
        // 1000 given (the field starts at 100), the third row's country is asked for, and the fee leaves 900 (x_)
        serviceMenu(-1, 1016, 0);
        Emulator.waitFor(() -> game.hud.popup != null && game.hud.popup.state == 170);
        Emulator.key(game, '0', -6);
        Emulator.waitFor(() -> game.hud.panelB != null && game.hud.panelB.state == 211);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.playerState.points == 1000 && !game.busy);
        Emulator.key(game, -7, -7);
        Emulator.waitFor(() -> game.hud.popup == null);
        game.hud.hudTop = null;
        serviceMenu(-1, 1017, 1);
        Emulator.waitFor(() -> game.hud.popup != null && game.hud.popup.state == 150);
        Emulator.key(game, -2, -2, -6);
        Emulator.waitFor(() -> game.hud.panelB != null && game.hud.panelB.state == 223);
        Emulator.key(game, -6);
        // the list leaves out his own country
        int to = game.worldMap.mapView.spriteIndex <= 2 ? 3 : 2;
        Emulator.waitFor(() -> game.playerState.rank == to && !game.busy && game.hud.panelC != null
                && (Strings.texts[186] + GameConfig.maxEnergy + Strings.texts[187]).equals(text(game.hud.panelC)));
        // the client still counts 1000; the server, holding 900, refuses a second move
        Emulator.key(game, -6, -6);
        Emulator.waitFor(() -> game.hud.panelB != null && game.hud.panelB.state == 223);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> !game.busy && game.hud.panelC != null && "\u56fd\u5e93\u8d44\u91d1\u4e0d\u8db3\u3002".equals(text(game.hud.panelC)));
        Emulator.key(game, -6, -7, -7);
        Emulator.waitFor(() -> game.hud.popup == null);
        game.hud.hudTop = null;
        // a hero of rank 2 (his map string's third field) is offered the auto supply instead (1019, panel 115): its two rates come back
        game.worldMap.mapView.rank = 2;
        serviceMenu(-1, 1019, 1);
        Emulator.waitFor(() -> game.hud.popup != null && game.hud.popup.state == 115);
        // a rate above 100 is refused by the client itself, with the rule
        Emulator.key(game, '5', '0', -2, '1', '5', '0', -6);
        Emulator.waitFor(() -> game.hud.panelB != null && "\u8865\u7ed9\u6bd4\u4f8b\u5e94\u4e3a0\u5230100\u3002".equals(text(game.hud.panelB)));
        Emulator.key(game, -6, 35, 35, 35, '3', '0', -6);
        Emulator.waitFor(() -> game.playerState.posX == 50 && game.playerState.posY == 30 && !game.busy && game.hud.panelC != null);
        Emulator.key(game, -6, -7, -7);
        Emulator.waitFor(() -> game.hud.popup == null);
        game.hud.hudTop = null;
        game.worldMap.mapView.rank = 3;
        walk(-3, 1);
    }

    @Test
    public void b_theMapShowsItsNpcAndAnotherPlayer() throws Exception {
        Emulator.waitFor(() -> game.worldMap.sprites != null && count(NpcSprite2.class) == 20 && count(SpriteEntity.class) == 2);
        // in a storm (the record's weather 3) every bolt keeps its flash, whichever wait for the next one it rolls
        game.layoutMode = 3;
        Emulator.waitFor(() -> game.notifier.mode == 3);
        for (int bolt = 0; bolt < 20; bolt++) {
            game.notifier.tick = 50;
            Emulator.waitFor(() -> game.notifier.tick != 50);
            assertTrue(game.notifier.cycleLength > 51);
        }
        game.layoutMode = 0;
    }

    @Test
    public void ba_houseIsBoughtByItsListingsNumberAndThenLicensed() throws Exception {
        PlayerRecord hero = game.worldMap.mapView;
        // the deed and the papers have the pictures that the storage's grid draws (a missing one stops the game's loop)
        for (int type : new int[] {20040, 20041, 20042}) {
            assertTrue(item(type).icon != null);
        }
        walk(-2, 2);
        walk(-4, 5);
        walk(-1, 2);
        // the house clerk at (8, 2): without a house his second entry refuses; the first asks for the deed and the money
        serviceMenu(-4, 1050, 1);
        Emulator.waitFor(() -> game.hud.popup != null && Strings.texts[143].equals(text(game.hud.popup)));
        Emulator.key(game, -6);
        Emulator.key(game, -1, -6);
        Emulator.waitFor(() -> game.hud.popup != null && game.hud.popup.state == 216);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.hud.popup != null && game.hud.popup.state == 180);
        // a number no listing has is refused and the entry stays; the listing 1003 is bought
        Emulator.key(game, '9', -6);
        Emulator.waitFor(() -> !game.busy && game.hud.panelC != null && "\u6ca1\u6709\u8fd9\u6837\u7684\u6302\u724c\u3002".equals(text(game.hud.panelC)));
        Emulator.key(game, -6, '#', '1', '0', '0', '3', -6);
        Emulator.waitFor(() -> !game.busy && game.hud.popup == null && hero.ownerId == 1003L && hero.endTime == 14230
                && game.objectList.findIndexByType(20041) < 0 && "\u4f60\u4e70\u4e0b\u4e86\u5c71\u811a\u77f3\u5c4b\u3002".equals(text(game.hud.panelC)));
        // with a house, the first entry refuses and the second takes the licence for its paper and the money
        Emulator.key(game, -6);
        serviceMenu(-4, 1027, 0);
        Emulator.waitFor(() -> game.hud.popup != null && Strings.texts[141].equals(text(game.hud.popup)));
        Emulator.key(game, -6, -2, -6);
        Emulator.waitFor(() -> game.hud.popup != null && game.hud.popup.state == 214);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> !game.busy && game.hud.popup == null && hero.endTime == 4230 && game.objectList.findIndexByType(20040) < 0
                && "\u5c71\u811a\u77f3\u5c4b\u7684\u6267\u7167\u529e\u597d\u4e86\u3002".equals(text(game.hud.panelC)));
        // without its paper, it is refused before it is asked for
        Emulator.key(game, -6);
        serviceMenu(-4, 1050, 1);
        Emulator.waitFor(() -> game.hud.popup != null && game.hud.popup.state == 214);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.hud.panelB != null && Strings.texts[142].equals(text(game.hud.panelB)));
        Emulator.key(game, -6);
        walk(-2, 2);
        walk(-3, 5);
        walk(-1, 2);
    }

    @Test
    public void bb_houseIsPutUpForTransferWithAPriceATitleAndAText() throws Exception {
        PlayerRecord hero = game.worldMap.mapView;
        walk(-4, 2);
        // the agent at (4, 1): his first entry, with the transfer paper and the fee held, opens the transfer form
        serviceMenu(-1, 1041, 0);
        Emulator.waitFor(() -> MNGMIDlet.getDisplay().getCurrent() instanceof SendForm);
        SendForm form = (SendForm) MNGMIDlet.getDisplay().getCurrent();
        javax.microedition.lcdui.Command ok = (javax.microedition.lcdui.Command) field(form, "okCommand");
        ((javax.microedition.lcdui.TextField) field(form, "amountField")).setString("9000");
        form.commandAction(ok, form);
        assertEquals(Strings.texts[253], ((javax.microedition.lcdui.StringItem) field(form, "subjectError")).getText());
        ((javax.microedition.lcdui.TextField) field(form, "subjectField")).setString("\u5c71\u811a\u77f3\u5c4b\u8f6c\u8ba9");
        form.commandAction(ok, form);
        assertEquals(Strings.texts[255], ((javax.microedition.lcdui.StringItem) field(form, "bodyError")).getText());
        assertNull(((javax.microedition.lcdui.StringItem) field(form, "subjectError")).getText());
        ((javax.microedition.lcdui.TextField) field(form, "bodyField")).setString("\u51ac\u6696\u590f\u51c9\u3002");
        // a lone minus sign is no amount
        ((javax.microedition.lcdui.TextField) field(form, "amountField")).setString("-");
        form.commandAction(ok, form);
        assertEquals(Strings.texts[254], ((javax.microedition.lcdui.StringItem) field(form, "amountError")).getText());
        ((javax.microedition.lcdui.TextField) field(form, "amountField")).setString("9000");
        form.commandAction(ok, form);
        Emulator.waitFor(() -> MNGMIDlet.getDisplay().getCurrent() == game && hero.endTime == 4130 && game.objectList.findIndexByType(20042) < 0
                && game.hud.panelC != null && "\u5c71\u811a\u77f3\u5c4b\u5df2\u6302\u724c\u8f6c\u8ba9\uff0c\u4ef7\u683c9000\u91d1\u3002".equals(text(game.hud.panelC)));
        Emulator.key(game, -6);
        walk(-3, 2);
    }

    static int count(Class<?> type) {
        int n = 0;
        for (SpriteActor s : game.worldMap.sprites) {
            n += type.isInstance(s) ? 1 : 0;
        }
        return n;
    }

    /** Holds a key for about one walk step. */
    static void hold(int code) throws Exception {
        Emulator.hold(game, code);
    }

    @Test
    public void c_heroWalksTheMapAndStopsAtWalls() throws Exception {
        PlayerRecord hero = game.worldMap.mapView;
        hold(-1);
        assertEquals(1, hero.cellY);
        // row 0 is wall: the step is refused
        hold(-1);
        assertEquals(1, hero.cellY);
        assertEquals(2, hero.cellX);
    }

    /** Walks cell by cell: the key is held until the hero leaves its cell, then let go. */
    static void walk(int code, int steps) throws Exception {
        PlayerRecord hero = game.worldMap.mapView;
        for (int i = 0; i < steps; i++) {
            int x = hero.cellX;
            int y = hero.cellY;
            game.keyPressed(code);
            long end = System.currentTimeMillis() + 6000;
            while (hero.cellX == x && hero.cellY == y && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            game.keyReleased(code);
            Emulator.waitFor(() -> game.moveStep == 0 && hero.atTarget());
        }
    }

    /** The text a message screen shows. */
    static String text(GameScreen screen) throws Exception {
        StringBuilder b = new StringBuilder();
        char[][] wrapped = (char[][]) field(screen, "wrappedLines");
        for (int i = 0; screen.lines != null && i < screen.lines.length; i++) {
            b.append(screen.lines[i]);
        }
        for (int i = 0; wrapped != null && i < wrapped.length; i++) {
            b.append(wrapped[i]);
        }
        return b.toString();
    }

    static boolean offers(PopupMenu menu, int id) {
        for (int i = 0; menu != null && i < menu.entryCount; i++) {
            if (menu.entries[i].id == id) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void d_npcCallsAndOpensItsServiceMenu() throws Exception {
        PlayerRecord hero = game.worldMap.mapView;
        walk(-2, 1);
        walk(-4, 3);
        assertEquals(5, hero.cellX);
        // the village head stands at (6, 2): turning to it brings its call
        talk(-4);
        assertEquals(5, hero.cellX);
        Emulator.waitFor(() -> text(game.hud.popup).startsWith("\u4f60\u597d"));
        Emulator.key(game, -6);
        Emulator.waitFor(() -> offers(game.hud.hudTop, 1034));
        Emulator.key(game, -7);
    }

    @Test
    public void da_smithRepairsForTheFeeOfItsKind() throws Exception {
        PlayerRecord hero = game.worldMap.mapView;
        long money = hero.endTime;
        // the smith at (5, 1): his third entry shows the ornaments' fee (the settings' third), F1 pays it
        serviceMenu(-1, 1040, 2);
        Emulator.waitFor(() -> game.hud.popup != null && game.hud.popup.state == 11);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> hero.endTime == money - GameConfig.bonusTable[2] && game.hud.panelC != null
                && "\u4fee\u7406\u597d\u4e86\uff0c\u82b1\u8d3930\u91d1\u3002".equals(text(game.hud.panelC)));
        Emulator.key(game, -6);
        back(1040);
        Emulator.key(game, -7);
    }

    @Test
    public void e_npcQuestionIsAnsweredAndJudged() throws Exception {
        PlayerRecord hero = game.worldMap.mapView;
        walk(-3, 3);
        walk(-2, 2);
        assertEquals(2, hero.cellX);
        assertEquals(4, hero.cellY);
        // the sage at (2, 5) asks; yes is its right answer
        talk(-2);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.hud.panelB != null && "\u7b54\u5bf9\u4e86\uff01".equals(text(game.hud.panelB)));
        Emulator.key(game, -7);
    }

    static ClientItem item(int type) {
        return game.objectList.items[game.objectList.findIndexByType(type)];
    }

    @Test
    public void f_diceRoundUsesATokenAndIsScored() throws Exception {
        assertEquals(3, item(30005).value);
        walk(-4, 5);
        assertEquals(7, game.worldMap.mapView.cellX);
        // the old man at (8, 4) offers dice; yes brings the offer with its table
        talk(-4);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.hud.panelB != null && game.hud.panelB.state == 231);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.npcDialog != null);
        assertEquals(50, game.screenState);
        for (int i = 0; i < 8; i++) {
            Emulator.key(game, '5');
        }
        // the right soft key ends the round: one token is used and the faces that counted scored
        Emulator.key(game, -7);
        Emulator.waitFor(() -> item(30005).value == 2);
        byte[] counts = (byte[]) field(game.npcDialog, "counts");
        int score = 0;
        for (byte c : counts) {
            assertTrue(c <= 2);
            score += c;
        }
        // the score shows on the dice's own screen (21460, channel 3), which the right soft key then closes
        final String expected = "\u672c\u5c40\u5f97\u5206\uff1a" + score;
        Emulator.waitFor(() -> expected.equals(field(game.npcDialog, "message")));
        Emulator.key(game, -7);
        Emulator.waitFor(() -> game.screenState == 4 && game.npcDialog == null);
    }

    /** Turns to the NPC in that direction and waits for its call or question. */
    static void talk(int direction) throws Exception {
        hold(direction);
        // the client's own popup comes first; the NPC's call or question replaces it
        Emulator.waitFor(() -> game.hud.popup != null && game.hud.popup.state == 997 && !text(game.hud.popup).equals(Strings.texts[332]));
    }

    /** Turns to the NPC in that direction, says yes to its call and picks that entry of its menu. */
    static void serviceMenu(int direction, int id, int entry) throws Exception {
        talk(direction);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> offers(game.hud.hudTop, id));
        for (int i = 0; i < entry; i++) {
            Emulator.key(game, -2);
        }
        Emulator.key(game, -6);
    }

    /** Closes the open page with the right soft key and waits for the NPC's menu, offering that entry, to show again. */
    static void back(int id) throws Exception {
        Emulator.key(game, -7);
        Emulator.waitFor(() -> game.hud.popup == null && offers(game.hud.hudTop, id));
    }

    /** Turns to the NPC in that direction, says yes to its offer and takes it. */
    static void acceptOffer(int direction, int dialog) throws Exception {
        talk(direction);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.hud.panelB != null && game.hud.panelB.state == dialog);
        Emulator.key(game, -6);
    }

    /** The score the stand-in gives: each result, at most its share of a pool of 20. */
    static String score(byte[] results, int[] shares) {
        int score = 0;
        for (int k = 0; k < results.length; k++) {
            score += Math.min(results[k], 20 * shares[k] / 100);
        }
        return "\u672c\u5c40\u5f97\u5206\uff1a" + score;
    }

    /**
     * Takes the NPC's offer on the right, plays (select six times, if not given), ends the round with the right
     * soft key, and checks that it used a token and that its screen shows the score of its results.
     */
    static String playRound(int dialog, int state, java.util.function.Supplier<Object> screen, int token,
            String results, int[] shares, Emulator.Condition... play) throws Exception {
        acceptOffer(-4, dialog);
        Emulator.waitFor(() -> screen.get() != null);
        assertEquals(state, game.screenState);
        for (int i = 0; i < 6 && play.length == 0; i++) {
            Emulator.key(game, -6);
            Thread.sleep(300);
        }
        for (Emulator.Condition p : play) {
            p.holds();
        }
        Emulator.key(game, -7);
        Emulator.waitFor(() -> item(token).value == 2);
        String expected = score((byte[]) field(screen.get(), results), shares);
        Emulator.waitFor(() -> expected.equals(String.join("", (String[]) field(screen.get(), "messageLines"))));
        Emulator.key(game, -7);
        Emulator.waitFor(() -> game.screenState == 4 && screen.get() == null);
        return expected;
    }

    @Test
    public void g_archeryRoundUsesATokenAndIsScored() throws Exception {
        walk(-2, 2);
        playRound(229, 52, () -> game.questScreen, 30004, "hits", new int[] {25, 25, 20, 15, 15});
    }

    @Test
    public void h_slotRoundUsesATokenAndIsScored() throws Exception {
        walk(-1, 5);
        assertEquals(1, game.worldMap.mapView.cellY);
        // select after the animation's fifth step places the symbol drawn (the first run draws none), which scores
        String score = playRound(230, 51, () -> game.shopScreen, 30003, "placed", new int[] {20, 10, 10, 10, 10}, () -> {
            Emulator.waitFor(() -> (byte) field(game.shopScreen, "state") == 2 && (byte) field(game.shopScreen, "selected") != 5
                    && (int) field(game.shopScreen, "tick") >= 5);
            Emulator.key(game, -6);
            Emulator.waitFor(() -> (byte) field(game.shopScreen, "state") == 3 && (int) field(game.shopScreen, "tick") > 13);
            return true;
        });
        assertTrue(score.matches(".*\uff1a[1-9]\\d*"));
    }

    /**
     * The village head (on the left) is called; his menu's second entry opens the card hall,
     * where select shows the level's tables and then picks the first one.
     */
    static BoardScreen chooseFirstTable() throws Exception {
        serviceMenu(-3, 1034, 1);
        Emulator.waitFor(() -> game.menuScreen != null);
        BoardScreen hall = game.menuScreen;
        Emulator.waitFor(() -> ((Long) field(hall, "playerId")) > 0);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> !game.busy);
        Emulator.key(game, -6);
        return hall;
    }

    @Test
    public void i_cardTableSeatsDealsAndSettlesARound() throws Exception {
        walk(-2, 1);
        assertEquals(2, game.worldMap.mapView.cellY);
        BoardScreen hall = chooseFirstTable();
        // the dealer sits down and the hero gets ready
        Emulator.waitFor(() -> hall.battle != null && hall.battle.ready);
        Emulator.key(game, -6);
        // dealt: two cards each, the hero's turn
        Emulator.waitFor(() -> hall.battle != null && hall.battle.mode == 1 && hall.battle.pending[0] == 2);
        int coins = item(30018).value;
        // stand: the dealer plays and the round is settled on the chips
        Emulator.waitFor(() -> !hall.battle.locked && !game.busy);
        Emulator.key(game, '2');
        Emulator.waitFor(() -> ((Byte) field(hall, "mode")) == 107);
        int delta = item(30018).value - coins;
        assertTrue(delta == -1 || delta == 0 || delta == 1);
        assertEquals(item(30018).value, hall.coins);
        // leaving the table; the dealer stays at it, as the hall shows on the first level once the next has been listed
        Emulator.key(game, -7);
        Emulator.waitFor(() -> ((Byte) field(hall, "mode")) == 103 && !game.busy);
        Emulator.key(game, -4);
        Emulator.waitFor(() -> !game.busy && hall.slots[0][0] == 7);
        assertEquals(0, hall.slots[0][1]);
        Emulator.key(game, -3);
        Emulator.waitFor(() -> !game.busy && hall.slots[0][0] == 1);
        assertEquals(1, hall.slots[0][1]);
        Emulator.key(game, -7);
        Emulator.waitFor(() -> game.menuScreen == null && game.screenState == 4);
    }

    @Test
    public void j_cardHallRefusesAPlayerWithFewerThanSixChips() throws Exception {
        // the chips as the client counts them
        item(30018).value = 5;
        BoardScreen hall = chooseFirstTable();
        Thread.sleep(500);
        assertEquals(null, hall.battle);
        assertEquals(103, hall.mode);
        Emulator.key(game, -7);
        Emulator.waitFor(() -> game.menuScreen == null && game.screenState == 4);
    }

    @Test
    public void k_miniGameTablesBoundWhatCounts() throws Exception {
        // dice: a face counts only while the table holds one of it
        GameConfig.stageData = new byte[] {1, 0, 0, 0, 0, 0};
        DiceWidget dice = new DiceWidget(game, 1);
        dice.update();
        for (int i = 0; i < 20; i++) {
            dice.handleKey('5');
        }
        byte[] counts = (byte[]) field(dice, "counts");
        assertTrue(counts[0] <= 1);
        assertEquals(0, counts[1] + counts[2] + counts[3] + counts[4] + counts[5]);
        // slot machine: each symbol's stock is its share of 20; another table size leaves none
        GameConfig.stageData = new byte[] {40, 20, 10, 10, 10, 10};
        assertEquals("[4, 2, 2, 2, 2]", java.util.Arrays.toString((byte[]) field(new SlotMachine(game, 1), "counts")));
        GameConfig.stageData = new byte[] {40, 20};
        assertEquals(null, field(new SlotMachine(game, 1), "counts"));
        // archery: each arrow type's share of a pool of 20
        GameConfig.stageData = new byte[] {25, 25, 20, 15, 15};
        assertEquals("[5, 5, 4, 3, 3]", java.util.Arrays.toString((byte[]) field(new ArcheryGame(game, 1), "ammo")));
    }

    @Test
    public void l_worldMapShowsAZoneAndRequestsIt() throws Exception {
        Emulator.key(game, '#');
        Emulator.waitFor(() -> game.screenState == 40 && game.animator != null && !game.busy);
        MiniMap map = game.animator;
        // the hero's map (1001) is map 1: its grid and its marker 1 are read, and its zones are sent on its base
        assertTrue(field(map, "tiles") != null);
        assertEquals(80, field(map, "targetX"));
        assertEquals(1000, field(map, "idBase"));
        // the menu's third row is the zone page field: zone 1 has the hero and one other player
        Emulator.key(game, -6, -2, -2, '1', -6);
        Emulator.waitFor(() -> field(map, "message") != null);
        assertEquals("\u5728\u7ebf\u73a9\u5bb6\uff1a2", ((String[]) field(map, "message"))[1]);
        Emulator.key(game, -6);
        // the last row requests a zone: 2 is granted, 7 does not exist, and 0 sends nothing
        Emulator.key(game, -2, '2', -6);
        Emulator.waitFor(() -> field(map, "message") != null);
        assertEquals(Strings.texts[202], ((String[]) field(map, "message"))[0]);
        Emulator.key(game, -6, -7, '7', -6);
        Emulator.waitFor(() -> field(map, "message") != null);
        assertEquals(Strings.texts[37], ((String[]) field(map, "message"))[0]);
        Emulator.key(game, -6, -7, '0', -6);
        assertEquals(null, field(map, "message"));
        assertTrue(!game.busy);
        Emulator.key(game, -6, '#');
        Emulator.waitFor(() -> game.screenState == 4 && game.animator == null);
    }

    /** Turns to the player below and picks an entry of its menu. */
    static void playerMenu(int entry) throws Exception {
        game.hud.hudTop = null;
        hold(-2);
        Emulator.waitFor(() -> offers(game.hud.hudTop, 1101));
        for (int i = 0; i < entry; i++) {
            Emulator.key(game, -2);
        }
        Emulator.key(game, -6);
    }

    static boolean logged(String text) {
        for (int i = 0; game.scene.logLines != null && i < game.scene.logLines.length; i++) {
            if (game.scene.logLines[i] != null && game.scene.logLines[i].indexOf(text) >= 0) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void la_tradeGivesTheOfferedItemForTheOtherPlayersBid() throws Exception {
        // the player at (5, 5), no partner yet: his menu's fifth entry opens a trade with him
        PlayerRecord hero = game.worldMap.mapView;
        walk(-2, 2);
        walk(-3, 2);
        long money = hero.endTime;
        int chips = item(30018).value;
        playerMenu(4);
        Emulator.waitFor(() -> game.hud.popup != null && game.hud.popup.state == 19 && game.hud.panelB != null
                && "\u4f60\u548c\u963f\u798f\u5f00\u59cb\u4ea4\u6613\u3002".equals(text(game.hud.panelB)));
        Emulator.key(game, -6);
        GameScreen trade = game.hud.popup;
        // the bag row: one of the chips is offered
        int chip = game.objectList.findIndexByType(30018);
        while (trade.selected != 2) {
            Emulator.key(game, -2);
        }
        while (trade.gridIndex != chip) {
            Emulator.key(game, trade.gridIndex < chip ? -4 : -3);
        }
        Emulator.key(game, -6);
        Emulator.waitFor(() -> offers(game.hud.hudBottom, 3001));
        Emulator.key(game, -2, -6);
        assertEquals(30018, game.objectList.loadout[0].itemType);
        assertEquals(chips - 1, item(30018).value);
        // the submit cell, after the hero's four: the other player bids the chip's price, none
        while (trade.selected != 1) {
            Emulator.key(game, -1);
        }
        while (trade.subIndex != 4) {
            Emulator.key(game, -4);
        }
        Emulator.key(game, -6);
        Emulator.waitFor(() -> "\u963f\u798f\u51fa\u4ef70\u91d1\u3002".equals(text(game.hud.panelB)) && !game.objectList.paused);
        // the same offer again locks it; the other player locks too, and the trade is made
        Emulator.key(game, -6, -6);
        Emulator.waitFor(() -> game.objectList.loadout[0] == null && hero.endTime == money && "\u548c\u963f\u798f\u7684\u4ea4\u6613\u5b8c\u6210\u4e86\u3002".equals(text(game.hud.panelB)));
        Emulator.key(game, -6, -7);
        Emulator.waitFor(() -> game.hud.popup == null && game.objectList.loadout == null);
        assertEquals(chips - 1, item(30018).value);
        walk(-4, 2);
        walk(-1, 2);
    }

    @Test
    public void m_otherPlayersMenuWhispersAndTakesAPartner() throws Exception {
        PlayerRecord hero = game.worldMap.mapView;
        walk(-2, 2);
        walk(-3, 2);
        assertEquals(5, hero.cellX);
        assertEquals(4, hero.cellY);
        // whisper: an empty text is not sent, a text goes to the chat log
        playerMenu(0);
        Emulator.waitFor(() -> MNGMIDlet.getDisplay().getCurrent() instanceof TextInputScreen);
        TextInputScreen box = (TextInputScreen) MNGMIDlet.getDisplay().getCurrent();
        javax.microedition.lcdui.Command ok = (javax.microedition.lcdui.Command) field(box, "okCommand");
        box.setString("");
        box.commandAction(ok, box);
        assertEquals(box, MNGMIDlet.getDisplay().getCurrent());
        box.setString("\u4f60\u597d");
        box.commandAction(ok, box);
        Emulator.waitFor(() -> logged("\u5bf9\u963f\u798f\u8bf4\uff1a\u4f60\u597d"));
        // logged as a whisper: the line before the text names the channel
        java.util.List<String> log = java.util.Arrays.asList(game.scene.logLines);
        assertTrue(log.get(log.lastIndexOf("\u5bf9\u963f\u798f\u8bf4\uff1a\u4f60\u597d") - 1).startsWith("[" + Strings.texts[241] + "]"));
        // his profile: his name and level
        playerMenu(2);
        Emulator.waitFor(() -> game.hud.panelC != null && "\u963f\u798f\uff0c\u7b49\u7ea73\u3002".equals(text(game.hud.panelC)));
        Emulator.key(game, -6);
        // a partner, who then asks the hero to marry him: yes is told back; asking again is refused by the client itself
        playerMenu(5);
        Emulator.waitFor(() -> hero.partyIds[0] == game.hoverSprite.lastTime.longValue());
        Emulator.waitFor(() -> game.hud.panelC != null && game.hud.panelC.state == 224);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.hud.panelC != null && "\u963f\u798f\u548c\u4f60\u7ed3\u4e3a\u4e86\u592b\u59bb\u3002".equals(text(game.hud.panelC)));
        Emulator.key(game, -7);
        playerMenu(5);
        Emulator.waitFor(() -> game.hud.popup != null && Strings.texts[159].equals(text(game.hud.popup)));
        // the message closes back to the menu, which then closes too
        Emulator.key(game, -6, -7);
        assertEquals(null, game.hud.hudTop);
    }

    @Test
    public void ma_friendsWhisperIsReadAnsweredAndPutAway() throws Exception {
        // the friend whispered in m_ whispers back: tab 9 lists the message
        Emulator.key(game, '0');
        Emulator.waitFor(() -> game.hud.menu != null && game.scene.activeList != null && game.scene.activeList.size == 1);
        assertEquals(9, game.hud.menu.state.kind);
        // the first row is chosen as the page opens
        assertEquals(1, ItemMenu.subIndex);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> offers(game.hud.hudBottom, 2000) && offers(game.hud.hudBottom, 2006));
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.hud.panelB != null && game.hud.panelB.state == 195);
        assertTrue(text(game.hud.panelB).startsWith("\u963f\u798f(950000):"));
        // yes on the message, and then the menu's second entry, reply to the sender, who whispers back each time
        Emulator.key(game, -6);
        reply("\u55ef", 2);
        Emulator.key(game, -6, -2, -6);
        reply("\u597d\u7684", 3);
        // the message read is put away with the menu's fourth entry; closing the menu tells the server
        Emulator.waitFor(() -> ((ItemInfo) game.scene.activeList.get(ItemMenu.subIndex - 1)).flags == 1);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> offers(game.hud.hudBottom, 2001));
        Emulator.key(game, -2, -2, -2, -6);
        Emulator.waitFor(() -> game.scene.activeList.size == 2 && game.scene.doneList.size == 1);
        Emulator.key(game, -7);
        Emulator.waitFor(() -> game.hud.menu == null);
    }

    /** Sends the reply box's text and waits for it in the log and for the whisper back. */
    static void reply(String text, int messages) throws Exception {
        Emulator.waitFor(() -> MNGMIDlet.getDisplay().getCurrent() instanceof TextInputScreen);
        TextInputScreen box = (TextInputScreen) MNGMIDlet.getDisplay().getCurrent();
        box.setString(text);
        box.commandAction((javax.microedition.lcdui.Command) field(box, "okCommand"), box);
        Emulator.waitFor(() -> logged("\u5bf9\u963f\u798f\u8bf4\uff1a" + text) && game.scene.activeList.size == messages);
    }

    @Test
    public void mb_otherPlayersInfoShowsHisRecord() throws Exception {
        // info: the skill menu opens on its target page, which shows the record the server sends of him
        playerMenu(1);
        Emulator.waitFor(() -> game.hud.subMenu != null && game.scene.slots != null && game.scene.slots[3] != null
                && game.scene.slots[3].id == game.scene.targetId);
        assertEquals(3, game.hud.subMenu.state.pageMode);
        assertEquals("\u963f\u798f", game.scene.slots[3].title);
        assertEquals(5000, game.scene.slots[3].gold);
        Emulator.key(game, -7);
        Emulator.waitFor(() -> game.hud.subMenu == null);
    }

    @Test
    public void mc_partnerIsListedOnTheSecondTabAndHisPagesOpen() throws Exception {
        // the hero's own record (tab 3) scrolls no further than its last three rows
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.hud.menu != null && game.scene.slots[1] != null);
        assertEquals(3, game.hud.menu.state.kind);
        // its second and third pairs stay within their maxima (the mp gauge and the row beneath it), as the partner's do
        for (UnitInfo unit : new UnitInfo[] {game.scene.slots[0], game.scene.slots[1]}) {
            assertTrue(unit.height <= unit.power && unit.flags > 0 && unit.flags <= unit.defense);
        }
        // the hero's page reads his level, and hp and mp over their maxima as the HUD does
        UnitInfo page = game.scene.slots[0];
        PlayerRecord hero = game.worldMap.mapView;
        org.junit.Assert.assertArrayEquals(new long[] {hero.level, hero.hp, hero.attribute[0], hero.round, hero.attribute[1]},
                new long[] {page.rank, page.cost, page.width, page.height, page.power});
        int last = game.scene.slots[0].values.length - 3;
        for (int i = 0; i <= last; i++) {
            Emulator.key(game, -2);
        }
        assertEquals(last, game.hud.menu.state.spacing);
        // tab 2 lists the partner taken in m_, and his row opens his record, with his look
        Emulator.key(game, -3);
        assertEquals(2, game.hud.menu.state.kind);
        assertEquals(game.worldMap.mapView.partyIds[0], game.scene.slots[1].id);
        assertEquals("\u963f\u798f", game.scene.slots[1].title);
        Emulator.key(game, -2, -6);
        Emulator.waitFor(() -> game.hud.subMenu != null);
        assertEquals(1, game.hud.subMenu.state.pageMode);
        assertTrue(game.scene.icon != null);
        for (int i = 0; i < 10; i++) {
            Emulator.key(game, -2);
        }
        assertEquals(9, game.hud.subMenu.state.spacing);
        Emulator.key(game, -7);
        Emulator.waitFor(() -> game.hud.subMenu == null);
        Emulator.key(game, -7);
        Emulator.waitFor(() -> game.hud.menu == null);
    }

    @Test
    public void n_rankingsByMoneyLevelGuildAndFacility() throws Exception {
        walk(-3, 1);
        // the ranking officer at (4, 5) shows the four rankings
        serviceMenu(-2, 1023, 0);
        Emulator.waitFor(() -> game.scene.items != null && game.scene.items[0] != null && !game.busy);
        assertEquals(130, game.hud.popup.state);
        assertEquals("\u963f\u798f", game.scene.items[0][0].label);
        assertEquals(5000, game.scene.items[0][0].time);
        assertEquals(game.worldMap.mapView.name, game.scene.items[0][1].label);
        Emulator.key(game, -7);
        // closing the ranking shows the officer's menu again
        Emulator.waitFor(() -> offers(game.hud.hudTop, 1025));
        Emulator.key(game, -2, -2, -6);
        Emulator.waitFor(() -> game.scene.items[2] != null && !game.busy);
        assertEquals(10, game.scene.items[2][0].score);
        assertEquals(3, game.scene.items[2][1].score);
        // the four facilities, each named by its kind, at level 1 of 5
        Emulator.key(game, -7);
        Emulator.waitFor(() -> offers(game.hud.hudTop, 1026));
        Emulator.key(game, -2, -6);
        Emulator.waitFor(() -> game.scene.items[3] != null && !game.busy);
        assertEquals(133, game.hud.popup.state);
        assertEquals(4, game.scene.items[3].length);
        assertEquals(game.stringTable.itemNames[3], game.scene.items[3][3].label);
        assertEquals(100, game.scene.items[3][0].time);
        assertEquals(5, game.scene.items[3][0].positions[1]);
        // the guilds by their level, then their members; the level names the row's grade
        Emulator.key(game, -7);
        Emulator.waitFor(() -> offers(game.hud.hudTop, 1024));
        Emulator.key(game, -1, -1, -6);
        Emulator.waitFor(() -> game.scene.items[1] != null && !game.busy);
        assertEquals(132, game.hud.popup.state);
        assertEquals("\u9752\u9f99\u5e2e|\u767d\u864e\u5e2e|\u7384\u6b66\u5e2e", game.scene.items[1][0].label + "|" + game.scene.items[1][1].label + "|" + game.scene.items[1][2].label);
        assertEquals("\u4e8c\u7ea7", game.stringTable.categoryNames[game.scene.items[1][0].rank]);
        Emulator.key(game, -7, -7);
        assertEquals(null, game.hud.hudTop);
    }

    @Test
    public void o_chatOnAChannelReachesTheLog() throws Exception {
        // 9 cycles the chat phases; in the last, 7 opens the channel menu
        int phase = game.phase;
        Emulator.key(game, '9');
        assertEquals((phase + 1) % 3, game.phase);
        while (game.phase != 2) {
            Emulator.key(game, '9');
        }
        Emulator.key(game, '7');
        Emulator.waitFor(() -> offers(game.hud.hudTop, 1200));
        Emulator.key(game, -6);
        Emulator.waitFor(() -> MNGMIDlet.getDisplay().getCurrent() instanceof ChatForm);
        ChatForm form = (ChatForm) MNGMIDlet.getDisplay().getCurrent();
        javax.microedition.lcdui.TextField text = (javax.microedition.lcdui.TextField) field(form, "textField");
        javax.microedition.lcdui.Command ok = (javax.microedition.lcdui.Command) field(form, "okCommand");
        // an empty message is not sent
        form.commandAction(ok, form);
        assertEquals(Strings.texts[255], ((javax.microedition.lcdui.StringItem) field(form, "statusItem")).getText());
        text.setString("\u5927\u5bb6\u597d");
        form.commandAction(ok, form);
        Emulator.waitFor(() -> logged("\u5927\u5bb6\u597d") && logged("[" + Strings.texts[238] + "] " + game.worldMap.mapView.name));
        Emulator.key(game, '9');
        assertEquals(0, game.phase);
    }

    @Test
    public void p_bankTakesMoneyInAndRefusesMoreThanSaved() throws Exception {
        PlayerRecord hero = game.worldMap.mapView;
        walk(-3, 1);
        walk(-2, 2);
        // the banker at (2, 6): his menu's second entry is the bank
        serviceMenu(-3, 1008, 1);
        Emulator.waitFor(() -> game.hud.popup != null && game.hud.popup.state == 110);
        // the first row puts money in: 300 of the 4000 held, confirmed
        Emulator.key(game, '3', '0', '0', -6);
        Emulator.waitFor(() -> game.hud.panelB != null && game.hud.panelB.state == 212);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> hero.bankMoney == 300 && !game.busy);
        assertEquals(3800, hero.endTime);
        // the second row takes savings out, but not more than saved
        Emulator.key(game, -6, -2, '5', '0', '0', -6);
        Emulator.waitFor(() -> game.hud.panelB != null && Strings.texts[205].equals(text(game.hud.panelB)));
        // closing the bank shows the banker's menu again
        Emulator.key(game, -7);
        back(1008);
        Emulator.key(game, -7);
    }

    @Test
    public void q_settingsAreSavedAndTakenBack() throws Exception {
        PlayerRecord hero = game.worldMap.mapView;
        boolean pvp = hero.pvpEnabled;
        // 0 opens the main menu at tab 9; the next tab holds the settings
        Emulator.key(game, '0');
        Emulator.waitFor(() -> game.hud.menu != null);
        Emulator.key(game, -4);
        assertEquals(10, game.hud.menu.state.kind);
        // the first row toggles, select saves, the server's answer sets the hero's flag
        Emulator.key(game, -2, -4, -6);
        Emulator.waitFor(() -> hero.pvpEnabled != pvp && !game.busy);
        // and back: the player's menu is offered only out of pvp
        Emulator.key(game, -4, -6);
        Emulator.waitFor(() -> hero.pvpEnabled == pvp && !game.busy);
        Emulator.key(game, -7);
        Emulator.waitFor(() -> game.hud.menu == null);
    }

    @Test
    public void qa_helpTreeOpensAnEntryAndGoesBackUp() throws Exception {
        // 0 opens the main menu at tab 9; two tabs on, the help tree lists its root
        Emulator.key(game, '0');
        Emulator.waitFor(() -> game.hud.menu != null);
        Emulator.key(game, -4, -4);
        assertEquals(11, game.hud.menu.state.kind);
        Emulator.waitFor(() -> !game.busy && game.scene.dirty && game.scene.names != null && game.scene.names.length == 2);
        // the first entry holds two more; the first of those holds a text
        Emulator.key(game, -2, -6);
        Emulator.waitFor(() -> !game.busy && game.scene.ids[0] == 3);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> !game.busy && !game.scene.dirty && game.hud.menu.state.lines != null);
        assertTrue(String.join("", game.hud.menu.state.lines).startsWith("\u6309\u65b9\u5411\u952e"));
        // left goes back up a level at a time, to the row that was opened
        Emulator.key(game, -3);
        Emulator.waitFor(() -> !game.busy && game.scene.dirty && game.scene.ids[0] == 3);
        Emulator.key(game, -3);
        Emulator.waitFor(() -> !game.busy && game.scene.ids[0] == 1);
        assertEquals(1, ItemMenu.subIndex);
        Emulator.key(game, -7);
        Emulator.waitFor(() -> game.hud.menu == null);
    }

    @Test
    public void r_waypointListLeadsToTheNpcStandingThere() throws Exception {
        game.hud.hudTop = null;
        // '*' lists the map's waypoints; the last, the village's entrance, has no one standing on it,
        // so choosing it (up from the top) follows it
        Emulator.key(game, '*');
        Emulator.waitFor(() -> game.hud.popup != null && game.hud.popup.state == 206 && game.hud.popup.lines != null);
        assertEquals(21, game.hud.popup.itemCount);
        assertEquals("\u6751\u957f", game.hud.popup.lines[0]);
        Emulator.key(game, -1, -6);
        Emulator.waitFor(() -> game.followingWaypoints && game.hud.popup == null);
        assertEquals(20, game.waypointIndex);
        // opened again, the list shows the waypoint followed: scrolled to its row, the cursor on it
        Emulator.key(game, '*');
        Emulator.waitFor(() -> game.hud.popup != null && game.hud.popup.state == 206 && game.hud.popup.lines != null);
        assertEquals(15, game.hud.popup.scrollOffset);
        assertEquals(5, game.hud.popup.gridIndex);
        // the second is the sage's cell, so choosing it follows him
        Emulator.key(game, -2, -2, -6);
        assertFalse(game.followingWaypoints);
        Emulator.waitFor(() -> game.hud.popup != null && "\u592a\u9633\u4ece\u4e1c\u65b9\u5347\u8d77\u5417\uff1f".equals(text(game.hud.popup)));
        Emulator.key(game, -7);
        Emulator.waitFor(() -> game.hud.panelB != null && !game.busy);
        Emulator.key(game, -7);
    }

    @Test
    public void s_attributePointsAreGivenNoMoreThanHeld() throws Exception {
        PlayerRecord hero = game.worldMap.mapView;
        for (int i = 0; i < 5 && (game.busy || game.hud.popup != null); i++) {
            Emulator.key(game, -7);
        }
        assertEquals(5, hero.actionid);
        short first = hero.attribute[0];
        // the left soft key opens the main menu; the next tab is the attribute page
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.hud.menu != null);
        Emulator.key(game, -4);
        assertEquals(4, game.hud.menu.state.kind);
        // right adds to the first attribute, but only the five points held
        Emulator.key(game, -2, -4, -4, -4, -4, -4, -4, -4);
        assertEquals(5, game.scene.counters[0]);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> hero.attribute[0] == first + 5 && !game.busy);
        assertEquals(0, hero.actionid);
        assertEquals(0, game.scene.counters[0]);
        Emulator.key(game, -7);
        Emulator.waitFor(() -> game.hud.menu == null);
    }


    @Test
    public void t_citizenshipIsRegisteredOnce() throws Exception {
        PlayerRecord hero = game.worldMap.mapView;
        // the registrar at (4, 6): the fee is asked, then paid
        serviceMenu(-4, 1009, 0);
        Emulator.waitFor(() -> game.hud.popup != null && game.hud.popup.state == 213);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.hud.panelC != null && "\u5165\u7c4d\u6210\u529f\uff01".equals(text(game.hud.panelC)) && !game.busy);
        assertTrue(hero.registered);
        assertEquals(null, game.hud.popup);
        Emulator.key(game, -7);
        // a citizen is told so by the client itself
        serviceMenu(-4, 1009, 0);
        Emulator.waitFor(() -> game.hud.popup != null && Strings.texts[133].equals(text(game.hud.popup)));
        Emulator.key(game, -7, -7);
    }

    @Test
    public void u_attributeResetGivesThePointsBack() throws Exception {
        PlayerRecord hero = game.worldMap.mapView;
        short first = hero.attribute[0];
        assertEquals(0, hero.actionid);
        serviceMenu(-4, 1009, 1);
        Emulator.waitFor(() -> game.hud.popup != null && game.hud.popup.state == 991);
        Emulator.key(game, -6);
        // the five points given in s_ come back and the first attribute loses them
        Emulator.waitFor(() -> hero.actionid == 5 && !game.busy);
        assertEquals(first - 5, hero.attribute[0]);
        Emulator.key(game, -7);
        game.hud.hudTop = null;
    }

    @Test
    public void ua_estatePageShowsItsMottoSignatureAndNotes() throws Exception {
        // the registrar's fourth entry asks for the estate's page each time it opens
        serviceMenu(-4, 1011, 3);
        Emulator.waitFor(() -> game.hud.popup != null && game.hud.popup.state == 175 && game.playerState.tags != null && !game.busy);
        assertEquals("\u52e4\u52b3\u81f4\u5bcc", game.playerState.motto);
        assertEquals("\u5c0f\u9662\u4e3b\u4eba", game.playerState.signature);
        assertEquals(3, game.playerState.tags.length);
        assertEquals("\u963f\u798f\u6765\u8bbf", game.playerState.tags[1]);
        Emulator.key(game, -7, -7);
        game.hud.hudTop = null;
    }

    @Test
    public void v_guildListTakesAnApplicationWhereThereIsRoom() throws Exception {
        walk(-1, 2);
        walk(-3, 1);
        // the guild envoy at (1, 4) lists the guilds
        serviceMenu(-3, 1012, 0);
        Emulator.waitFor(() -> game.scene.entries != null && !game.busy);
        assertEquals(3, game.scene.entries.length);
        // each row reads the guild's points from the data file
        String rows = drawn(game.hud.popup);
        for (int points : new int[] {120, 85, 30}) {
            assertTrue(rows.contains(Strings.texts[90] + points + ")"));
        }
        // the second is full (20 of a level 1 guild's 20): the client refuses by itself
        Emulator.key(game, -2, -6);
        Emulator.waitFor(() -> game.hud.panelB != null && Strings.texts[152].equals(text(game.hud.panelB)));
        // the first takes the application and invites the hero, who declines
        Emulator.key(game, -7, -1, -6);
        Emulator.waitFor(() -> game.hud.panelC != null && game.hud.panelC.state == 228 && !game.busy);
        assertEquals("\u9752\u9f99\u5e2e\u540c\u610f\u4e86\u4f60\u7684\u7533\u8bf7\uff0c\u9080\u8bf7\u4f60\u52a0\u5165\u3002", text(game.hud.panelC));
        assertTrue(PlayerRecord.isMonsterListHas(game.scene.entries[0].id));
        assertEquals(null, game.hud.popup);
        Emulator.key(game, -7);
        Emulator.waitFor(() -> game.hud.panelC != null && "\u4f60\u8c22\u7edd\u4e86\u9752\u9f99\u5e2e\u7684\u9080\u8bf7\u3002".equals(text(game.hud.panelC)));
        assertEquals(-1L, game.worldMap.mapView.targetId);
        Emulator.key(game, -7, -7);
        game.hud.hudTop = null;
    }

    @Test
    public void va_guildIsFoundedUnderAFreeNameAndItsLettersGiveTheirItems() throws Exception {
        PlayerRecord hero = game.worldMap.mapView;
        // founding asks for a name: an empty one is refused by the form, a guild's by the server
        serviceMenu(-3, 1013, 1);
        Emulator.waitFor(() -> MNGMIDlet.getDisplay().getCurrent() instanceof InputForm);
        InputForm form = (InputForm) MNGMIDlet.getDisplay().getCurrent();
        final javax.microedition.lcdui.Command ok = (javax.microedition.lcdui.Command) field(form, "okCommand");
        form.commandAction(ok, form);
        assertEquals(Strings.texts[256], ((javax.microedition.lcdui.StringItem) field(form, "messageItem")).getText());
        ((javax.microedition.lcdui.TextField) field(form, "nameField")).setString("\u9752\u9f99\u5e2e");
        form.commandAction(ok, form);
        Emulator.waitFor(() -> game.hud.panelC != null && text(game.hud.panelC).startsWith("\u8fd9\u4e2a\u540d\u5b57"));
        assertEquals(-1L, hero.targetId);
        Emulator.key(game, -6);
        serviceMenu(-3, 1013, 1);
        Emulator.waitFor(() -> MNGMIDlet.getDisplay().getCurrent() instanceof InputForm);
        form = (InputForm) MNGMIDlet.getDisplay().getCurrent();
        ((javax.microedition.lcdui.TextField) field(form, "nameField")).setString("\u98de\u9e70\u5e2e");
        form.commandAction((javax.microedition.lcdui.Command) field(form, "okCommand"), form);
        Emulator.waitFor(() -> hero.targetId != -1L && game.hud.panelC != null);
        Emulator.key(game, -6);
        // the guild's letters (its third entry): how many wait, on two pages, and a letter's item taken into the bag
        int held = item(30004).value;
        serviceMenu(-3, 1015, 2);
        Emulator.waitFor(() -> game.objectList.pending != null && !game.busy);
        assertEquals(16, GameConfig.selectedIndex);
        assertEquals(2, game.objectList.page);
        // down past the last row shows page 2, which holds the sixteenth letter; down there stays, up goes back
        java.util.function.IntPredicate letter = type -> game.objectList.pending != null && game.objectList.pending[0] != null
                && game.objectList.pending[0].itemType == type;
        Emulator.key(game, -2, -2, -2);
        Emulator.waitFor(() -> game.hud.popup.page == 2 && letter.test(30018) && !game.busy);
        assertNull(game.objectList.pending[1]);
        Emulator.key(game, -2, -2, -2);
        assertEquals(2, game.hud.popup.page);
        Emulator.key(game, -1, -1, -1);
        Emulator.waitFor(() -> game.hud.popup.page == 1 && letter.test(30004) && !game.busy);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> offers(game.hud.hudBottom, 3027));
        Emulator.key(game, -2, -6);
        Emulator.waitFor(() -> game.objectList.pending[0] == null && GameConfig.selectedIndex == 15 && !game.busy);
        assertEquals(held + 2, item(30004).value);
        Emulator.key(game, -6, -7, -7);
        game.hud.hudTop = null;
    }

    @Test
    public void vaa_guildsFounderInvitesAnotherPlayer() throws Exception {
        // the other player's menu, its fourth entry: the invitation goes out from a hero with a guild, and he joins it
        walk(-4, 3);
        playerMenu(3);
        Emulator.waitFor(() -> game.hud.panelC != null && "\u963f\u798f\u63a5\u53d7\u4e86\u9080\u8bf7\uff0c\u52a0\u5165\u4e86\u5e2e\u6d3e\u3002".equals(text(game.hud.panelC)));
        Emulator.key(game, -6);
        game.hud.hudTop = null;
        walk(-3, 3);
    }

    @Test
    public void vb_guildsLeaderWritesToItTakesAMemberOffAndEndsIt() throws Exception {
        PlayerRecord hero = game.worldMap.mapView;
        long money = hero.endTime;
        // the guild's members: the founder, marked as its leader, and the player he invited
        serviceMenu(-3, 1014, 1);
        Emulator.waitFor(() -> game.scene.friends != null && game.scene.pending != null);
        assertEquals("\u98de\u9e70\u5e2e", game.scene.pending.name);
        assertEquals(2, game.scene.friends.length);
        assertTrue(hero.isLeader);
        // the member's row offers the leader's entries: the guild letter (2026) and taking him off (2023)
        Emulator.key(game, -2, -6);
        Emulator.waitFor(() -> offers(game.hud.hudBottom, 2023) && offers(game.hud.hudBottom, 2024) && offers(game.hud.hudBottom, 2026));
        Emulator.key(game, -2, -2, -2, -2, -2, -6);
        Emulator.waitFor(() -> MNGMIDlet.getDisplay().getCurrent() instanceof TextInputScreen);
        TextInputScreen box = (TextInputScreen) MNGMIDlet.getDisplay().getCurrent();
        box.setString("\u660e\u5929\u96c6\u5408\u3002");
        box.commandAction((javax.microedition.lcdui.Command) field(box, "okCommand"), box);
        Emulator.waitFor(() -> game.hud.panelC != null && "\u5e2e\u6d3e\u7559\u8a00\u5df2\u53d1\u7ed91\u540d\u6210\u5458\uff1a\u660e\u5929\u96c6\u5408\u3002".equals(text(game.hud.panelC)));
        Emulator.key(game, -6, -6);
        Emulator.waitFor(() -> offers(game.hud.hudBottom, 2023));
        Emulator.key(game, -2, -2, -2, -6);
        Emulator.waitFor(() -> game.hud.panelB != null && game.hud.panelB.state == 201);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.scene.friends.length == 1 && game.hud.panelC != null && "\u5df2\u5c06\u963f\u798f\u79fb\u51fa\u5e2e\u6d3e\u3002".equals(text(game.hud.panelC)));
        // his own row ends the guild (2024), for nothing
        Emulator.key(game, -6, -1, -6);
        Emulator.waitFor(() -> offers(game.hud.hudBottom, 2024));
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.hud.panelB != null && game.hud.panelB.state == 202);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> hero.targetId == -1L && game.hud.popup == null && game.hud.panelC != null && !hero.isLeader);
        assertEquals("\u5e2e\u6d3e\u5df2\u89e3\u6563\u3002", text(game.hud.panelC));
        assertEquals(money, hero.endTime);
        Emulator.key(game, -6);
        game.hud.hudTop = null;
    }

    @Test
    public void vbb_guildsInvitationIsAcceptedAndTheHeroJoinsIt() throws Exception {
        PlayerRecord hero = game.worldMap.mapView;
        // with no guild again, the hero applies to the third guild, whose invitation he takes
        serviceMenu(-3, 1012, 0);
        Emulator.waitFor(() -> game.scene.entries != null && game.scene.entries.length == 3 && !game.busy);
        long third = game.scene.entries[2].id;
        Emulator.key(game, -2, -2, -6);
        Emulator.waitFor(() -> game.hud.panelC != null && game.hud.panelC.state == 228);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> hero.targetId == third && game.hud.panelC != null && game.hud.panelC.state == 998);
        assertEquals("\u7384\u6b66\u5e2e", hero.extraText);
        assertEquals("\u4f60\u52a0\u5165\u4e86\u7384\u6b66\u5e2e\u3002", text(game.hud.panelC));
        Emulator.key(game, -7, -7);
        game.hud.hudTop = null;
        // a member leaves on his own row (2025) for the guild fee of its question; the envoy then lists the guild without him
        long money = hero.endTime;
        serviceMenu(-3, 1014, 1);
        Emulator.waitFor(() -> game.scene.friends != null && game.scene.pending != null && !game.busy);
        assertFalse(hero.isLeader);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> offers(game.hud.hudBottom, 2025));
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.hud.panelB != null && game.hud.panelB.state == 203);
        assertTrue(text(game.hud.panelB).endsWith(GameConfig.guildFee + Strings.texts[0]));
        Emulator.key(game, -6);
        Emulator.waitFor(() -> hero.targetId == -1L && game.hud.popup == null && hero.endTime == money - GameConfig.guildFee);
        assertEquals("\u4f60\u9000\u51fa\u4e86\u7384\u6b66\u5e2e\u3002", text(game.hud.panelC));
        Emulator.key(game, -6);
        game.hud.hudTop = null;
        serviceMenu(-3, 1012, 0);
        Emulator.waitFor(() -> game.scene.entries != null && game.scene.entries.length == 3 && !game.busy);
        assertEquals(5, game.scene.entries[2].memberCount);
        Emulator.key(game, -7, -7);
        game.hud.hudTop = null;
    }

    @Test
    public void vc_listingsAreShownAndFoundByTheirNumber() throws Exception {
        walk(-1, 2);
        walk(-4, 2);
        // the agent at (4, 1): his third entry lists the listings, F1 opens one's page
        serviceMenu(-1, 1043, 2);
        Emulator.waitFor(() -> game.scene.groups != null && !game.busy);
        // the house bought in ba_ is listed last, under the title it was put up for transfer with in bb_
        assertEquals(3, game.scene.groups.length);
        assertEquals("\u5c71\u811a\u77f3\u5c4b\u8f6c\u8ba9", game.scene.groups[2].name);
        assertEquals("\u57ce\u4e1c\u5c0f\u9662", game.scene.groups[0].name);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.hud.popup.state == 165);
        Emulator.key(game, -7, -7);
        Emulator.waitFor(() -> game.hud.popup == null && game.scene.groups == null);
        Emulator.key(game, -7);
        game.hud.hudTop = null;
        // his second entry finds one by its number, and tells of a number no listing has
        serviceMenu(-1, 1042, 1);
        Emulator.waitFor(() -> game.hud.popup != null && game.hud.popup.state == 185);
        Emulator.key(game, '9', '9', '9', -6);
        Emulator.waitFor(() -> game.hud.panelC != null && "\u6ca1\u6709\u8fd9\u6837\u7684\u6302\u724c\u3002".equals(text(game.hud.panelC)) && !game.busy);
        Emulator.key(game, -6, '#', '#', '#', '1', '0', '0', '2', -6);
        Emulator.waitFor(() -> game.hud.popup != null && game.hud.popup.state == 160 && game.scene.groups != null && !game.busy);
        assertEquals(1, game.scene.groups.length);
        assertEquals(1002L, game.scene.groups[0].recordId);
        Emulator.key(game, -7);
        Emulator.waitFor(() -> game.hud.popup == null);
        Emulator.key(game, -7);
        game.hud.hudTop = null;
        walk(-3, 2);
        walk(-2, 2);
    }

    @Test
    public void w_rosterListsTheFriendsAndTakesOneOff() throws Exception {
        // 0 opens the main menu at tab 9; the tab before it is the roster of friends
        Emulator.key(game, '0');
        Emulator.waitFor(() -> game.hud.menu != null);
        Emulator.key(game, -3);
        assertEquals(8, game.hud.menu.state.kind);
        assertEquals(1, game.scene.rosterOnlineCount);
        assertEquals("\u963f\u798f", game.scene.roster[0].name);
        // its row's last entry takes the friend off; leaving the menu tells the server
        Emulator.key(game, -6);
        Emulator.waitFor(() -> offers(game.hud.hudBottom, 2013));
        Emulator.key(game, -2, -2, -2, -6);
        assertEquals(0, game.scene.rosterOnlineCount);
        Emulator.key(game, -7);
        Emulator.waitFor(() -> game.hud.menu == null && game.scene.roster[0] == null);
    }

    @Test
    public void wa_playerWhoIsNoFriendAsksToBeOneAndIsListed() throws Exception {
        PlayerRecord hero = game.worldMap.mapView;
        walk(-4, 3);
        assertEquals(5, hero.cellX);
        // taken off the roster in w_, the other player answers a whisper with a friend invitation
        playerMenu(0);
        Emulator.waitFor(() -> MNGMIDlet.getDisplay().getCurrent() instanceof TextInputScreen);
        TextInputScreen box = (TextInputScreen) MNGMIDlet.getDisplay().getCurrent();
        box.setString("\u4f60\u597d");
        box.commandAction((javax.microedition.lcdui.Command) field(box, "okCommand"), box);
        Emulator.waitFor(() -> game.hud.panelC != null && game.hud.panelC.state == 222);
        // no to the dialog: the invitation still waits first on the message list, whose accept entry takes it
        Emulator.key(game, -7, '0');
        Emulator.waitFor(() -> game.hud.menu != null && ((ItemInfo) game.scene.activeList.get(0)).kind == 3);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> offers(game.hud.hudBottom, 2004));
        Emulator.key(game, -2, -6);
        Emulator.waitFor(() -> game.scene.rosterOnlineCount == 1 && game.scene.roster[0].time == 950000L);
        Emulator.waitFor(() -> game.hud.panelC != null && "\u963f\u798f\u6210\u4e3a\u4e86\u4f60\u7684\u597d\u53cb\u3002".equals(text(game.hud.panelC)));
        Emulator.key(game, -6, -7);
        Emulator.waitFor(() -> game.hud.menu == null);
        game.hud.hudTop = null;
        walk(-3, 3);
    }

    @Test
    public void x_donationGoesToTheCountrysFunds() throws Exception {
        PlayerRecord hero = game.worldMap.mapView;
        walk(-1, 2);
        walk(-4, 1);
        // the official at (3, 1) takes donations: less than 100 is refused by the client
        serviceMenu(-1, 1016, 0);
        Emulator.waitFor(() -> game.hud.popup != null && game.hud.popup.state == 170);
        // the field starts at 100; '#' takes a digit back
        Emulator.key(game, '#', '#', '#', '5', '0', -6);
        Emulator.waitFor(() -> game.hud.panelB != null && Strings.texts[201].equals(text(game.hud.panelB)));
        Emulator.key(game, -7, '0', -6);
        Emulator.waitFor(() -> game.hud.panelB != null && game.hud.panelB.state == 211);
        Emulator.key(game, -6);
        // 500 of the 800 the server holds after the bank, the fee, the reset and the guild's dissolving, to the 900 aa_ left
        Emulator.waitFor(() -> game.playerState.points == 1400 && !game.busy);
        assertEquals(300, hero.endTime);
        Emulator.key(game, -7, -7);
        Emulator.waitFor(() -> game.hud.popup == null);
        game.hud.hudTop = null;
    }

    @Test
    public void y_storageTakesADepositedStackAndGivesItBack() throws Exception {
        // the storekeeper at (6, 5), below (6, 4): his second entry shows the bag to deposit from, in pages of 15 of its used slots
        int used = game.objectList.pageCount;
        long money = game.worldMap.mapView.endTime;
        walk(-3, 1);
        walk(-2, 2);
        walk(-4, 4);
        serviceMenu(-2, 1004, 1);
        Emulator.waitFor(() -> game.hud.popup != null && game.hud.popup.state == 3);
        assertEquals(1, game.objectList.page);
        assertEquals(used, game.objectList.pageCount);
        // the first cell holds the two dice tokens left; a stack asks how many, all of it by default
        Emulator.key(game, -6);
        Emulator.waitFor(() -> offers(game.hud.hudBottom, 3007));
        Emulator.key(game, -2, -6);
        Emulator.waitFor(() -> game.hud.panelB != null && game.hud.panelB.state == 299);
        assertEquals(2, game.objectList.extra);
        // cancelled, the question gives the stack's menu back, which asks it again
        Emulator.key(game, -7);
        Emulator.waitFor(() -> game.hud.panelB == null && game.hud.hudBottom != null && game.hud.hudBottom.visible);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.hud.panelB != null && game.hud.panelB.state == 299);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.objectList.findIndexByType(30005) < 0 && !game.busy);
        Emulator.waitFor(() -> game.hud.panelB != null && text(game.hud.panelB).endsWith("\uff1a2"));
        // each deposit pays the page's fee; the charm, one, goes at once and leaves the bag
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.hud.panelB == null && game.worldMap.mapView.endTime == money - GameConfig.storeFee);
        for (int i = game.objectList.findIndexByType(30022); i > 0; i--) {
            Emulator.key(game, -4);
        }
        Emulator.key(game, -6);
        Emulator.waitFor(() -> offers(game.hud.hudBottom, 3007));
        Emulator.key(game, -2, -6);
        Emulator.waitFor(() -> game.objectList.findIndexByType(30022) < 0 && game.worldMap.mapView.endTime == money - 2 * GameConfig.storeFee);
        Emulator.key(game, -7, -7, -7);
        game.hud.hudTop = null;
        // the sealed sword can't be unsealed with the charm in storage
        bagItemMenu(40003);
        Emulator.waitFor(() -> offers(game.hud.hudBottom, 3024));
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.hud.panelB != null && !game.busy && "\u7f3a\u5c11\u89e3\u5c01\u7528\u7684\u7269\u54c1\u3002".equals(text(game.hud.panelB)));
        assertTrue(item(40003).selected);
        Emulator.key(game, -6, -7, -7);
        Emulator.waitFor(() -> game.hud.menu == null);
        // his third entry lists the storage, drawn with the stored stacks' names; taking a stack out brings it back to the bag
        serviceMenu(-2, 1005, 2);
        Emulator.waitFor(() -> game.objectList.reserve != null && !game.busy);
        String[] stored = {game.objectList.reserve[0].itemName, game.objectList.reserve[1].itemName};
        assertTrue(drawn(game.hud.popup).contains(stored[0]));
        Emulator.key(game, -4);
        assertTrue(drawn(game.hud.popup).contains(stored[1]));
        Emulator.key(game, -6);
        Emulator.waitFor(() -> offers(game.hud.hudBottom, 3008));
        Emulator.key(game, -2, -6);
        Emulator.waitFor(() -> game.objectList.findIndexByType(30022) >= 0 && !game.busy);
        Emulator.key(game, -6, -3, -6);
        Emulator.waitFor(() -> offers(game.hud.hudBottom, 3008));
        Emulator.key(game, -2, -6);
        Emulator.waitFor(() -> game.hud.panelB != null && game.hud.panelB.state == 299);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.objectList.findIndexByType(30005) >= 0 && game.objectList.reserve[0] == null && !game.busy);
        assertEquals(2, item(30005).value);
        Emulator.key(game, -7, -7, -7);
        game.hud.hudTop = null;
    }

    /** The strings that a screen draws, painted on an image. */
    static String drawn(GameScreen screen) {
        org.microemu.device.j2se.J2SEMutableImage image = new org.microemu.device.j2se.J2SEMutableImage(game.screenWidth, game.screenHeight);
        java.awt.Graphics2D g = (java.awt.Graphics2D) image.getImage().getGraphics();
        g.setClip(0, 0, game.screenWidth, game.screenHeight);
        StringBuilder b = new StringBuilder();
        screen.paint(new org.microemu.device.j2se.J2SEDisplayGraphics(g, image) {
            @Override
            public void drawString(String s, int x, int y, int anchor) {
                b.append(s).append('\n');
                super.drawString(s, x, y, anchor);
            }
        });
        return b.toString();
    }

    @Test
    public void ya_warpEndsTheSessionAndReturnsToTheMap() throws Exception {
        PlayerRecord hero = game.worldMap.mapView;
        walk(-4, 1);
        walk(-1, 3);
        // the warden at (6, 1), from (7, 1) past the smith: yes ends the session, and the map comes back with the hero at its start
        talk(-3);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.screenState == 5);
        assertEquals("\u4f20\u9001", game.lastTitle);
        Emulator.waitFor(() -> game.screenState == 4 && hero.cellX == 2 && hero.cellY == 2);
        Emulator.waitFor(() -> count(NpcSprite2.class) == 20);
    }

    @Test
    public void yb_bagItemIsWornTakenOffAndDiscarded() throws Exception {
        // the main menu opens on tab 3; the bag is tab 6, where F1 on the sword opens its menu
        ClientItem sword = item(40001);
        bagItemMenu(40001);
        Emulator.waitFor(() -> offers(game.hud.hudBottom, 3003) && offers(game.hud.hudBottom, 3012));
        Emulator.key(game, -6);
        Emulator.waitFor(() -> sword.equipped && game.hud.panelB != null && "\u88c5\u5907\u4e86\u94c1\u5251\u3002".equals(text(game.hud.panelB)));
        // worn, its menu takes it off instead
        Emulator.key(game, -6, -6);
        Emulator.waitFor(() -> offers(game.hud.hudBottom, 3004) && !offers(game.hud.hudBottom, 3003));
        Emulator.key(game, -6);
        Emulator.waitFor(() -> !sword.equipped && game.hud.panelB != null && "\u5378\u4e0b\u4e86\u94c1\u5251\u3002".equals(text(game.hud.panelB)));
        // enhanced (its second entry, then its question): its name ends in +1
        Emulator.key(game, -6, -6);
        Emulator.waitFor(() -> offers(game.hud.hudBottom, 3015));
        Emulator.key(game, -2, -6);
        Emulator.waitFor(() -> game.hud.panelB != null && Strings.texts[220].equals(text(game.hud.panelB)));
        Emulator.key(game, -6);
        Emulator.waitFor(() -> "\u94c1\u5251+1".equals(item(40001).itemName) && game.hud.panelB != null
                && "\u5f3a\u5316\u6210\u529f\uff1a\u94c1\u5251+1\u3002".equals(text(game.hud.panelB)));
        // identified (its third entry): its worth is told, and the entry goes
        Emulator.key(game, -6, -6);
        Emulator.waitFor(() -> offers(game.hud.hudBottom, 3020));
        Emulator.key(game, -2, -2, -6);
        Emulator.waitFor(() -> !game.busy && game.hud.panelB != null
                && "\u9274\u5b9a\u5b8c\u6210\uff1a\u94c1\u5251+1\u4ef7\u503c80\u91d1\u3002".equals(text(game.hud.panelB)));
        // discarded: how many, then the confirmation; none is left
        Emulator.key(game, -6, -6);
        Emulator.waitFor(() -> offers(game.hud.hudBottom, 3012) && !offers(game.hud.hudBottom, 3020));
        Emulator.key(game, -2, -2, -2, -6);
        Emulator.waitFor(() -> game.hud.panelB != null && game.hud.panelB.state == 299);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.hud.panelC != null && game.hud.panelC.state == 301);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.objectList.findIndexByType(40001) < 0 && game.hud.panelB != null
                && text(game.hud.panelB).startsWith("\u4e22\u5f03\u540e\u5269\u4f59"));
        Emulator.key(game, -6, -7);
        Emulator.waitFor(() -> game.hud.menu == null);
    }

    @Test
    public void yba_bagStackIsPutUpForAuctionForItsFee() throws Exception {
        // one of the chips (their menu's third entry), at 50, for the fee of one; the others stay in the bag
        long money = game.worldMap.mapView.endTime;
        bagItemMenu(30018);
        Emulator.waitFor(() -> offers(game.hud.hudBottom, 3017) && offers(game.hud.hudBottom, 3014) && offers(game.hud.hudBottom, 3013));
        Emulator.key(game, -2, -2, -6);
        Emulator.waitFor(() -> game.hud.popup != null && game.hud.popup.state == 16);
        Emulator.key(game, -2, '5', '0', -6);
        Emulator.waitFor(() -> game.hud.panelB != null && Strings.texts[218].equals(text(game.hud.panelB)));
        Emulator.key(game, -6);
        Emulator.waitFor(() -> !game.busy && game.objectList.findIndexByType(30018) >= 0 && game.worldMap.mapView.endTime == money - GameConfig.unitPrice
                && game.hud.panelB != null && "\u7b79\u7801\u00d71\u5df2\u9001\u53bb\u62cd\u5356\uff0c\u8d77\u62cd\u4ef750\u91d1\uff0c\u624b\u7eed\u8d3910\u91d1\u3002".equals(text(game.hud.panelB)));
        Emulator.key(game, -6, -7);
        Emulator.waitFor(() -> game.hud.menu == null);
    }

    @Test
    public void yc_zoneCodeIsEnteredFromOneTo99AndRequested() throws Exception {
        walk(-2, 1);
        // the gatekeeper at (1, 3): his second entry takes a zone of the second map (1100 + n)
        serviceMenu(-3, 1029, 1);
        Emulator.waitFor(() -> game.hud.popup != null && game.hud.popup.state == 220);
        // nothing entered is no code: the client says so and sends nothing
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.hud.panelB != null && Strings.texts[166].equals(text(game.hud.panelB)));
        assertTrue(!game.busy);
        Emulator.key(game, -6);
        // zone 2 is one of the stand-in's: granted, and the entry closes
        Emulator.key(game, '2', -6);
        Emulator.waitFor(() -> game.hud.popup == null && game.hud.panelC != null && Strings.texts[202].equals(text(game.hud.panelC)));
        Emulator.key(game, -6);
    }

    @Test
    public void yd_lotteryNumbersArePickedOnceAndListedInTheResults() throws Exception {
        // the lottery seller at (3, 3), on the right: the settings turned his lottery entries on
        serviceMenu(-4, 1045, 2);
        Emulator.waitFor(() -> game.hud.popup != null && game.hud.popup.state == 989 && game.hud.popup.mode == 1);
        // the 500 held buy up to 8 numbers; 6 is picked, and the draw ends the screen's picking
        assertEquals(8, game.hud.popup.tabIndex);
        Emulator.key(game, '6');
        Emulator.waitFor(() -> game.hud.popup.mode == 2 && text(game.hud.popup).startsWith("\u90096\u4e2a"));
        Emulator.key(game, '8');
        Emulator.key(game, -7);
        Emulator.waitFor(() -> game.hud.popup == null && !game.busy);
        // the results list that one draw alone
        game.hud.hudTop = null;
        serviceMenu(-4, 1046, 3);
        Emulator.waitFor(() -> game.hud.popup != null && game.hud.popup.state == 990 && game.hud.popup.lines != null && !game.busy);
        String results = text(game.hud.popup);
        assertTrue(results.startsWith("\u90096\u4e2a"));
        assertEquals(results.indexOf("\u5f00\u51fa"), results.lastIndexOf("\u5f00\u51fa"));
        Emulator.key(game, -7);
        Emulator.waitFor(() -> game.hud.popup == null);
        game.hud.hudTop = null;
    }

    @Test
    public void yda_lotterySellersExchangeTakesWhatItShowsForItsItem() throws Exception {
        // his first entry: an archery token and two slot tokens (the two the hero still holds) for a charm
        ClientItem archery = item(30004), slot = item(30003);
        int arrows = archery.value;
        assertEquals(2, slot.value);
        serviceMenu(-4, 1036, 0);
        Emulator.waitFor(() -> game.hud.popup != null && game.hud.popup.state == 10 && game.objectList.chosen != null && !game.busy);
        assertEquals(2, game.objectList.choices.length);
        assertEquals(2, game.objectList.choices[1].value);
        assertEquals("\u5e78\u8fd0\u7b26", game.objectList.chosen.itemName);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.objectList.findIndexByType(30025) >= 0 && !game.busy);
        assertEquals(arrows - 1, archery.value);
        assertTrue(game.objectList.findIndexByType(30003) < 0);
        assertEquals("\u6362\u5f97\u4e86\u5e78\u8fd0\u7b26\u3002", text(game.hud.panelB));
        // without the slot tokens it is refused
        Emulator.key(game, -6, -6);
        Emulator.waitFor(() -> !game.busy && "\u5151\u6362\u6240\u9700\u7684\u7269\u54c1\u4e0d\u591f\u3002".equals(text(game.hud.panelB)));
        assertEquals(arrows - 1, archery.value);
        Emulator.key(game, -6, -7);
        Emulator.waitFor(() -> game.hud.popup == null);
        game.hud.hudTop = null;
    }

    /** Opens the main menu's bag (tab 6) and the menu of the item of that type. */
    static void bagItemMenu(int type) throws Exception {
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.hud.menu != null);
        Emulator.key(game, -4, -4, -4, -2, -2);
        for (int i = game.objectList.findIndexByType(type); i > 0; i--) {
            Emulator.key(game, -4);
        }
        Emulator.key(game, -6);
    }

    @Test
    public void ye_bagStackIsDescribedAndSoldForItsPrice() throws Exception {
        // the two dice tokens, in the bag on tab 6: described, then one sold at its price of 5
        ClientItem tokens = item(30005);
        long money = game.worldMap.mapView.endTime;
        bagItemMenu(30005);
        Emulator.waitFor(() -> offers(game.hud.hudBottom, 3017) && offers(game.hud.hudBottom, 3014));
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.hud.panelB != null && game.hud.panelB.state == 17 && !game.busy);
        assertEquals("\u9ab0\u5b50\u4ee4\u6570\u91cf\uff1a2\u552e\u4ef7\uff1a\u6bcf\u4e2a5\u91d1", text(game.hud.panelB));
        Emulator.key(game, -6);
        // selling: how many, from 1 to the whole stack (right takes one off, left adds one), then the confirmation
        Emulator.key(game, -6, -2, -6);
        Emulator.waitFor(() -> game.hud.panelB != null && game.hud.panelB.state == 299);
        Emulator.key(game, -3);
        assertEquals(2, game.objectList.extra);
        Emulator.key(game, -4, -4);
        assertEquals(1, game.objectList.extra);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.hud.panelC != null && game.hud.panelC.state == 303);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> tokens.value == 1 && game.worldMap.mapView.endTime == money + 5 && game.hud.panelB != null
                && "\u5356\u51fa\u9ab0\u5b50\u4ee4\uff0c\u5f97\u5230\u91d1\u94b1\uff1a5".equals(text(game.hud.panelB)));
        Emulator.key(game, -6, -7);
        Emulator.waitFor(() -> game.hud.menu == null);
    }

    @Test
    public void yf_bagChangesAndSalesAreListedForADateRange() throws Exception {
        // main menu tab 1: its third row asks for the bag's changes, its fourth for the sales, from today to today
        String today = java.time.LocalDate.now() + " ";
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.hud.menu != null);
        Emulator.key(game, -3, -3, -2, -2, -2, -6);
        Emulator.waitFor(() -> game.hud.popup != null && game.hud.popup.state == 504);
        // the range's end day (its sixth field) is not lowered below the start day
        Emulator.key(game, -4, -4, -4, -4, -4, -2);
        assertEquals(5, game.hud.popup.subIndex);
        assertEquals(game.hud.popup.values[2], game.hud.popup.values[5]);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.hud.popup.state == 502 && game.hud.popup.items != null && !game.busy);
        StringIntPair[] changes = game.hud.popup.items;
        // the deed the house took and the papers of its licence and its transfer, then the dice tokens: one used for a round, the one sold last
        assertEquals(today + "\u623f\u5951", changes[0].text);
        assertEquals(-1, changes[0].number);
        assertEquals(today + "\u9ab0\u5b50\u4ee4", changes[3].text);
        assertEquals(today + "\u9ab0\u5b50\u4ee4", changes[changes.length - 1].text);
        assertEquals(-1, changes[changes.length - 1].number);
        Emulator.key(game, -7, -2, -6);
        Emulator.waitFor(() -> game.hud.popup != null && game.hud.popup.state == 504);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.hud.popup.state == 503 && game.hud.popup.items != null && !game.busy);
        assertEquals(1, game.hud.popup.items.length);
        assertEquals(changes[changes.length - 1].text, game.hud.popup.items[0].text);
        Emulator.key(game, -7, -7);
        Emulator.waitFor(() -> game.hud.menu == null);
    }

    @Test
    public void yfm_marketRowListsItsOffersAndOneIsBoughtWhole() throws Exception {
        PlayerRecord hero = game.worldMap.mapView;
        // the merchant at (5, 6), seen from (6, 6): his third entry shows the rows of his category
        walk(-2, 1);
        walk(-4, 5);
        walk(-2, 2);
        walk(-3, 1);
        serviceMenu(-3, 1003, 2);
        Emulator.waitFor(() -> game.hud.popup != null && game.hud.popup.state == 2);
        // the first row lists its offers at once: two dice tokens at 50 each
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.hud.popup.state == 5 && game.objectList.offers != null && !game.busy);
        assertEquals(30005, game.objectList.offers[0].itemType);
        int held = game.objectList.findIndexByType(30005) < 0 ? 0 : item(30005).value;
        long money = hero.endTime;
        Emulator.key(game, -6);
        Emulator.waitFor(() -> offers(game.hud.hudBottom, 3009));
        Emulator.key(game, -2, -6);
        Emulator.waitFor(() -> game.objectList.offers[0] == null && hero.endTime == money - 100 && !game.busy);
        assertEquals(held + 2, item(30005).value);
        Emulator.key(game, -6, -7);
    }

    @Test
    public void yfn_marketSearchKeepsToThePriceAndToTheMoneyHeld() throws Exception {
        PlayerRecord hero = game.worldMap.mapView;
        Emulator.waitFor(() -> game.hud.popup != null && game.hud.popup.state == 2);
        // the second row asks for a price first; none is refused by the client
        Emulator.key(game, -2, -6);
        Emulator.waitFor(() -> game.hud.popup.state == 14);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.hud.panelB != null && Strings.texts[267].equals(text(game.hud.panelB)));
        Emulator.key(game, -6);
        // the arrow tokens cost 400: at 300 nothing is found
        Emulator.key(game, '3', '0', '0', -6);
        Emulator.waitFor(() -> game.hud.panelB != null && "\u6ca1\u6709\u8fd9\u6837\u7684\u8d27\u7269\u3002".equals(text(game.hud.panelB)) && !game.busy);
        assertEquals(null, game.objectList.offers);
        Emulator.key(game, -6, -7);
        // at 9000 both are found; the slot token's 5000 is more than the hero holds, and it stays offered
        Emulator.key(game, -2, -6);
        Emulator.waitFor(() -> game.hud.popup.state == 14);
        Emulator.key(game, '9', '0', '0', '0', -6);
        Emulator.waitFor(() -> game.objectList.offers != null && game.objectList.offers[1] != null && !game.busy);
        long money = hero.endTime;
        assertTrue(money < 5000);
        Emulator.key(game, -4, -6);
        Emulator.waitFor(() -> offers(game.hud.hudBottom, 3009));
        Emulator.key(game, -2, -6);
        Emulator.waitFor(() -> game.hud.panelB != null && "\u91d1\u94b1\u4e0d\u8db3\u3002".equals(text(game.hud.panelB)) && !game.busy);
        assertEquals(money, hero.endTime);
        assertEquals(30003, game.objectList.offers[1].itemType);
        Emulator.key(game, -6, -7, -7);
        game.hud.hudTop = null;
    }

    @Test
    public void yfnb_marketPagesGoOnToTheLastPageAndBack() throws Exception {
        // the last row's sixteen offers of chips: a first page of fifteen, of two
        serviceMenu(-3, 1003, 2);
        Emulator.waitFor(() -> game.hud.popup != null && game.hud.popup.state == 2);
        Emulator.key(game, -2, -2, -6);
        Emulator.waitFor(() -> game.hud.popup.state == 5 && game.objectList.offers != null && !game.busy);
        GameScreen market = game.hud.popup;
        assertEquals(2, game.objectList.page);
        assertEquals(30018, game.objectList.offers[14].itemType);
        // down past the last row asks for the second page, which holds the sixteenth
        Emulator.key(game, -2, -2, -2, -2);
        Emulator.waitFor(() -> market.page == 2 && game.objectList.offers != null && !game.busy);
        assertEquals("\u7b79\u7801^\u6570\u91cf\uff1a10^\u4ef7\u683c\uff1a\u6bcf\u4e2a25\u91d1", game.objectList.offers[0].description);
        assertEquals(null, game.objectList.offers[1]);
        // there is no third; up from the first row goes back to the first
        Emulator.key(game, -2, -2, -2, -2);
        assertEquals(2, market.page);
        Emulator.key(game, -1, -1, -1, -1);
        Emulator.waitFor(() -> market.page == 1 && game.objectList.offers != null && game.objectList.offers[14] != null && !game.busy);
        // the second row's page box: a page past the last is refused, the first is shown again
        Emulator.key(game, -7);
        Emulator.waitFor(() -> game.hud.popup.state == 2);
        Emulator.key(game, -2, -6);
        Emulator.waitFor(() -> game.hud.popup.state == 14);
        Emulator.key(game, '9', '0', '0', '0', -6);
        Emulator.waitFor(() -> game.hud.popup.state == 5 && game.objectList.offers != null && !game.busy);
        Emulator.key(game, '*', '2', -6);
        Emulator.waitFor(() -> game.hud.panelB != null && Strings.texts[276].equals(text(game.hud.panelB)));
        game.objectList.offers = null;
        Emulator.key(game, -6, '#', '1', -6);
        Emulator.waitFor(() -> game.objectList.offers != null && game.objectList.offers[1] != null && !game.busy);
        Emulator.key(game, -7, -7);
        game.hud.hudTop = null;
    }

    @Test
    public void yfo_stackOfferedOnTheMarketLeavesTheBagUntilTakenBack() throws Exception {
        // the merchant's second entry shows the hero's offers above the bag
        serviceMenu(-3, 1002, 1);
        Emulator.waitFor(() -> game.hud.popup != null && game.hud.popup.state == 4 && game.objectList.queue != null);
        int held = item(30005).value;
        for (int i = game.objectList.findIndexByType(30005); i > 0; i--) {
            Emulator.key(game, -4);
        }
        Emulator.key(game, -6);
        Emulator.waitFor(() -> offers(game.hud.hudBottom, 3010));
        Emulator.key(game, -2, -6);
        Emulator.waitFor(() -> game.hud.popup.state == 15);
        // no price is refused, and so is no count (right takes one off the one it starts at)
        Emulator.key(game, -2, -6);
        Emulator.waitFor(() -> game.hud.panelB != null && Strings.texts[267].equals(text(game.hud.panelB)));
        Emulator.key(game, -6, '3', '0', -1, -4, -6);
        Emulator.waitFor(() -> game.hud.panelB != null && Strings.texts[272].equals(text(game.hud.panelB)));
        // one token at 30 leaves the bag for the first of the four boxes
        Emulator.key(game, -6, -3, -6);
        Emulator.waitFor(() -> game.hud.panelB != null && game.hud.panelB.state == 300);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.objectList.queue[0] != null && !game.busy);
        assertEquals(held - 1, item(30005).value);
        assertEquals(30005, game.objectList.queue[0].itemType);
        // taken back from its box, it is in the bag again
        Emulator.key(game, -6, -1, -6);
        Emulator.waitFor(() -> offers(game.hud.hudBottom, 3011));
        Emulator.key(game, -2, -6);
        Emulator.waitFor(() -> game.objectList.queue[0] == null && !game.busy);
        assertEquals(held, item(30005).value);
        Emulator.key(game, -6, -7, -7);
        game.hud.hudTop = null;
        // back past the storekeeper at (6, 5)
        walk(-4, 1);
        walk(-1, 2);
        walk(-3, 5);
        walk(-1, 1);
    }

    @Test
    public void yfp_giftBagsGiveWhatTheyHoldOnce() throws Exception {
        // the gift officer at (6, 3), above (6, 4): his second entry shows the bags
        walk(-2, 1);
        walk(-4, 4);
        serviceMenu(-1, 1006, 1);
        Emulator.waitFor(() -> game.hud.popup != null && game.hud.popup.state == 6);
        // the third bag is empty; the first holds two gifts, the second of which goes to the bag once
        Emulator.key(game, -2, -2, -6);
        Emulator.waitFor(() -> game.hud.panelB != null && "\u793c\u5305\u662f\u7a7a\u7684\u3002".equals(text(game.hud.panelB)) && !game.busy);
        Emulator.key(game, -6, -1, -1, -6);
        Emulator.waitFor(() -> game.hud.popup.state == 7 && game.objectList.extras != null && !game.busy);
        assertEquals(50002, game.objectList.extras[1].itemType);
        Emulator.key(game, -4, -6);
        Emulator.waitFor(() -> offers(game.hud.hudBottom, 3018));
        Emulator.key(game, -2, -6);
        Emulator.waitFor(() -> game.objectList.findIndexByType(50002) >= 0 && game.hud.panelB != null && !game.busy);
        assertEquals(6, item(50002).itemLevel);
        // asked for again, it is no longer in its bag
        Emulator.key(game, -6, -6);
        Emulator.waitFor(() -> offers(game.hud.hudBottom, 3018));
        Emulator.key(game, -2, -6);
        Emulator.waitFor(() -> game.hud.panelB != null && "\u7269\u54c1\u6570\u91cf\u4e0d\u8db3\u3002".equals(text(game.hud.panelB)) && !game.busy);
        Emulator.key(game, -6, -7, -7, -7);
        game.hud.hudTop = null;
        walk(-3, 4);
        walk(-1, 1);
    }

    @Test
    public void yfpa_giftIsThrownAwayByItsType() throws Exception {
        // the gift taken out of its bag (tab 6): thrown away after its confirmation, it leaves the bag
        bagItemMenu(50002);
        Emulator.waitFor(() -> offers(game.hud.hudBottom, 3019));
        Emulator.key(game, -2, -6);
        Emulator.waitFor(() -> game.hud.panelB != null && game.hud.panelB.state == 305);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.objectList.findIndexByType(50002) < 0 && game.hud.panelB != null && !game.busy
                && "\u4e22\u5f03\u4e86\u7ecf\u9a8c\u5238\u3002".equals(text(game.hud.panelB)));
        Emulator.key(game, -6, -7);
        Emulator.waitFor(() -> game.hud.menu == null);
    }

    @Test
    public void yfq_moneyBagIsUsedUpForItsWorth() throws Exception {
        // the two money bags (tab 6): each used opens to its worth of 100, and the last one leaves the bag
        ClientItem bags = item(30021);
        long money = game.worldMap.mapView.endTime;
        for (int left = 1; left >= 0; left--) {
            bagItemMenu(30021);
            Emulator.waitFor(() -> offers(game.hud.hudBottom, 3016));
            Emulator.key(game, -6);
            long worth = money + 100 * (2 - left);
            Emulator.waitFor(() -> game.worldMap.mapView.endTime == worth && game.hud.panelB != null && !game.busy
                    && "\u6253\u5f00\u4e86\u94b1\u888b\uff0c\u5f97\u5230\u91d1\u94b1\uff1a100".equals(text(game.hud.panelB)));
            if (left > 0) {
                assertEquals(1, bags.value);
            } else {
                assertEquals(-1, game.objectList.findIndexByType(30021));
            }
            Emulator.key(game, -6, -7);
            Emulator.waitFor(() -> game.hud.menu == null);
        }
    }

    @Test
    public void yfr_sealedItemIsUnsealedWithItsCharm() throws Exception {
        // the sealed sword (tab 6) offers only unsealing, describing and selling; unsealed, it uses up the
        // one charm and offers its own actions
        ClientItem sword = item(40003);
        assertTrue(sword.selected);
        bagItemMenu(40003);
        Emulator.waitFor(() -> offers(game.hud.hudBottom, 3024) && !offers(game.hud.hudBottom, 3003));
        Emulator.key(game, -6);
        Emulator.waitFor(() -> !sword.selected && game.objectList.findIndexByType(30022) < 0 && game.hud.panelB != null
                && !game.busy && "\u5c01\u5370\u4e4b\u5251\u5df2\u89e3\u5c01\u3002".equals(text(game.hud.panelB)));
        Emulator.key(game, -6, -6);
        Emulator.waitFor(() -> offers(game.hud.hudBottom, 3003) && !offers(game.hud.hudBottom, 3024));
        // bound (its third entry, then its question): its record's flag is set, and a second bind is refused
        Emulator.key(game, -2, -2, -6);
        Emulator.waitFor(() -> game.hud.panelB != null && Strings.texts[222].equals(text(game.hud.panelB)));
        Emulator.key(game, -6);
        Emulator.waitFor(() -> item(40003).bound && game.hud.panelB != null && "\u5c01\u5370\u4e4b\u5251\u5df2\u7ed1\u5b9a\u3002".equals(text(game.hud.panelB)));
        Emulator.key(game, -6, -6);
        Emulator.waitFor(() -> offers(game.hud.hudBottom, 3023));
        Emulator.key(game, -2, -2, -6, -6);
        Emulator.waitFor(() -> game.hud.panelB != null && "\u5c01\u5370\u4e4b\u5251\u5df2\u7ecf\u7ed1\u5b9a\u4e86\u3002".equals(text(game.hud.panelB)));
        Emulator.key(game, -6, -7);
        Emulator.waitFor(() -> game.hud.menu == null);
    }

    @Test
    public void yfs_skillOnTheQuickBarHurtsTheMonsterInFront() throws Exception {
        // the skill in the bag (tab 6) goes onto the quick bar's first free slot
        ClientItem skill = item(40002);
        PlayerRecord hero = game.worldMap.mapView;
        bagItemMenu(40002);
        Emulator.waitFor(() -> offers(game.hud.hudBottom, 3005));
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.objectList.quickSlots[0] == skill && skill.visible);
        Emulator.key(game, -7);
        Emulator.waitFor(() -> game.hud.menu == null);
        // at the wolf (8, 3): 5 on slot 0 casts it for its mana
        walk(-2, 4 - hero.cellY);
        walk(-4, 5);
        walk(-1, 1);
        hold(-4);
        NpcSprite wolf = (NpcSprite) game.worldMap.spriteAt(8, 3);
        short mana = hero.round;
        cast();
        Emulator.waitFor(() -> wolf.hp == 40 - 25 && game.scene.delays[0] > 0);
        assertEquals(mana - 10, hero.round);
    }

    /** 1 moves the quick bar's selection back to slot 0, where 5 casts the skill. */
    static void cast() throws Exception {
        while (game.objectList.selectedRow > 0) {
            Emulator.key(game, '1');
        }
        Emulator.key(game, '5');
    }

    @Test
    public void yft_skillWaitsForItsCooldownAndItsMana() throws Exception {
        PlayerRecord hero = game.worldMap.mapView;
        NpcSprite wolf = (NpcSprite) game.worldMap.spriteAt(8, 3);
        short mana = hero.round;
        // still cooling down: nothing is cast
        cast();
        Thread.sleep(500);
        assertTrue(game.scene.delays[0] > 0 && hero.round == mana && wolf.hp == 15);
        // cooled down, but short of its mana: nothing is cast
        Emulator.waitFor(() -> game.scene.delays[0] == 0);
        hero.round = 9;
        cast();
        Thread.sleep(500);
        assertTrue(game.scene.delays[0] == 0 && hero.round == 9 && wolf.hp == 15);
        hero.round = mana;
        walk(-2, 1);
        walk(-3, 5);
    }

    @Test
    public void yftb_skillsTabListsTheQuickBarsSkillAndDescribesIt() throws Exception {
        // tab 5, two to the right of the first: the skill put on the quick bar in yfs_, two to a row
        ClientItem skill = item(40002);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.hud.menu != null);
        Emulator.key(game, -4, -4);
        assertEquals(5, game.hud.menu.state.kind);
        Emulator.key(game, -2, -6);
        Emulator.waitFor(() -> offers(game.hud.hudBottom, 3017) && offers(game.hud.hudBottom, 3003));
        assertTrue(InventoryManager.sharedItem == skill);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.hud.panelB != null && game.hud.panelB.state == 17 && !game.busy);
        assertEquals("\u91cd\u51fb\u6570\u91cf\uff1a1\u552e\u4ef7\uff1a\u6bcf\u4e2a0\u91d1", text(game.hud.panelB));
        Emulator.key(game, -6, -7);
        Emulator.waitFor(() -> game.hud.menu == null);
    }

    @Test
    public void yfu_petIsCarriedBesideTheHeroAndPutAway() throws Exception {
        // the dog (tab 6): carried, it goes beside the hero (its picture), and its menu then puts it away;
        // meanwhile the cat is not carried too
        PlayerRecord hero = game.worldMap.mapView;
        for (int carry = 1; carry >= 0; carry--) {
            int entry = carry > 0 ? 3021 : 3022;
            int other = carry > 0 ? 3022 : 3021;
            bagItemMenu(30023);
            Emulator.waitFor(() -> offers(game.hud.hudBottom, entry) && !offers(game.hud.hudBottom, other));
            Emulator.key(game, -6);
            boolean carried = carry > 0;
            Emulator.waitFor(() -> hero.hasItem == carried && (hero.itemImage != null) == carried);
            // the hero's record page draws the carried pet's gauge beneath it
            assertTrue(!carried || hero.itemFrames == 80);
            Emulator.key(game, -7);
            Emulator.waitFor(() -> game.hud.menu == null);
            if (carried) {
                bagItemMenu(30024);
                Emulator.waitFor(() -> offers(game.hud.hudBottom, 3021));
                Emulator.key(game, -6);
                Emulator.waitFor(() -> game.hud.panelB != null && "\u4f60\u5df2\u643a\u5e26\u7269\u54c1\u3002".equals(text(game.hud.panelB)));
                Emulator.key(game, -6, -6);
                Emulator.waitFor(() -> offers(game.hud.hudBottom, 3021) && !offers(game.hud.hudBottom, 3022));
                Emulator.key(game, -7, -7);
                Emulator.waitFor(() -> game.hud.menu == null);
            }
        }
    }

    @Test
    public void yg_monsterInFrontIsAttackedUntilItIsDefeated() throws Exception {
        PlayerRecord hero = game.worldMap.mapView;
        walk(-2, 4 - hero.cellY);
        walk(-4, 5);
        walk(-1, 1);
        assertEquals(7, hero.cellX);
        assertEquals(3, hero.cellY);
        // the wolf at (8, 3), on the right: each attack takes the hero's strength off its hp
        Emulator.waitFor(() -> count(NpcSprite.class) == 1);
        NpcSprite wolf = null;
        for (SpriteActor s : game.worldMap.sprites) {
            wolf = s instanceof NpcSprite ? (NpcSprite) s : wolf;
        }
        NpcSprite target = wolf;
        int hp = target.hp;
        long money = hero.endTime;
        hold(-4);
        // 5 on the first, empty quick slot brings the selection back to the attack slot
        Emulator.key(game, '5');
        assertEquals(3, game.objectList.selectedRow);
        Emulator.key(game, '5');
        Emulator.waitFor(() -> target.hp < hp);
        // the hero goes on attacking by itself until the wolf is defeated: it is gone, and pays ten times its level
        Emulator.waitFor(() -> count(NpcSprite.class) == 0 && hero.endTime == money + 30 && game.hud.panelC != null
                && "\u51fb\u8d25\u4e86\u91ce\u72fc\uff0c\u5f97\u5230\u91d1\u94b1\uff1a30".equals(text(game.hud.panelC)));
        // the last attack's own 15007 is answered after the message: a key before that is dropped
        Emulator.waitFor(() -> !game.busy);
        Emulator.key(game, -6);
        // a player in front is no target out of pvp: 5 starts no attack, so no cooldown
        walk(-2, 1);
        walk(-3, 2);
        hold(-2);
        Emulator.waitFor(() -> offers(game.hud.hudTop, 1101));
        Emulator.key(game, -7, '5');
        Thread.sleep(500);
        assertTrue(!game.autoMoving && game.scene.cooldown == 0 && !game.busy);
    }

    @Test
    public void yh_facilityRisesWithTheMoneyGivenAndTheBankPaysByItsLevel() throws Exception {
        PlayerRecord hero = game.worldMap.mapView;
        walk(-3, 2);
        walk(-2, 2);
        // the banker at (2, 6): his first entry is the level page of his facility, kind 6
        serviceMenu(-3, 1001, 0);
        Emulator.waitFor(() -> game.hud.popup != null && game.hud.popup.state == 105 && !game.busy);
        assertEquals(1, game.playerState.data[6]);
        long money = hero.endTime;
        // the page's 100 made 10000000 is more than held
        Emulator.key(game, '0', '0', '0', '0', '0', -6);
        Emulator.waitFor(() -> game.hud.panelB != null && Strings.texts[204].equals(text(game.hud.panelB)));
        // 100 takes level 1 to 2, and 100 more are half of the 200 that level 2 needs
        Emulator.key(game, -6, '#', '#', '#', '#', '#', -6);
        Emulator.waitFor(() -> game.hud.panelB != null && game.hud.panelB.state == 210);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.playerState.data[6] == 2 && hero.endTime == money - 100 && !game.busy);
        Emulator.key(game, -6, '#', '#', '#', '1', '0', '0', -6);
        Emulator.waitFor(() -> game.hud.panelB != null && game.hud.panelB.state == 210);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.playerState.flags[6] == 50 && hero.endTime == money - 200 && !game.busy);
        // the bank's rate is the second of the speed steps (1, 3, 5, 8, 10 per mille)
        Emulator.key(game, -6);
        back(1008);
        Emulator.key(game, -2, -6);
        Emulator.waitFor(() -> game.hud.popup != null && game.hud.popup.state == 110);
        assertEquals("\u5229\u7387\uff1a3\u2030", game.hud.popup.message);
        back(1008);
        Emulator.key(game, -7);
    }

    @Test
    public void yi_countrysRankingListsItsPlayersAndTakesAnApplication() throws Exception {
        walk(-1, 2);
        walk(-4, 4);
        walk(-2, 1);
        // the envoy at (8, 5): his first entry ranks the hero's country, the hero and the other player
        serviceMenu(-4, 1021, 0);
        Emulator.waitFor(() -> game.hud.popup != null && game.hud.popup.state == 155 && game.scene.stats != null && !game.busy);
        assertEquals(2, game.scene.stats.length);
        assertEquals(6000, game.scene.stats[0].count);
        // the second row's menu applies to him
        Emulator.key(game, -2, -6);
        Emulator.waitFor(() -> offers(game.hud.hudBottom, 2031));
        Emulator.key(game, -2, -6);
        Emulator.waitFor(() -> game.hud.panelC != null && !game.busy
                && "\u5df2\u5411\u963f\u798f\u63d0\u51fa\u7533\u8bf7\u3002".equals(text(game.hud.panelC)));
        // his second entry: the other countries have no one in this world
        Emulator.key(game, -6);
        back(1022);
        Emulator.key(game, -2, -6);
        Emulator.waitFor(() -> game.hud.popup != null && game.hud.popup.state == 155 && game.hud.popup.tabIndex == 1 && !game.busy);
        assertEquals(null, game.scene.stats);
        back(1022);
        Emulator.key(game, -7);
    }

    @Test
    public void yj_redPacketsOfASumAreGivenOnce() throws Exception {
        PlayerRecord hero = game.worldMap.mapView;
        walk(-1, 1);
        walk(-3, 4);
        walk(-2, 2);
        // the registrar at (4, 6): his third entry asks whether to give red packets
        serviceMenu(-4, 1010, 2);
        Emulator.waitFor(() -> game.hud.panelC != null && game.hud.panelC.state == 225 && !game.busy);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.hud.popup != null && game.hud.popup.state == 156);
        long money = hero.endTime;
        // a packet of more than the sum is refused; 20 in packets of 10 are given (the lottery's draw leaves 75 or 175)
        Emulator.key(game, '2', '0', -2, '5', '0', -6);
        Emulator.waitFor(() -> game.hud.panelB != null && Strings.texts[195].equals(text(game.hud.panelB)));
        Emulator.key(game, -6, '#', '#', '1', '0', -6);
        Emulator.waitFor(() -> game.hud.panelB != null && game.hud.panelB.state == 226);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> hero.endTime == money - 20 && game.hud.popup == null && !game.busy && game.hud.panelC != null
                && "\u53d1\u51fa\u4e862\u4e2a\u7ea2\u5305\uff0c\u517120\u91d1\u3002".equals(text(game.hud.panelC)));
        // asked again: none are left
        Emulator.key(game, -6);
        serviceMenu(-4, 1010, 2);
        Emulator.waitFor(() -> game.hud.panelC != null && game.hud.panelC.state == 998 && !game.busy);
        assertEquals(Strings.texts[188], text(game.hud.panelC));
        Emulator.key(game, -6);
        back(1010);
        Emulator.key(game, -7);
    }

    @Test
    public void yk_orderIsTakenWithinTheMoneyHeld() throws Exception {
        PlayerRecord hero = game.worldMap.mapView;
        walk(-1, 2);
        walk(-4, 3);
        // the gift officer at (6, 3): his third entry places an order, a count at a price each
        serviceMenu(-1, 1007, 2);
        Emulator.waitFor(() -> game.hud.popup != null && game.hud.popup.state == 120);
        // an order with no price is refused; 2 at 10 each are ordered for the deposit of 10
        long money = hero.endTime;
        Emulator.key(game, '2', -6);
        Emulator.waitFor(() -> game.hud.panelB != null && Strings.texts[267].equals(text(game.hud.panelB)));
        Emulator.key(game, -6, -2, '1', '0', -6);
        Emulator.waitFor(() -> game.hud.panelB != null && game.hud.panelB.state == 307);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> !game.busy && hero.endTime == money - 10 && game.hud.panelB != null
                && "\u5df2\u8ba2\u8d2d2\u4ef6\uff0c\u5355\u4ef710\u91d1\uff0c\u4ed8\u8ba2\u91d110\u91d1\u3002".equals(text(game.hud.panelB)));
        // 2 at 109999 each come to more than is held
        Emulator.key(game, -6, '9', '9', '9', '9', -6);
        Emulator.waitFor(() -> game.hud.panelB != null && game.hud.panelB.state == 307);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> !game.busy && game.hud.panelB != null && "\u91d1\u94b1\u4e0d\u8db3\u3002".equals(text(game.hud.panelB)));
        Emulator.key(game, -6);
        back(1007);
        Emulator.key(game, -7);
    }

    @Test
    public void yl_aReportIsNumberedAndPassedOn() throws Exception {
        walk(-4, 1);
        walk(-1, 2);
        // the village head at (6, 2): his third entry reports, after a question
        serviceMenu(-3, 1035, 2);
        Emulator.waitFor(() -> game.hud.panelB != null && game.hud.panelB.state == 308);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> !game.busy && game.hud.panelB != null && game.hud.panelB.state == 309
                && "\u7b2c1\u53f7\u4e3e\u62a5\u5df2\u8bb0\u4e0b\uff0c\u8981\u8f6c\u7ed9\u7ba1\u7406\u5458\u5417\uff1f".equals(text(game.hud.panelB)));
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.hud.panelB != null && game.hud.panelB.state == 998
                && "\u7b2c1\u53f7\u4e3e\u62a5\u5df2\u8f6c\u7ed9\u7ba1\u7406\u5458\u3002".equals(text(game.hud.panelB)));
        Emulator.key(game, -6);
        // the next report has the next number
        serviceMenu(-3, 1035, 2);
        Emulator.waitFor(() -> game.hud.panelB != null && game.hud.panelB.state == 308);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.hud.panelB != null && game.hud.panelB.state == 309 && text(game.hud.panelB).startsWith("\u7b2c2"));
        Emulator.key(game, -7);
    }

    @Test
    public void yla_craftingRecipeMakesItsItemOfTheFourItemsItTakes() throws Exception {
        // tab 7, four to the right of the first: its first row's recipe, a money bag of two archery tokens and two chips
        ClientItem archery = item(30004);
        assertEquals(3, archery.value);
        craft();
        assertEquals(1, game.objectList.grid.length);
        assertEquals("\u94b1\u888b", game.objectList.grid[0][4].label);
        Emulator.key(game, -6);
        // the bag tab takes the four, and what is made comes into the bag when the menu closes
        Emulator.waitFor(() -> game.objectList.tray[4] != null && !game.busy);
        assertEquals(6, game.hud.menu.state.kind);
        assertEquals("\u505a\u6210\u4e86\u94b1\u888b\u3002", text(game.hud.panelB));
        // the tray row's last cell holds it: F1 there takes it back to the bag (3002); the button on an empty tray refuses
        Emulator.key(game, -6, -2, -4, -4, -4, -4, -4, -6);
        Emulator.waitFor(() -> game.hud.hudBottom != null);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.objectList.tray[4] == null && game.objectList.findIndexByType(30021) >= 0);
        Emulator.key(game, -3, -6);
        Emulator.waitFor(() -> game.hud.panelB != null && Strings.texts[291].equals(text(game.hud.panelB)));
        Emulator.key(game, -6, -7);
        Emulator.waitFor(() -> game.hud.menu == null);
        assertEquals(1, archery.value);
        // with one archery token, three items go and are refused, then come back
        craft();
        Emulator.key(game, -6);
        Emulator.waitFor(() -> !game.busy && "\u8fd9\u4e9b\u7269\u54c1\u505a\u4e0d\u6210\u4e1c\u897f\u3002".equals(text(game.hud.panelB)));
        Emulator.key(game, -6, -7);
        Emulator.waitFor(() -> game.hud.menu == null && item(30004).value == 1);
    }

    /** Opens the crafting tab's first row. */
    static void craft() throws Exception {
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.hud.menu != null);
        Emulator.key(game, -4, -4, -4, -4);
        assertEquals(7, game.hud.menu.state.kind);
        Emulator.key(game, -2, -6);
        Emulator.waitFor(() -> game.objectList.grid != null && !game.busy);
    }

    @Test
    public void z_leavingTheGameReturnsToTheLaunchersHome() throws Exception {
        // holding the right soft key asks whether to leave
        game.keyPressed(-7);
        Emulator.waitFor(() -> game.hud.panelB != null && game.hud.panelB.state == 227);
        game.keyReleased(-7);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> MNGMIDlet.getDisplay().getCurrent() instanceof GameScreen2);
        assertEquals(4, ((GameScreen2) MNGMIDlet.currentScreen).state);
    }
    @Test
    public void za_enteringAgainListsTheHeroWhoIsDeletedAfterTwoQuestions() throws Exception {
        // from the launcher's home, the game again: the account's hero stands in the list's first place
        Emulator.key((GameScreen2) MNGMIDlet.currentScreen, KeyCodes.KEY_OK);
        Emulator.waitFor(() -> MNGMIDlet.getDisplay().getCurrent() instanceof Game);
        game = (Game) MNGMIDlet.getDisplay().getCurrent();
        Emulator.waitFor(() -> game.screenState == 1);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.screenState == 6 && game.scene.tabs[0] != null);
        assertEquals("[ \u52c7\u8005 ]", game.scene.tabs[0].playerName);
        // deleting asks twice; the list comes back without it
        Emulator.key(game, -7);
        Emulator.waitFor(() -> game.hud.panelC != null && game.hud.panelC.state == 992);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.hud.panelC.state == 993 && Strings.texts[344].equals(text(game.hud.panelC)));
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.scene.tabs[0] == null && game.hud.panelC != null && "\u89d2\u8272\u5df2\u5220\u9664\u3002".equals(text(game.hud.panelC)));
        // an empty place makes a new hero: the name form, whose back returns to the list
        Emulator.key(game, -6, -6);
        Emulator.waitFor(() -> MNGMIDlet.getDisplay().getCurrent() instanceof NameInputForm);
        NameInputForm form = (NameInputForm) MNGMIDlet.getDisplay().getCurrent();
        form.commandAction((javax.microedition.lcdui.Command) field(form, "backCommand"), form);
        Emulator.waitFor(() -> MNGMIDlet.getDisplay().getCurrent() == game && game.screenState == 6);
    }
}
