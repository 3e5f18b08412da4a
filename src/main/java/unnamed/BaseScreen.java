package unnamed;

import com.si.mng.start.MNGMIDlet;

import javax.microedition.lcdui.Displayable;

public abstract class BaseScreen {
	
	public static String updateMessage = "你的客户端版本已过期，是否更新客户端版本？";
  
  public static void setUpdatePending(boolean pending) {
	  MNGMIDlet.active = pending;
  }
	
  public static boolean isUpdatePending() {
	  return MNGMIDlet.active;
  }
  
  /** 同步数据 */
  public final void syncData() {
    onMessage("正在同步数据..");
    MNGMIDlet.resources.startLogin();
  }

  public final void handleResult(ServerInfo result) {
    MNGMIDlet.applyServer(result);
    onBack();
  }

  /** 登录游戏 */
  public final void login() {
    onMessage("正在登录游戏...");
    PacketSender.sendJoin(MNGMIDlet.userId, MNGMIDlet.userID, MNGMIDlet.worldId);
  }

  public static void goHome() {
	  MNGMIDlet.exitApp();
  }

  /** 显示菜单 */
  public static void showPoints() {
	  javax.microedition.lcdui.Display display = MNGMIDlet.getDisplay();
    PointsMenu v = new PointsMenu();
    display.setCurrent(v);
  }

  public static void showHelp() {
    MNGMIDlet.openUrl(MNGMIDlet.gatewayUrl);
  }
  
  public static void showRules() {
    MNGMIDlet.openUrl(MNGMIDlet.updateUrl);
  }

  public static void showScreen(Displayable screen) {
	  MNGMIDlet.setCurrentScreen(screen);
  }

  public abstract void onStart();

  public abstract void onRefresh();

  public abstract void onData(ServerInfo[] servers, Credentials[] credentials);

  public abstract void onError(int errorCode, String errorMsg);

  public abstract void onNotice(int noticeCode, String noticeMsg);

  public abstract void onPause();

  public abstract void onMessage(String msg);

  public abstract void onBack();

  public abstract void onProgress(String label, int value);
}
