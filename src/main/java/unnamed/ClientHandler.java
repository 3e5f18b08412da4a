package unnamed;

import com.si.mng.start.MNGMIDlet;

/**
 * The launcher's BaseScreen: turns the platform's callbacks into GameScreen2 screens, and holds
 * the running game module.
 */
public final class ClientHandler extends BaseScreen {

    private final GameScreen2 screen;
    /** The game module, given the socket's game packets while it runs. */
    public GameScreen3 network;

    public ClientHandler(GameScreen2 screen) {
        this.screen = screen;
    }

    /** After the loading cover: fetch the phone's identity, which goes on to the sign-in. */
    public final void onStart() {
        new PinFetcher().startFetch();
    }

    public final void onRefresh() {
    }

    public final void onData(ServerInfo[] servers, Credentials[] credentials) {
    }

    public final void onError(int errorCode, String errorMsg) {
        screen.showPrompt(errorCode, errorMsg);
    }

    public final void onNotice(int noticeCode, String noticeMsg) {
        screen.showPrompt(noticeCode, noticeMsg);
    }

    public final void onPause() {
    }

    public final void onMessage(String msg) {
        screen.showNotice(msg);
    }

    public final void onBack() {
        screen.showHome();
    }

    public final void onProgress(String label, int value) {
        screen.showPage(label, value);
    }

    /** Log out: the screen loop has ended; start again from the loading cover. */
    public final void leaveGame() {
        screen.running = true;
        screen.logoutRequested = false;
        screen.start();
        screen.showLoading();
    }

    public final void resetGame() {
        MNGMIDlet.exitApp();
    }
}
