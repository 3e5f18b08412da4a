package civilization.midlet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import unnamed.Game;
import unnamed.GameScreen3;

/**
 * The launcher's game plug-in. MNGMIDlet.initGameLogic creates it when the server starts the
 * game; show builds the Game and starts it, and screen (the game's session) takes the packets
 * that GameSocketClient hands on.
 */
public class CivilizationMIDlet extends GameScreen3 {

    private Display display;
    private Game game;

    public void show(Display display) {
        this.display = display;
        game = new Game(this);
        screen = game.setupWorld();
        display.setCurrent(game);
        game.startGame();
    }

    /** The game's forms and menus are shown through here. */
    public void setScreen(Displayable displayable) {
        display.setCurrent(displayable);
    }

    /** The launcher leaves the game: its loop ends at the next frame. */
    public void onHide() {
        if (game != null) {
            game.requestExit();
            game = null;
        }
    }
}
