package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.si.mng.start.MNGMIDlet;

import org.junit.Test;

/** A new hero with the stand-in's tutorial on is taught its steps, to the end. */
public class TutorialTest {

    @Test
    public void newHeroIsTaughtToTheTutorialsEnd() throws Exception {
        Game game = Emulator.startGame("game.tutorial.on=false", "game.tutorial.on=true");
        Emulator.waitFor(() -> game.screenState == 1);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> MNGMIDlet.getDisplay().getCurrent() instanceof NameInputForm);
        NameInputForm form = (NameInputForm) MNGMIDlet.getDisplay().getCurrent();
        ((javax.microedition.lcdui.TextField) GameTest.field(form, "nameField")).setString("\u65b0\u624b");
        form.commandAction((javax.microedition.lcdui.Command) GameTest.field(form, "okCommand"), form);
        Emulator.waitFor(() -> game.screenState == 3 && game.setupStep == -1 && game.pendingData != null && !game.busy);
        for (int step = 0; step < 7; step++) {
            Emulator.key(game, -6);
        }
        Emulator.waitFor(() -> game.setupStep == 6);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.screenState == 4 && game.pendingText != null && game.showingNotice);
        // 0: the welcome is read to its last line (8), then the left soft key goes on
        readToTheEnd(game, () -> game.hud.finished);
        Emulator.key(game, -6);
        goOn(game, 1);
        // 2: each direction is taken once, with the keys the text names: the hero walks round, back to his start, with
        // no NPC in the way to call him; the hints go and the text box says to go on
        Emulator.waitFor(() -> game.cursorX == 2);
        assertEquals(0x1111, game.cursorY);
        for (int key : new int[] {'2', '4', '6', '8'}) {
            Emulator.hold(game, key);
        }
        assertEquals(0, game.cursorY);
        assertEquals(null, game.hud.popup);
        assertEquals(2, game.worldMap.mapView.cellX);
        assertEquals(2, game.worldMap.mapView.cellY);
        for (int step = 2; step <= 5; step++) {
            goOn(game, step);
        }
        // 6: the left soft key is let through and opens the main menu, then the right one once the text has shown
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.hud.menu != null && game.cursorY == 0 && game.counter > 20);
        Emulator.key(game, -7);
        // 7 to 10: 9, 9, 9 and 7, each let through to the game
        for (int key : new int[] {'9', '9', '9', '7'}) {
            int step = game.cursorX;
            Emulator.waitFor(() -> game.counter > 20);
            Emulator.key(game, key);
            Emulator.waitFor(() -> game.cursorX == step + 1);
        }
        // 11: the left soft key closes the menu that 7 opened
        goOn(game, 11);
        assertEquals(null, game.hud.hudTop);
        // 12: read to the end, '*' opens the waypoint list, whose first row (the village head) is
        // the one to choose
        readToTheEnd(game, () -> game.cursorY == 0);
        Emulator.key(game, '*');
        Emulator.waitFor(() -> game.cursorX == 13 && game.hud.popup != null && game.hud.popup.state == 206 && game.hud.finished);
        Emulator.key(game, -6);
        // 14: read to the end; 5 ends the tutorial and the keys are the game's again
        Emulator.waitFor(() -> game.cursorX == 14 && game.counter > 20);
        readToTheEnd(game, () -> game.cursorY == 0);
        Emulator.key(game, '5');
        Emulator.waitFor(() -> !game.showingNotice && game.noticeTexts == null && game.pendingText == null);
    }

    /** Once the step's text has shown, the left soft key goes on to the next step. */
    static void goOn(Game game, int step) throws Exception {
        Emulator.waitFor(() -> game.cursorX == step && game.hud.finished);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.cursorX == step + 1);
    }

    /** 8 scrolls the step's text down until its last line shows. */
    static void readToTheEnd(Game game, Emulator.Condition end) throws Exception {
        for (int line = 0; line < 20 && !end.holds(); line++) {
            Emulator.key(game, -2);
        }
        assertTrue(end.holds());
    }
}
