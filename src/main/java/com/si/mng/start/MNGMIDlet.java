package com.si.mng.start;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.BaseScreen;
import unnamed.ClientHandler;
import unnamed.Credentials;
import unnamed.DataItem;
import unnamed.GameScreen2;
import unnamed.GameScreen3;
import unnamed.GameSocketClient;
import unnamed.OnlineGameLogin;
import unnamed.PacketSender;
import unnamed.RechargeForm;
import unnamed.ServerInfo;

/**
 * The launcher MIDlet: reads its settings from the JAD, shows the start screens and runs the
 * platform flow (phone identity, HTTP sign-in, socket log-in, game and server lists), then hands
 * the socket's game packets to the game module.
 */
public class MNGMIDlet extends MIDlet {

    private static MNGMIDlet instance;
    private static GameScreen2 screen;
    private static GameSocketClient client;
    /** The address of the open socket. */
    private static String host;
    private static int port;
    private static ServerInfo server;
    private static boolean ready;

    /** Sound on or off, chosen at the start prompt. */
    public static boolean active;
    public static OnlineGameLogin resources;
    public static BaseScreen handler;
    public static Displayable currentScreen;
    public static RechargeForm rechargeDialog;
    /** The session key, sent as the password of the socket requests. */
    public static String userId;
    public static long userID;
    public static long worldId;
    public static String account;
    public static String password;
    public static long channelId;
    public static String mobileType = "";
    public static String gatewayUrl;
    public static String updateUrl;
    /** The HTTP gateway (proxy) that sign-in and the phone identity go through. */
    public static String proxyUrl;
    public static int balance;

    protected void startApp() {
        if (instance != null) {
            return;
        }
        instance = this;
        proxyUrl = getAppProperty("MNG-Proxy");
        gatewayUrl = getAppProperty("MNG-Gateway-Url");
        channelId = Long.parseLong(getAppProperty("MNG-Channel-Id"));
        worldId = Long.parseLong(getAppProperty("MNG-World-Id"));
        resources = new OnlineGameLogin();
        screen = new GameScreen2(false);
        handler = new ClientHandler(screen);
        setCurrentScreen(screen);
        screen.start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        if (client != null) {
            client.close();
        }
        if (screen != null) {
            screen.running = false;
        }
    }

    public static Display getDisplay() {
        return Display.getDisplay(instance);
    }

    public static void setCurrentScreen(Displayable d) {
        currentScreen = d;
        getDisplay().setCurrent(d);
    }

    public static void openUrl(String url) {
        try {
            instance.platformRequest(url);
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void exitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }

    /** Opens the socket to host:port, closing the one open before. */
    private static void connect(String h, int p) {
        if (client != null) {
            client.close();
        }
        host = h;
        port = p;
        client = new GameSocketClient(h, p);
        client.startSender();
    }

    /** The phone's identity is known: open the platform's socket, then sign in over HTTP. */
    public static void connectToServer(String ua, String model) {
        mobileType = model;
        server = null;
        connect(instance.getAppProperty("MNG-Host"), Integer.parseInt(instance.getAppProperty("MNG-Port")));
        handler.syncData();
    }

    /** HTTP sign-in gave the user id and key: log in on the socket (507, then 10). */
    public static void startSync(String id, String key) {
        account = id;
        password = key;
        userId = key;
        userID = Long.parseLong(id);
        PacketSender.sendTrade(userID, key, channelId, worldId);
    }

    public static void showFailure(String detail) {
        handler.onError(103, detail);
    }

    /** The socket failed: leave the game if one runs and tell the user. */
    public static void resumeGame() {
        setReady(false);
        ClientHandler h = (ClientHandler) handler;
        if (h.network != null) {
            h.network.onHide();
            h.network = null;
            setCurrentScreen(screen);
        }
        handler.onError(103, "\u7f51\u7edc\u8fde\u63a5\u5df2\u65ad\u5f00");
    }

    public static void setSession(DataItem u) {
        userID = u.itemId;
        userId = u.content;
    }

    public static void onRegisterSuccess() {
        onLoginSuccess();
    }

    /**
     * After the platform log-in (no server chosen yet): ask for the version, the server list and
     * the game list. After the game log-in on the chosen server: join the game.
     */
    public static void onLoginSuccess() {
        if (server == null) {
            PacketSender.sendMessage(instance.getAppProperty("MIDlet-Version"), userID, mobileType, userId);
            PacketSender.sendTick(channelId);
            PacketSender.sendSelect(userID, worldId);
        } else {
            PacketSender.sendRefresh();
        }
    }

    public static void handleErrorCode(int code) {
        handler.onError(code, "\u767b\u5f55\u5931\u8d25\uff08\u9519\u8bef\u7801\uff1a" + code + "\uff09");
    }

    /** The chosen server: the game log-in goes there. */
    public static void applyServer(ServerInfo s) {
        server = s;
        if (!s.serverAddress.equals(host) || s.serverPort != port) {
            connect(s.serverAddress, s.serverPort);
        }
    }

    /** The server starts the game: the game module is loaded by name and shown. */
    public static void initGameLogic() {
        try {
            GameScreen3 game = (GameScreen3) Class.forName("civilization.midlet.CivilizationMIDlet").newInstance();
            ((ClientHandler) handler).network = game;
            game.show(getDisplay());
        } catch (Exception e) {
            e.printStackTrace();
            handler.onError(15, "\u6e38\u620f\u6a21\u5757\u52a0\u8f7d\u5931\u8d25");
        }
    }

    public static void setReady(boolean r) {
        ready = r;
    }

    public static boolean isReady() {
        return ready;
    }

    public static ClientHandler getGameLogic() {
        return (ClientHandler) handler;
    }

    /**
     * The game was left: back to the launcher's home menu. A game that the launcher has hidden
     * already (the server's 73, a lost connection) leaves the screen as it is, so that a lost
     * connection's prompt stays.
     */
    public static void requestGameList() {
        ClientHandler h = (ClientHandler) handler;
        if (h.network == null) {
            return;
        }
        h.network.onHide();
        h.network = null;
        setCurrentScreen(screen);
        screen.showHome();
    }

    public static void showMainMenu() {
        screen.showHome();
    }

    public static void setItemList(Credentials[] games) {
        String[] texts = new String[games.length];
        for (int i = 0; i < games.length; i++) {
            texts[i] = "[" + games[i].userName + "]$" + games[i].password;
        }
        screen.serverList = texts;
        screen.showMenu();
    }

    public static void setServerList(ServerInfo[] s) {
        String[] names = new String[s.length];
        for (int i = 0; i < s.length; i++) {
            names[i] = s[i].serverName;
        }
        screen.servers = s;
        screen.zoneNames = names;
    }

    public static void sendLogin() {
        PacketSender.sendTrade(userID, userId, channelId, worldId);
    }

    public static void onSessionReady(DataItem u) {
        setSession(u);
        onLoginSuccess();
    }

    public static void showServerList() {
        screen.showServerList();
    }

    public static void showMessage(String text) {
        screen.showDetail(text);
    }

    public static void showInfo(String text) {
        screen.showExtra(text);
    }

    public static void showAlert(String text) {
        handler.onError(100, text);
    }

    public static void showNotice(String text) {
        handler.onNotice(101, text);
    }

    /**
     * The version answer: "false", "queryError#message" or "version#url". A version other than
     * this one offers the update, which opens updateUrl.
     */
    public static void onQueryResult(String result) {
        int sep = result.indexOf('#');
        if (sep < 0 || result.startsWith("queryError#")
                || result.substring(0, sep).equals(instance.getAppProperty("MIDlet-Version"))) {
            return;
        }
        updateUrl = result.substring(sep + 1);
        final Alert offer = new Alert(null, BaseScreen.updateMessage, null, null);
        final Command update = new Command("\u66f4\u65b0", Command.OK, 1);
        offer.setTimeout(Alert.FOREVER);
        offer.addCommand(update);
        offer.addCommand(new Command("\u53d6\u6d88", Command.CANCEL, 1));
        offer.setCommandListener(new CommandListener() {
            public void commandAction(Command c, Displayable d) {
                if (c == update) {
                    BaseScreen.showRules();
                }
                getDisplay().setCurrent(currentScreen);
            }
        });
        getDisplay().setCurrent(offer, currentScreen);
    }

    public static void onRechargeSuccess(String text) {
        rechargeDialog.resultText = text;
        rechargeDialog.setMode(1);
    }

    public static void onRechargeFailed(String text) {
        rechargeDialog.resultText = text;
        rechargeDialog.setMode(1);
    }
}
