package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN SERVER, not the real platform. It replaces what this machine cannot reach: the
 * platform's socket server, the HTTP sign-in, the WAP gateway's phone identity and the billing
 * service. It listens on 127.0.0.1 at the ports that the JAD names (MNG-Port, and the port of
 * MNG-Proxy), keeps its accounts and point records in memory, and reads its game list, server
 * list, version and accepted service codes from a data file (stubs/data.properties).
 * Billing is a stand-in too: it answers unpaid unless a test sets it to paid.
 *
 * Use: java stubs.StandInServer JAD [DATA]
 */
public final class StandInServer {

    static final class Account {
        final long id;
        final String name;
        final String key;
        final long created = System.currentTimeMillis();
        int points;
        final List<long[]> recharges = new ArrayList<>();
        final List<long[]> spends = new ArrayList<>();
        /** The account's game world, made when it first joins the game. */
        GameWorld world;

        Account(long id, String name, String key) {
            this.id = id;
            this.name = name;
            this.key = key;
        }
    }

    /** Milliseconds before a game answer is sent. */
    static final int ROUND_TRIP = 30;

    private final Properties data = new Properties();
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private final java.util.Set<String> heroNames = new java.util.HashSet<>();
    private long nextId = 10001;
    private ServerSocket socketServer;
    private final List<Socket> sessions = new java.util.concurrent.CopyOnWriteArrayList<>();
    private HttpServer httpServer;
    /** Billing answers unpaid; only a test sets this. */
    public volatile boolean paid;

    public StandInServer(String dataFile) throws IOException {
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            data.load(in);
        }
    }

    /** Reads "Key: value" lines of a JAD. */
    public static Properties readJad(String jad) throws IOException {
        Properties p = new Properties();
        for (String line : new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(jad)), StandardCharsets.UTF_8).split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                p.setProperty(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        }
        return p;
    }

    public void start(int socketPort, int httpPort) throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        socketServer = new ServerSocket(socketPort, 50, local);
        httpServer = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
        httpServer.createContext("/", this::http);
        httpServer.start();
        Thread accept = new Thread(() -> {
            while (!socketServer.isClosed()) {
                try {
                    Socket s = socketServer.accept();
                    sessions.add(s);
                    new Thread(() -> session(s)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    /** Stops listening and drops every open connection. */
    public void stop() throws IOException {
        httpServer.stop(0);
        socketServer.close();
        for (Socket s : sessions) {
            s.close();
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void http(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = uri.getPath();
        String host = ex.getRequestHeaders().getFirst("X-Online-Host");
        String body;
        if (path.equals("/bizcontrol/LoginOnlineGame")) {
            body = signIn(query(uri.getRawQuery()));
        } else if (path.equals("/bin.jsp")) {
            // The phone-identity page sits on the host the request named.
            body = "\"" + base64("http://" + host + "/pin.jsp") + "\"";
        } else if (path.equals("/pin.jsp")) {
            String ua = ex.getRequestHeaders().getFirst("User-Agent");
            ua = ua == null ? "" : ua;
            String model = ua.indexOf('/') > 0 ? ua.substring(0, ua.indexOf('/')) : ua;
            body = base64("mo=" + model + "&ua=" + ua);
        } else {
            body = "<html><body>" + path + "</body></html>";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String q) {
        Map<String, String> m = new ConcurrentHashMap<>();
        if (q != null) {
            for (String pair : q.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    m.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return m;
    }

    private static String base64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    /** Signs in a service the data file accepts: a new account with a fresh key. */
    private synchronized String signIn(Map<String, String> q) {
        String service = q.get("cpId") + ":" + q.get("cpServiceId");
        boolean accepted = false;
        for (String s : data.getProperty("services", "").split(",")) {
            accepted |= s.trim().equals(service);
        }
        if (!accepted) {
            return "hRet=1\r\nstatus=107\r\nuserId=\r\nkey=\r\n";
        }
        long id = nextId++;
        String key = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        Account a = new Account(id, "user" + id, key);
        a.recharges.addAll(history("history.recharges"));
        a.spends.addAll(history("history.spends"));
        accounts.put(Long.toString(id), a);
        return "hRet=0\r\nstatus=0\r\nuserId=" + id + "\r\nkey=" + key + "\r\n";
    }

    // ---------------------------------------------------------------- socket

    /** Frames in: int length, int type, payload. Frames out: int type, payload. */
    private void session(Socket s) {
        Account signedIn = null;
        GameWorld world = null;
        try (Socket socket = s;
             DataInputStream in = new DataInputStream(socket.getInputStream());
             DataOutputStream out = new DataOutputStream(socket.getOutputStream())) {
            while (true) {
                in.readInt();
                int type = in.readInt();
                switch (type) {
                    case 507: {
                        String name = readString(in);
                        String key = readString(in);
                        in.readLong();
                        Account a = accounts.get(name);
                        signedIn = a != null && a.key.equals(key) ? a : null;
                        break;
                    }
                    case 10: {
                        long id = in.readLong();
                        String key = readString(in);
                        in.readLong();
                        in.readLong();
                        login(out, 10, signedIn, id, key);
                        break;
                    }
                    case 14: {
                        long id = in.readLong();
                        in.readLong();
                        String key = readString(in);
                        if (login(out, 14, signedIn, id, key)) {
                            out.writeLong(0);
                        }
                        break;
                    }
                    case 71:
                        if (signedIn != null) {
                            if (signedIn.world == null) {
                                signedIn.world = new GameWorld(data, heroNames, signedIn.id);
                            }
                            world = signedIn.world;
                        }
                        out.writeInt(71);
                        break;
                    case 900:
                        in.readLong();
                        servers(out, socket);
                        break;
                    case 144:
                        in.readLong();
                        in.readLong();
                        games(out);
                        break;
                    case 510: {
                        in.readLong();
                        in.readLong();
                        readString(in);
                        out.writeInt(510);
                        writeString(out, data.getProperty("update.url"));
                        break;
                    }
                    case 500: {
                        in.readLong();
                        String version = readString(in);
                        readString(in);
                        readString(in);
                        out.writeInt(500);
                        String current = data.getProperty("version");
                        if (current.equals(version)) {
                            out.writeInt(-1);
                        } else {
                            out.writeInt(current.length());
                            out.writeChars(current);
                            writeString(out, data.getProperty("update.url"));
                        }
                        break;
                    }
                    case 505: {
                        in.readLong();
                        readString(in);
                        recharge(out, signedIn, in.readInt());
                        break;
                    }
                    case 508:
                    case 509: {
                        in.readLong();
                        readString(in);
                        long from = in.readLong();
                        long to = in.readLong();
                        int count = in.readInt();
                        records(out, type, signedIn, from, to, count);
                        break;
                    }
                    case 61: {
                        int id = in.readInt();
                        byte[] payload = new byte[in.readInt()];
                        in.readFully(payload);
                        if (world != null) {
                            List<GameWorld.Message> answers = world.handle(id, payload);
                            if (world.deleted) {
                                world = signedIn.world = new GameWorld(data, heroNames, signedIn.id);
                            }
                            if (!answers.isEmpty()) {
                                // a network's round trip: the client marks itself busy just after
                                // it sends, and an answer back before that would leave it busy
                                Thread.sleep(ROUND_TRIP);
                            }
                            for (GameWorld.Message m : answers) {
                                if (m.after > 0) {
                                    out.flush();
                                    Thread.sleep(m.after);
                                }
                                out.writeInt(61);
                                out.writeInt(m.id);
                                out.writeInt(m.payload.length);
                                out.write(m.payload);
                            }
                        }
                        break;
                    }
                    default:
                        // 0 is the heartbeat, 1001 the keep-alive answer: nothing to say.
                        break;
                }
                out.flush();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (EOFException e) {
            // the client closed the connection
        } catch (IOException e) {
            System.out.println("stand-in session ended: " + e);
        }
    }

    /** A log-in with the account's id and key gets 5 and the account; anything else 17. */
    private static boolean login(DataOutputStream out, int type, Account a, long id, String key) throws IOException {
        out.writeInt(type);
        if (a == null || a.id != id || !a.key.equals(key)) {
            out.writeInt(17);
            return false;
        }
        out.writeInt(5);
        out.writeInt((int) a.id);
        out.writeLong(a.created);
        out.writeLong(-1);
        out.writeInt(-1);
        writeString(out, a.name);
        out.writeLong(0);
        out.writeInt(1);
        out.writeLong(0);
        out.writeLong(a.id);
        out.writeInt(1);
        writeString(out, a.key);
        out.writeLong(0);
        out.writeLong(System.currentTimeMillis());
        out.writeInt(1);
        return true;
    }

    /** Each server of the data file, reached at this server's own address. */
    private void servers(DataOutputStream out, Socket socket) throws IOException {
        String[] list = data.getProperty("servers").split(",");
        out.writeInt(900);
        out.writeInt(list.length);
        for (String entry : list) {
            String[] f = entry.split("\\|");
            out.writeLong(Long.parseLong(f[0].trim()));
            writeString(out, socket.getLocalAddress().getHostAddress());
            out.writeInt(socket.getLocalPort());
            out.writeInt(0);
            writeString(out, f[1].trim());
        }
    }

    private void games(DataOutputStream out) throws IOException {
        String[] list = data.getProperty("games").split(",");
        out.writeInt(144);
        out.writeInt(list.length);
        for (String entry : list) {
            String[] f = entry.split("\\|");
            writeString(out, f[0].trim());
            writeString(out, f[1].trim());
            writeString(out, f.length > 2 ? f[2].trim() : "");
        }
    }

    /** Billing: 1 yuan buys 100 points when paid; unpaid is refused with code 202. */
    private void recharge(DataOutputStream out, Account a, int amount) throws IOException {
        out.writeInt(505);
        if (!paid || a == null) {
            out.writeInt(202);
            writeString(out, "\u5145\u503c\u5931\u8d25\uff1a\u8ba1\u8d39\u672a\u652f\u4ed8\uff08\u72b6\u6001\u7801\uff1a202\uff09");
            return;
        }
        synchronized (a) {
            a.points += amount * 100;
            a.recharges.add(new long[] {System.currentTimeMillis(), amount * 100});
        }
        out.writeInt(201);
        writeString(out, "\u5145\u503c\u6210\u529f\uff0c\u70b9\u6570\u4f59\u989d\uff1a" + a.points);
    }

    /**
     * An account's past records from the data file, oldest first: "date|points", the date
     * "yyyy-MM-dd HH:mm", or "dd HH:mm" in today's month.
     */
    private List<long[]> history(String key) {
        List<long[]> list = new ArrayList<>();
        String month = new SimpleDateFormat("yyyy-MM-").format(new Date());
        for (String r : data.getProperty(key, "").split(",")) {
            String[] f = r.trim().split("\\|");
            if (f.length == 2) {
                String date = f[0].length() < 10 ? month + f[0] : f[0];
                try {
                    list.add(new long[] {new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date).getTime(), Integer.parseInt(f[1])});
                } catch (java.text.ParseException e) {
                    throw new IllegalArgumentException(key + ": " + r, e);
                }
            }
        }
        list.sort(java.util.Comparator.comparingLong(r -> r[0]));
        return list;
    }

    /** The records of the range, oldest first, at most count. */
    private static void records(DataOutputStream out, int type, Account a, long from, long to, int count) throws IOException {
        List<long[]> found = new ArrayList<>();
        if (a != null) {
            synchronized (a) {
                for (long[] r : type == 508 ? a.recharges : a.spends) {
                    if (r[0] >= dayStart(from) && r[0] < dayStart(to) + 86400000L && found.size() < count) {
                        found.add(r);
                    }
                }
            }
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        out.writeInt(type);
        out.writeInt(found.size());
        for (long[] r : found) {
            writeString(out, format.format(new Date(r[0])));
            out.writeInt((int) r[1]);
        }
    }

    private static long dayStart(long t) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(t);
        c.set(java.util.Calendar.HOUR_OF_DAY, 0);
        c.set(java.util.Calendar.MINUTE, 0);
        c.set(java.util.Calendar.SECOND, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static String readString(DataInputStream in) throws IOException {
        int n = in.readInt();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append(in.readChar());
        }
        return b.toString();
    }

    private static void writeString(DataOutputStream out, String s) throws IOException {
        out.writeInt(s.length());
        out.writeChars(s);
    }

    public static void main(String[] args) throws Exception {
        Properties jad = readJad(args[0]);
        StandInServer server = new StandInServer(args.length > 1 ? args[1] : "stubs/data.properties");
        int httpPort = new URI(jad.getProperty("MNG-Proxy")).getPort();
        server.start(Integer.parseInt(jad.getProperty("MNG-Port")), httpPort);
        System.out.println("stand-in server on 127.0.0.1:" + jad.getProperty("MNG-Port") + " and :" + httpPort);
    }
}
