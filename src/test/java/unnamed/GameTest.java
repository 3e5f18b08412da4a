package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.si.mng.start.MNGMIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.StandInServer;

/**
 * The game's jobs: from the launcher's home menu the server starts the game (71), which loads
 * against the stand-in's game world and is played with keys on its canvas.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

    private static StandInServer server;
    private static Game game;

    @BeforeClass
    public static void start() throws Exception {
        server = Emulator.start();
        GameScreen2 screen = (GameScreen2) MNGMIDlet.currentScreen;
        Emulator.waitFor(() -> screen.cursor[0] == 5);
        Emulator.key(screen, KeyCodes.KEY_SELECT_ALT);
        Emulator.waitFor(() -> screen.state == 2);
        Emulator.key(screen, KeyCodes.KEY_OK);
        Emulator.key(screen, KeyCodes.KEY_OK);
        Emulator.key(screen, KeyCodes.KEY_OK);
        Emulator.waitFor(() -> MNGMIDlet.getDisplay().getCurrent() instanceof Game);
        game = (Game) MNGMIDlet.getDisplay().getCurrent();
    }

    @Test
    public void a_gameLoadsOntoTheMap() throws Exception {
        // the notice before loading, closed with the left soft key
        Emulator.waitFor(() -> game.screenState == 1);
        Emulator.key(game, -6);
        Emulator.waitFor(() -> game.screenState == 4);
        assertEquals(2, game.worldMap.mapView.cellX);
        assertEquals(2, game.worldMap.mapView.cellY);
        // back on the map, the notice of returnToMap; the right soft key closes it
        Emulator.waitFor(() -> game.hud.panelC != null && game.hud.panelC.state == 232);
        Emulator.key(game, -7);
        assertEquals(null, game.hud.panelC);
    }

    /** Holds a key for about one walk step. */
    static void hold(int code) throws Exception {
        game.keyPressed(code);
        Thread.sleep(450);
        game.keyReleased(code);
        Thread.sleep(1200);
    }

    @Test
    public void b_heroWalksTheMapAndStopsAtWalls() throws Exception {
        PlayerRecord hero = game.worldMap.mapView;
        hold(-4);
        assertEquals(3, hero.cellX);
        hold(-1);
        assertEquals(1, hero.cellY);
        // row 0 is wall: the step is refused
        hold(-1);
        assertEquals(1, hero.cellY);
        assertEquals(3, hero.cellX);
    }
}
