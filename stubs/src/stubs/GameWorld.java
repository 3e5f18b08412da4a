package stubs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * STAND-IN GAME SERVER, not the real one: the game's world as the stand-in server keeps it for one
 * signed-in session. It reads the game's requests (frame 61) and answers in the layouts that
 * GameConnection, NetworkSession and their readers expect: the log-in and loading messages, the
 * map, and the player's moves, checked against its own copy of the map. The map and the hero come
 * from the data file (game.* keys of stubs/data.properties).
 */
final class GameWorld {

    /** One message for the game: its id and payload. */
    static final class Message {
        final int id;
        final byte[] payload;

        Message(int id, byte[] payload) {
            this.id = id;
            this.payload = payload;
        }
    }

    /** Writes a payload in DataStream's layout: big-endian, strings as length and UTF-16 chars. */
    static final class Writer {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);

        Writer b(int v) throws IOException { out.writeByte(v); return this; }
        Writer s(int v) throws IOException { out.writeShort(v); return this; }
        Writer i(int v) throws IOException { out.writeInt(v); return this; }
        Writer l(long v) throws IOException { out.writeLong(v); return this; }
        Writer z(boolean v) throws IOException { out.writeBoolean(v); return this; }
        Writer str(String v) throws IOException { out.writeInt(v.length()); out.writeChars(v); return this; }
        Writer bytes(byte[] v) throws IOException { out.writeInt(v.length); out.write(v); return this; }

        Message to(int id) {
            return new Message(id, bytes.toByteArray());
        }
    }

    private final long heroId;
    private final String heroName;
    private final String appearance;
    private final String mapInfo;
    private final int width;
    private final int height;
    /** Map cells as the client reads them: 1 walkable tile, -1 blocked. */
    private final byte[] cells;
    int x;
    int y;
    byte dir = 1;
    private boolean loaded;

    GameWorld(Properties data, long heroId, String heroName) {
        this.heroId = heroId;
        this.heroName = heroName;
        appearance = data.getProperty("game.hero.sprite", "hero,body,0,body");
        String[] rows = data.getProperty("game.map.rows").split(",");
        height = rows.length;
        width = rows[0].trim().length();
        cells = new byte[width * height];
        for (int r = 0; r < height; r++) {
            String row = rows[r].trim();
            for (int c = 0; c < width; c++) {
                cells[c + r * width] = (byte) (row.charAt(c) == '#' ? -1 : 1);
            }
        }
        mapInfo = "0,town,town,x,objs,0,tiles," + data.getProperty("game.map.name", "Town");
        String[] start = data.getProperty("game.hero.start", "2,2").split(",");
        x = Integer.parseInt(start[0].trim());
        y = Integer.parseInt(start[1].trim());
    }

    boolean walkable(int cx, int cy) {
        return cx >= 0 && cy >= 0 && cx < width && cy < height && cells[cx + cy * width] > 0;
    }

    /** The answers to one request. */
    List<Message> handle(int id, byte[] payload) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload == null ? new byte[0] : payload));
        List<Message> out = new ArrayList<>();
        switch (id) {
            case 10005:
                // the game has started: the hero it plays
                out.add(new Writer().l(heroId).to(200));
                break;
            case 10000:
                if (!loaded) {
                    loaded = true;
                    out.add(hero());
                    out.add(config());
                    out.add(playerState());
                    out.add(new Writer().s(0).to(20102));
                    out.add(map());
                }
                break;
            case 101:
                // loading finished: the hero enters the map
                out.add(enter(201));
                break;
            case 102:
                move(in, out);
                break;
            default:
                break;
        }
        return out;
    }

    /** A walk is taken when its target cell is next to the hero and walkable; else 302 puts it back. */
    private void move(DataInputStream in, List<Message> out) throws IOException {
        byte action = in.readByte();
        int tx = in.readInt();
        int ty = in.readInt();
        byte d = in.readByte();
        in.readByte();
        if (action == 1) {
            if (Math.abs(tx - x) <= 1 && Math.abs(ty - y) <= 1 && walkable(tx, ty)) {
                x = tx;
                y = ty;
                dir = d;
                out.add(enter(202));
            } else {
                out.add(new Writer().i(tx).i(ty).to(302));
            }
        } else {
            dir = d;
        }
    }

    /** 201 (enter) or 202 (confirm) for the hero: id, kind, sprite key, [map id, map], state. */
    private Message enter(int id) throws IOException {
        Writer w = new Writer().l(heroId).i(0).str(appearance);
        if (id == 201) {
            w.l(1).str(mapInfo);
        }
        return w.b(0).i(x).i(y).b(dir).b(4).i(11).to(id);
    }

    /** 20050: the map cells, no objects and no extra sheets. */
    private Message map() throws IOException {
        Writer cellsOut = new Writer().s(width).s(height).b(24).b(24).b(0);
        cellsOut.out.write(cells);
        return new Writer().bytes(cellsOut.bytes.toByteArray()).bytes(new byte[] {0, 0}).i(0).to(20050);
    }

    /** 20000: the hero's record, in PlayerRecord.applyData's order. */
    private Message hero() throws IOException {
        Writer w = new Writer().str(heroName).b(1).s(100).s(100).s(50).s(50).i(x).i(y)
                .b(0).b(0).b(0).b(0).l(0).l(1000).b(0).l(0).l(System.currentTimeMillis()).str(heroName)
                .s(10).s(10).s(10).l(0);
        for (int a = 0; a < 6; a++) {
            w.s(10);
        }
        w.l(0).l(0).l(0).l(0).l(-1).l(-1).s(0).l(0).str("").i(0).i(0b110).b(0);
        return w.l(0).str("0.0").to(20000);
    }

    /** 20100: the settings, in GameConfig.loadConfig's order, with the client's own defaults. */
    private static Message config() throws IOException {
        Writer w = new Writer().b(20).i(5000).i(0).s(0).bytes(new byte[] {1, 3, 5, 8, 10}).b(0).s(0).b(30).b(15)
                .i(5000).s(1000).s(500).b(70).i(50000).s(1000).s(500).s(100).s(100).s(50).s(0).s(100)
                .bytes(new byte[] {20, 5, 1, 1, 1, 1}).bytes(new byte[] {20, 40, 60, 80, 100}).z(false)
                .s(10).s(200).b(7).i(0).i(50);
        w.i(0).i(0).i(0).i(2000).i(20).i(0).i(0).i(30018).i(1000).z(true);
        return w.s(30).s(60).s(30).i(9).s(100).i(0).z(false).i(0).z(false).to(20100);
    }

    /** 20101: the player's state, in ObjectData.readFrom's order; eight slots in each list. */
    private Message playerState() throws IOException {
        Writer w = new Writer().l(heroId).str(heroName).b(0).b(0).l(0).s(1).s(0).b(0).b(0).b(0).z(false)
                .str("").str("").z(false).s(0).i(0).i(0).bytes(new byte[8]).i(8);
        for (int n = 0; n < 8; n++) {
            w.l(0);
        }
        w.i(8);
        for (int n = 0; n < 8; n++) {
            w.z(false);
        }
        return w.bytes(new byte[8]).z(false).z(false).to(20101);
    }
}
