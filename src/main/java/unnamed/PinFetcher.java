package unnamed;

import com.si.mng.start.MNGMIDlet;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class PinFetcher {
  
  /** 发送请求获取PIN */
  public final Credentials fetchPin() throws Exception {
	HttpConnection conn = openHttp("wap.portal.example", "/bin.jsp");
    if (conn == null)
      throw new java.io.IOException("连接wap.portal.example/bin.jsp失败");
    InputStream in = conn.openInputStream();
    int c;
    String s = "";
    while ((c = in.read()) != -1) {
      s = s + (char) c;
    }
    conn.close();
    s = s.substring(1, s.length() - 1);
    byte[] temp = Base64Codec.decode(s.getBytes());
    String url = new String(temp);
    int index;
    if (url.startsWith("http://"))
      index = url.indexOf("/", 8);
    else {
      index = url.indexOf("/");
    }

    conn = openHttp(url.substring("http://".length(), index), 
      url.substring(index));

    if (conn == null) {
      throw new java.io.IOException("连接ua地址失败");
    }
    Credentials info = null;
    int resCode = conn.getResponseCode();
    if ((resCode == 302) || (resCode == 301)) {
      String location = conn.getHeaderField("Location");
      if (location == null)
        location = conn.getHeaderField("location");
      if ((location == null) || (location.length() <= 0)) {
        conn.close();
        throw new java.io.IOException("本机不支持跳转");
      }
      int p;
      if ((p = location.indexOf("pin=")) > 0) {
        temp = Base64Codec.decode(location.substring(p + 4).getBytes());
        info = parseResult(new String(temp));
      }
    } else if (resCode == 200) {
      in = conn.openInputStream();
      
      byte[] bytes = new byte[1024];  
      int len = in.read(bytes);  
      in.close();
      conn.close();
      byte[] data =new byte[len];
      //将新进的数据放到指定大小的data中
      System.arraycopy(bytes, 0, data, 0, len);
      
      temp = Base64Codec.decode(data);
      String res = new String(temp);
      info = parseResult(res);
    } else {
      conn.close();
      throw new java.io.IOException("不能处理取号页面响应：" + resCode);
    }

    return info;
  }

  private static HttpConnection openHttp(String server, String serverPath)
    throws Exception
  {
    String gateway = MNGMIDlet.proxyUrl;
    HttpConnection conn = (HttpConnection)Connector.open(gateway + serverPath, 
      3, true);
    conn.setRequestProperty("X-Online-Host", server);
    conn.setRequestMethod("GET");
    return conn;
  }

  private static Credentials parseResult(String s) {
    int index = s.indexOf("mo=");
    Credentials info = new Credentials();
    info.password = s.substring(index + 3, s.indexOf("&"));
    index = s.indexOf("ua=");
    String ua = s.substring(index + 3);
    if (ua.indexOf("&") != -1) {
      ua = ua.substring(0, ua.indexOf("&"));
    }

    info.userName = ua;
    return info;
  }

  public final void startFetch() {
    new Thread() {
      public final void run() {
    	  Credentials info = null;
        try {
          info = fetchPin();
        } catch (Exception e) {
          info = new Credentials();
          info.userName = "";
          info.password = "";
          e.printStackTrace();
        }
        if (info != null)
          MNGMIDlet.connectToServer(info.userName, info.password);
        else
          MNGMIDlet.connectToServer("", "");
      }
    }
    .start();
  }
}
