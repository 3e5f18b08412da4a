/*
 * Runs a full-screen canvas for the start-up and server-selection screens on its own thread, at
 * most one frame per 50 ms. Key callbacks from the UI thread queue type/key pairs. Each frame the
 * game thread drains that queue and dispatches key events by state to an onKey method, then asks
 * ServerMenuView to advance and paint the view for the current state. The show methods change
 * state, reset the renderer's page or selection and set the cursor pair. Clearing running ends the
 * loop, after which the logout or exit flags hand control to the handler.
 */
package unnamed;

import com.si.mng.start.MNGMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen2 extends GameCanvas implements Runnable {

    /**
     * Buffer taken once in the constructor; everything drawn goes here and reaches the screen only
     * at flushGraphics in run.
     */
    public Graphics graphics;
    private ServerMenuView renderer;
    private Thread thread;
    public Font font;
    /**
     * Checked at the top of each frame; release, requestExit and requestLogout clear it, and the
     * loop ends after the frame in progress.
     */
    public boolean running;
    private long lastFrameTime;
    private long frameEnd;
    private long frameDelta;
    /**
     * Target frame length in milliseconds; 50 gives at most 20 frames per second.
     */
    private long frameInterval;
    /**
     * Alternating Integers, event type then key code, with 0 for press and 1 for release; shared
     * by the UI thread and the game thread and guarded by locking on itself.
     */
    private Vector eventQueue;
    /**
     * Type of the pair being handled; processEvents may rewrite it to 1 or 2 before dispatch.
     */
    private int eventType;
    private int eventKey;
    /**
     * Counts frames since the last key press: run raises it by one up to maxFrameBudget, then
     * drops it to 8 (10 * 4 / 5), and any press resets it to 0.
     */
    private int frameBudget;
    private int maxFrameBudget;
    /**
     * Pair set by setCursor, stored swapped when the left soft key shares its code with
     * KEY_SELECT_ALT.
     */
    public int[] cursor;
    /**
     * Maps a home-menu position (selectedItem + itemOffset) to the action code onKeyMain tests;
     * with this identity table, position 3 gives action 3.
     */
    public int[] slotIndex = {0, 1, 2, 3, 4, 5, 6, 7};
    /**
     * Picks what OK and left soft do on the text page in onKeyInfo; static, so it is shared by
     * every instance.
     */
    public static int subState;
    /**
     * Selects both the paint routine in render and the key handler in processEvents; 5 and unknown
     * values paint only black and take no keys.
     */
    public int state;
    /**
     * Screen that a prompt with code 100 or 101 returns to when confirmed.
     */
    public int prevState;
    /**
     * While true, the next frame neither reads keys nor draws; run clears it and only flushes.
     */
    private boolean skipFrame;
    public static boolean firstRun = true;
    public boolean exitRequested;
    public boolean logoutRequested;
    public String[] serverNames;
    public String[] serverList;
    public String[] zoneNames;
    public ServerInfo[] servers;
    public String helpText;
    public String creditsText;
    public String pointsPrefix;
    public String connectHelp;
    public String inputFirst;
    public String inputSecond;
    public String pointsInfo;
    /**
     * Chooses what OK or clear does on a prompt; see onKeyDialog.
     */
    public int dialogCode;
    public String dialogText;

    /**
     * Sets defaults and the text tables, then switches to full-screen mode before taking the
     * Graphics and creating the ServerMenuView that draws every state.
     */
    public GameScreen2(boolean suppressKeys) {
        super(suppressKeys);
        // The constants 32, 0 and 8 are FACE_MONOSPACE, STYLE_PLAIN and SIZE_SMALL.
        font = Font.getFont(32, 0, 8);
        running = true;
        frameInterval = 50L;
        frameBudget = 0;
        maxFrameBudget = 10;
        cursor = new int[2];
        skipFrame = false;
        exitRequested = false;
        logoutRequested = false;
        serverList = new String[0];
        zoneNames = (new String[] {
            "\u6e38\u620f1\u533a", "\u6e38\u620f2\u533a", "\u6e38\u620f3\u533a", "\u6e38\u620f4\u533a", "\u6e38\u620f5\u533a", "\u6e38\u620f6\u533a"
        });
        helpText = "[\u5ba2\u670d\u5e2e\u52a9]$\u5ba2\u670d\u7535\u8bdd\uff1a400-0000000$$[\u6e38\u620f\u4ecb\u7ecd]$\u5728\u300a\u6587\u660eonline\u300b\u4e2d\uff0c\u6bcf\u4e2a\u73a9\u5bb6\u90fd\u80fd\u8eab\u4e34\u5176\u5883\u4f53\u4f1a\u5230\u4ece\u539f\u59cb\u793e\u4f1a\u53d1\u5c55\u5230\u672a\u6765\u6587\u660e\u7684\u6574\u4e2a\u5386\u7a0b\uff0c\u6e38\u620f\u4e2d\u6709\u9053\u5177\u5408\u6210\u3001\u8d38\u6613\u7ecf\u5546\u3001\u53c2\u4e0e\u56fd\u653f\u3001\u5e2e\u6d3e\u793e\u56e2\u3001\u5ba0\u7269\u517b\u6210\u3001\u56fd\u6218\u5e2e\u6218\u7b49\u529f\u80fd\u53ef\u8ba9\u7528\u6237\u5145\u5206\u83b7\u5f97\u4e0e\u5176\u4ed6\u7528\u6237\u6216\u56e2\u4f53\u95f4\u4ea4\u4e92\u83b7\u5f97\u65b0\u5947\u7684\u5a31\u4e50\u4eab\u53d7\u3002$$[\u64cd\u4f5c\u5e2e\u52a9]$\u6570\u5b572468\u952e\u63a7\u5236\u89d2\u8272\u79fb\u52a8\u65b9\u5411\uff1b$\u6570\u5b5713\u952e\u5207\u6362\u5feb\u6377\u680f\u9009\u62e9\uff0c5\u952e\u786e\u5b9a\u4f7f\u7528\uff1b$OK\u952e\u5bf9\u5e94\u786e\u5b9a\uff0c5\u952e\u5bf9\u5e94\u653b\u51fb\uff1b$\u5de6\u529f\u80fd\u952e\u63a7\u5236\u4e3b\u83dc\u5355\u663e\u793a\uff1b$\u53f3\u529f\u80fd\u952e\u53d6\u6d88\u8fd4\u56de\u6216\u6309\u4f4f1\u79d2\u5373\u53ef\u9000\u51fa\u6e38\u620f\uff1b$\u6570\u5b577\u952e\u9009\u62e9\u804a\u5929\u9891\u9053\u5feb\u901f\u53d1\u8a00\uff1b$\u6570\u5b579\u952e\u663e\u793a\u3001\u9690\u85cf\u3001\u5168\u5c4f\u804a\u5929\u4fe1\u606f\uff1b$\u804a\u5929\u5168\u5c4f\u540e\u6570\u5b5728\u952e\u63a7\u5236\u804a\u5929\u5185\u5bb9\u7ffb\u9875\uff1b$\u80cc\u5305\u754c\u9762*\u952e\u63a7\u5236\u5408\u6210\u4e0e\u80cc\u5305\u63a7\u5236\u9009\u62e9\u5207\u6362\uff1b$\u8d2d\u4e70\u754c\u9762*\u952e\u63a7\u5236\u5546\u54c1\u5217\u8868\u4e0e\u8df3\u8f6c\u9875\u6570\u8f93\u5165\u6846\u5207\u6362\uff1b$\u6e38\u620f\u4e2d*\u952e\u53ef\u67e5\u770b\u5f53\u524d\u573a\u666f\u89d2\u8272\u5217\u8868\u53ca\u4efb\u52a1\u6307\u5f15\uff1b$\u6e38\u620f\u4e2d#\u952e\u663e\u793a\u6216\u9690\u85cf\u4e16\u754c\u5730\u56fe\uff1b$\u4e16\u754c\u5730\u56fe\u754c\u9762\u5de6\u8f6f\u952e\u53ef\u67e5\u8be2\u5730\u56fe\u8be6\u7ec6\u4fe1\u606f\uff1b$\u6570\u5b570\u952e\u5feb\u901f\u8fdb\u5165\u4fe1\u7bb1\u67e5\u770b\u4fe1\u4ef6\uff1b$\u6309\u65b9\u5411\u952e\u4e24\u4e0b\u89d2\u8272\u5373\u53ef\u81ea\u52a8\u5411\u524d\u884c\u8d70\u3002$";
        creditsText = "[\u7248\u6743\u6240\u6709]\uff1a$\u793a\u4f8b\u516c\u53f8$www.studio.example$\u5ba2\u670d\u7535\u8bdd\uff1a400-0000000$\u5ba2\u670d\u90ae\u7bb1\uff1acs@studio.example$\u300a\u6587\u660eonline\u300b\u9879\u76ee$\u4e3b\u7b56\u5212\uff1a\u5f20\u4e09$\u52a9\u7406\u7b56\u5212\uff1a\u674e\u56db\u3001\u738b\u4e94$\u7f8e\u672f\uff1a\u8d75\u516d$\u7a0b\u5e8f\u5458\uff1a$\u5b59\u4e03\u3001\u5468\u516b\u3001\u94b1\u4e8c\u3001\u90d1\u4e5d$$";
        pointsPrefix = "\u4f60\u7684\u70b9\u6570\u4f59\u989d\u4e3a\uff1a";
        connectHelp = "$$$\u8bf4\u660e\uff1a$\u9ed8\u8ba4\u7684\u8fde\u63a5\u65b9\u5f0f\u4e3aCMWAP\u3002";
        inputFirst = "";
        inputSecond = "";
        pointsInfo = "[\u6e38\u620f\u70b9\u6570]$\u6e38\u620f\u70b9\u6570\u662f\u79fb\u52a8\u68a6\u7f51\u6e38\u620f\u9891\u9053\u7684\u4e3a\u7528\u6237\u63d0\u4f9b\u7684\u4e00\u79cd\u6e38\u620f\u652f\u4ed8\u65b9\u5f0f\uff0c\u7528\u6237\u53ef\u4ee5\u4f7f\u7528\u8d26\u6237\u4e2d\u7684\u70b9\u6570\u6765\u8d2d\u4e70\u6e38\u620f\u6216\u6d88\u8d39\u6e38\u620f\u9053\u5177\u3002$$[\u70b9\u6570\u5145\u503c]$\u6bcf\u4e2a\u7528\u6237\u5728\u79fb\u52a8\u68a6\u7f51\u6e38\u620f\u9891\u9053\u90fd\u6709\u81ea\u5df1\u7684\u8d26\u6237\uff0c\u7528\u6237\u53ef\u4ee5\u901a\u8fc7\u8bdd\u8d39\u8d2d\u4e70\u70b9\u6570\u7684\u65b9\u5f0f\u7ed9\u81ea\u5df1\u7684\u8d26\u6237\u5145\u503c\uff0c1\u5143\u8bdd\u8d39\u53ef\u8d2d\u4e70100\u70b9\u70b9\u6570\uff0c\u6bcf\u6708\u6700\u591a\u53ef\u4ee5\u8d2d\u4e7050\u5143\u53735000\u70b9\u70b9\u6570\u3002$$[\u70b9\u6570\u8d26\u6237]$\u6bcf\u4e2a\u7528\u6237\u7684\u624b\u673a\u53f7\u7801\u5728\u79fb\u52a8\u68a6\u7f51\u6e38\u620f\u9891\u9053\u90fd\u6709\u4e00\u4e2a\u56fa\u5b9a\u7684\u70b9\u6570\u8d26\u6237\uff0c\u7528\u6237\u53ef\u4ee5\u4f7f\u7528\u8d26\u6237\u5185\u7684\u70b9\u6570\u8d2d\u4e70\u6e38\u620f\u548c\u5728\u4e0d\u540c\u7684\u6e38\u620f\u4e2d\u8d2d\u4e70\u9053\u5177\uff0c\u70b9\u6570\u8d26\u6237\u5e76\u4e0d\u662f\u7528\u6237\u5728\u67d0\u6b3e\u6e38\u620f\u4e2d\u7684\u6e38\u620f\u8d26\u6237\u3002$";
        dialogText = "\u66f4\u591a\u7cbe\u5f69\u6e38\u620f$\u5c3d\u5728\u6e38\u620f\u9891\u9053$wap.games.example";
        eventQueue = new Vector();
        setFullScreenMode(true);
        graphics = getGraphics();
        renderer = new ServerMenuView(this);
        // Set on the one Graphics used for every frame, so it applies to all states unless a paint
        // routine changes it.
        graphics.setFont(font);
    }

    /**
     * Starts the game thread; on the first run it also puts the canvas in state 0, whose keys go
     * to onKeyIntro.
     */
    public final void start() {
        thread = new Thread(this);
        thread.start();
        if (firstRun) {
            state = 0;
        }
    }

    /**
     * Clears the whole screen to black each frame, so each state paints a full view. States 7 and
     * 8 draw the cover first and layer the loading view or the list on top of it.
     */
    private void render() {
        graphics.setClip(0, 0, getWidth(), getHeight());
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        switch (state) {
            case 0:
                renderer.paintScreen(graphics);
                break;

            case 1:
                renderer.paintCover(graphics);
                break;

            case 2:
                renderer.paintMenu(graphics);
                break;

            case 3:
                renderer.paintServerList(graphics);
                break;

            case 4:
                renderer.paintItemMenu(graphics);
                break;

            case 6:
                renderer.paintError(graphics);
                break;

            case 7:
                renderer.paintCover(graphics);
                renderer.paintLoading(graphics);
                break;

            case 8:
                renderer.paintCover(graphics);
                renderer.paintConnTypeMenu(graphics);
                break;

            case 9:
                renderer.paintTextPage(graphics);
                break;

            case 5:
            default:
                break;
        }
    }

    /**
     * Both Integers are added under one lock, and processEvents removes two under the same lock,
     * so a type is never read without its key.
     */
    public final void keyPressed(int keyCode) {
        synchronized (eventQueue) {
            eventQueue.addElement(new Integer(0));
            eventQueue.addElement(new Integer(keyCode));
        }
    }

    /**
     * Same pairing as keyPressed, with type 1.
     */
    public final void keyReleased(int keyCode) {
        synchronized (eventQueue) {
            eventQueue.addElement(new Integer(1));
            eventQueue.addElement(new Integer(keyCode));
        }
    }

    /**
     * Drains every queued pair in one frame. Only the dequeue is locked, so handlers run without
     * blocking the key callbacks. A handler that changes state affects the pairs after it in the
     * same drain.
     */
    private void processEvents() {
        do {
            synchronized (eventQueue) {
                if (eventQueue.isEmpty()) {
                    break;
                }
                eventType = ((Integer)eventQueue.elementAt(0)).intValue();
                eventQueue.removeElementAt(0);
                eventKey = ((Integer)eventQueue.elementAt(0)).intValue();
                eventQueue.removeElementAt(0);
            }
            // KEY_SELECT_ALT and KEY_DOWN_ALT act on press: the press becomes 1 and is handled at
            // once, and the release becomes 2, which matches neither branch below and is dropped.
            // All other keys act on release.
            if (eventType == 0 && (eventKey == KeyCodes.KEY_SELECT_ALT || eventKey == KeyCodes.KEY_DOWN_ALT))
                eventType = 1;
            else
            if (eventType == 1 && (eventKey == KeyCodes.KEY_SELECT_ALT || eventKey == KeyCodes.KEY_DOWN_ALT))
                eventType = 2;
            // A plain press only resets frameBudget; pressing and releasing OK on the home screen
            // yields a reset, then onKeyMain(OK) on the release.
            if (eventType == 0) {
                frameBudget = 0;
                continue;
            }
            if (eventType == 1)
                switch (state) {
                case 0:
                    onKeyIntro(eventKey);
                    break;

                // States 1, 5 and 7 take no keys, so a notice stays up until code calls another
                // show method.
                case 1:
                case 5:
                case 7:
                default:
                    break;

                case 4:
                    onKeyMain(eventKey);
                    break;

                case 2:
                    onKeyMenu(eventKey);
                    break;

                case 8:
                    onKeyList(eventKey);
                    break;

                case 3:
                    onKeyServer(eventKey);
                    break;

                case 9:
                    onKeyInfo(eventKey);
                    break;

                case 6:
                    onKeyDialog(eventKey);
                    break;
                }
        } while (true);
    }

    /**
     * Forwards the key to the renderer's vertical list, then on OK opens the server list.
     */
    private void onKeyMenu(int key) {
        renderer.onVerticalKey(key);
        if (key == KeyCodes.KEY_OK)
            showServerList();
    }

    /**
     * Moves the renderer's selection, then OK or clear returns to the home screen.
     */
    private void onKeyList(int key) {
        renderer.onConnTypeKey(key);
        if (key == KeyCodes.KEY_OK || key == KeyCodes.KEY_CLEAR)
            showHome();
    }

    private void onKeyIntro(int key) {
        renderer.onSoundKey(key);
    }

    /**
     * On OK or clear, reads the action code at the selected position and runs it: 0 and 1 log in,
     * 2 shows points, 3 opens the text page with subState 0, 4 calls showCredits, 5 the point
     * info, 6 showHelp and 7 exit. The left soft key also exits.
     */
    private void onKeyMain(int key) {
        // Runs first, so the selection read below already reflects this key.
        renderer.onItemKey(key);
        if (key == KeyCodes.KEY_OK || key == KeyCodes.KEY_CLEAR) {
            if (slotIndex[renderer.selectedItem + renderer.itemOffset] == 1) {
                MNGMIDlet.handler.login();
                return;
            }
            if (slotIndex[renderer.selectedItem + renderer.itemOffset] == 2) {
                BaseScreen.showPoints();
                return;
            }
            if (slotIndex[renderer.selectedItem + renderer.itemOffset] == 3) {
                showPage("确认退出", 0);
                return;
            }
            if (slotIndex[renderer.selectedItem + renderer.itemOffset] == 5) {
                showPointInfo();
                return;
            }
            if (slotIndex[renderer.selectedItem + renderer.itemOffset] == 0) {
                MNGMIDlet.handler.login();
                return;
            }
            if (slotIndex[renderer.selectedItem + renderer.itemOffset] == 6) {
                showHelp();
                return;
            }
            if (slotIndex[renderer.selectedItem + renderer.itemOffset] == 4) {
                showCredits();
                return;
            }
            if (slotIndex[renderer.selectedItem + renderer.itemOffset] == 7) {
                requestExit();
                System.out.println("setExitGame");
                return;
            }
        } else
        if (key == KeyCodes.KEY_LEFT_SOFT) {
            requestExit();
            return;
        }
    }

    /**
     * Passes the server at selectedRow + rowOffset to the handler; servers must have an entry at
     * that index.
     */
    private void onKeyServer(int key) {
        renderer.onServerKey(key);
        if (key == KeyCodes.KEY_OK || key == KeyCodes.KEY_CLEAR)
            MNGMIDlet.handler.handleResult(servers[renderer.selectedRow + renderer.rowOffset]);
    }

    /**
     * OK and left soft act by subState: on page 0, OK opens page 1 and left soft calls onBack; on
     * page 1, OK calls BaseScreen.showHelp and left soft calls BaseScreen.goHome. Other keys do
     * nothing.
     */
    private void onKeyInfo(int key) {
        if (key == KeyCodes.KEY_OK || key == KeyCodes.KEY_CLEAR) {
            switch (subState) {
            case 0:
                showPage("更多精彩游戏$尽在游戏频道$wap.games.example", 1);
                return;

            case 1:
                BaseScreen.showHelp();
                break;
            }
            return;
        }
        if (key == KeyCodes.KEY_LEFT_SOFT) {
            switch (subState) {
            case 0:
                MNGMIDlet.handler.onBack();
                return;

            case 1:
                BaseScreen.goHome();
                break;
            }
        }
    }

    /**
     * Only OK and clear act; the code picks home, logout, exit or a return to prevState.
     */
    private void onKeyDialog(int key) {
        if (key == KeyCodes.KEY_OK || key == KeyCodes.KEY_CLEAR) {
            switch (dialogCode) {
            case 15:
            case 16:
            case 29:
            case 31:
            case 32:
            case 37:
                showHome();
                return;

            case 17:
                requestLogout();
                return;

            case 30:
            case 33:
            case 34:
            case 103:
            case 104:
                requestExit();
                return;

            case 100:
            case 101:
                // Goes straight back without a show call, so the previous screen's selection and
                // the cursor are left as they were.
                state = prevState;
                return;

            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 35:
            case 36:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            // The listed codes and any unknown code land here and keep state 6.
            default:
                return;
            }
        }
    }

    /**
     * Stores the pair in order, or swapped when KEY_LEFT_SOFT equals KEY_SELECT_ALT; setCursor(5,
     * 6) then gives cursor {6, 5}.
     */
    public final void setCursor(int first, int second) {
        if (KeyCodes.KEY_LEFT_SOFT == KeyCodes.KEY_SELECT_ALT) {
            cursor[0] = second;
            cursor[1] = first;
        } else {
            cursor[0] = first;
            cursor[1] = second;
        }
    }

    /**
     * Restarts the renderer's animation at frame 0 and shows the cover in state 1, which ignores
     * keys.
     */
    public final void showLoading() {
        renderer.animFrame = 0;
        state = 1;
    }

    public final void showMenu() {
        state = 2;
        renderer.refreshPage();
        setCursor(2, 2);
    }

    /**
     * Home screen, state 4; the renderer's selection is reset before the cursor pair (0, 4) is
     * set.
     */
    public final void showHome() {
        state = 4;
        renderer.resetSelection();
        setCursor(0, 4);
    }

    public final void showServerList() {
        state = 3;
        renderer.resetServerList();
        setCursor(0, 4);
    }

    /**
     * The info pages opened here and by showHelp, showCredits, showPointInfo, showRules,
     * showDetail and showExtra all use state 8 and cursor (1, 1) and differ only in the renderer
     * page; their keys go to onKeyList.
     */
    public final void showAbout() {
        state = 8;
        renderer.showInfo();
        setCursor(1, 1);
    }

    public final void showPrompt(int code, String text) {
        // prevState takes the current state unless that is a prompt or notice (6 or 7), so codes
        // 100/101 return to the screen under them.
        if (state != 6 && state != 7)
            prevState = state;
        state = 6;
        dialogCode = code;
        dialogText = text;
    }

    /**
     * Follows the same prevState rule as showPrompt; state 7 has no key handler.
     */
    public final void showNotice(String text) {
        if (state != 6 && state != 7)
            prevState = state;
        state = 7;
        dialogText = text;
    }

    /**
     * Text page, state 9; page goes into the static subState that onKeyInfo reads, and page 0 gets
     * cursor (5, 6), any other page (0, 4).
     */
    public final void showPage(String text, int page) {
        if (state != 6 && state != 7)
            prevState = state;
        state = 9;
        dialogText = text;
        subState = page;
        if (subState == 0)
            setCursor(5, 6);
        else
            setCursor(0, 4);
    }

    private void showHelp() {
        state = 8;
        renderer.showAccessPage();
        setCursor(1, 1);
    }

    private void showCredits() {
        state = 8;
        renderer.showConnectType();
        setCursor(1, 1);
    }

    private void showPointInfo() {
        state = 8;
        renderer.showNotice();
        setCursor(1, 1);
    }

    public final void showRules() {
        state = 8;
        renderer.showSupport();
        setCursor(1, 1);
    }

    public final void showDetail(String text) {
        state = 8;
        inputFirst = text;
        renderer.showAbout();
        setCursor(1, 1);
    }

    public final void showExtra(String text) {
        state = 8;
        inputSecond = text;
        renderer.showTerms();
        setCursor(1, 1);
    }

    /**
     * Stops the loop and frees the renderer's images; renderer is then null, so a second call
     * skips the cleanup.
     */
    public final void release() {
        running = false;
        if (renderer != null) {
            renderer.clearImages();
            renderer.releaseImages();
            renderer.detach();
            renderer = null;
        }
    }

    /**
     * run acts on the flag after the loop ends by calling resetGame.
     */
    private void requestExit() {
        running = false;
        exitRequested = true;
    }

    /**
     * run acts on the flag after the loop ends by calling leaveGame.
     */
    private void requestLogout() {
        running = false;
        logoutRequested = true;
    }

    /**
     * Each frame stamps the time, handles events, ticks and paints, flushes, then sleeps out the
     * rest of the 50 ms. A frame taking 12 ms sleeps 38; one taking 50 ms or more does not sleep.
     */
    public final void run() {
        try {
            do {
                if (!running)
                    break;
                lastFrameTime = System.currentTimeMillis();
                if (skipFrame) {
                    skipFrame = false;
                } else {
                    // Counts up to 10; at 10 it drops to 8 and climbs again, so without key
                    // presses it cycles 8, 9, 10.
                    if (frameBudget < maxFrameBudget)
                    {
                    	frameBudget++;
                    } else
                    {
                    	frameBudget = maxFrameBudget * 4 / 5;
                    }
                    processEvents();
                    try {
                        if (!skipFrame)
                        {
                            renderer.tick();
                            render();
                        }
                    }
                    catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Flushes even on a skipped frame, so the last buffer stays on screen.
                flushGraphics();
                frameEnd = System.currentTimeMillis();
                frameDelta = frameEnd - lastFrameTime;
                if (frameDelta < frameInterval)
                    try {
                        Thread.sleep(frameInterval - frameDelta);
                    }
                    catch(InterruptedException ex) {
                        ex.printStackTrace();
                    }
            } while (true);
            // Runs on the game thread after running is cleared; logout is checked before exit, and
            // if both flags are set both calls run.
            if (logoutRequested)
                ((ClientHandler)MNGMIDlet.handler).leaveGame();
            if (exitRequested)
                ((ClientHandler)MNGMIDlet.handler).resetGame();
        }
        catch(NullPointerException ex) {
            ex.printStackTrace();
        }
        System.out.println("keepRunning = false;");
    }
}
