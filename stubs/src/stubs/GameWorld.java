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
        /** Milliseconds to wait before it goes, so that the client's card animation ends first. */
        int after;

        Message(int id, byte[] payload) {
            this.id = id;
            this.payload = payload;
        }

        Message after(int ms) {
            after = ms;
            return this;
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

    private final Properties data;
    /** The hero names taken in every world of the stand-in. */
    private final java.util.Set<String> names;
    private final long heroId;
    /** Null until the new player names the hero (10010). */
    String heroName;
    /** The six choices of the character setup (10011). */
    byte[] choices;
    private final String appearance;
    private final String mapInfo;
    private final int width;
    private final int height;
    /** Map cells as the client reads them: 1 walkable tile, -1 blocked. */
    private final byte[] cells;
    /** The NPCs of the data file, by their object id: fields as in game.npcs. */
    private final java.util.Map<Long, String[]> npcs = new java.util.LinkedHashMap<>();
    /**
     * One thing in the hero's bag: its id, type, name and count (value), its menu actions and
     * what one sells for; a piece of equipment also has its slot kind and whether it is worn.
     */
    static final class Item {
        final long id;
        final int type;
        String name;
        int value;
        short kind;
        byte[] actions = {};
        int price;
        boolean worn;
        /** A skill's mana, cooldown, the attribute 5 it needs and its damage; null for other items. */
        int[] skill;
        /** The quick-bar slot a skill stands in, -1 for none. */
        byte slot = -1;
        /** Whether it came out of a gift bag (the client's level 6). */
        boolean gift;
        /** The type of the bag item that unseals it (one is used up), 0 when it is not sealed. */
        int seal;
        /** How often it was enhanced (its name then ends in +n), and whether it is bound. */
        int plus;
        boolean bound;

        Item(long id, int type, String name, int value) {
            this.id = id;
            this.type = type;
            this.name = name;
            this.value = value;
        }
    }

    /** The bag's changes, oldest first (see changed). */
    private final List<Object[]> changes = new ArrayList<>();
    /** Set when the hero is deleted: a new one starts in a new world. */
    boolean deleted;
    /** The hero's bag, from game.bag. */
    final List<Item> bag = new ArrayList<>();
    /** The monsters of the data file, by their object id: fields as in game.monsters; and the hp each has left. */
    private final java.util.Map<Long, String[]> monsters = new java.util.LinkedHashMap<>();
    private final java.util.Map<Long, Integer> monsterHp = new java.util.HashMap<>();
    /** The other players of the data file, by their object id: fields as in game.players. */
    private final java.util.Map<Long, String[]> players = new java.util.LinkedHashMap<>();
    /** The guilds of the data file, by their id: name, level, member count and points. */
    private final java.util.Map<Long, String[]> guilds = new java.util.LinkedHashMap<>();
    /** The hero's partners, two at most. */
    private final List<Long> partners = new ArrayList<>();
    /** The hero's friends: at first the other players of the data file. */
    private final java.util.Set<Long> friends = new java.util.LinkedHashSet<>();
    /** The guilds the hero has applied to. */
    private final java.util.Set<Long> applied = new java.util.HashSet<>();
    /** The letters waiting at the guild, each with an item attached (game.mail). */
    private final List<Item> mail = new ArrayList<>();
    /** The hero's guild, -1 for none, whether he founded it and leads it, and the other players he took into it. */
    private long guild = -1;
    private boolean leads;
    private final java.util.Set<Long> members = new java.util.LinkedHashSet<>();
    /** The auto supply's HP and MP rates (panel 115). */
    private short[] supply = {0, 0};
    /** The player the hero trades with, -1 for none; the hero's offer (item ids and counts, his money) and the bid. */
    private long trader = -1;
    private java.util.Map<Long, Integer> heroOffer;
    private long offeredMoney;
    private long bidMoney;
    /** The player whose proposal waits for the hero's answer, -1 for none. */
    private long proposer = -1;
    /** The NPC the hero last turned to, whose call or question waits for an answer. */
    private long npcAsking = -1;
    /** The NPC whose service menu the hero opened last. */
    private long serving = -1;
    int x;
    int y;
    /** Where the hero starts, and comes back to after a warp. */
    private final int startX;
    private final int startY;
    byte dir = 1;
    private boolean loaded;
    /** Set by a warp until the client is back on the map (11205). */
    private boolean warped;
    /** Whether the hero still has the tutorial ahead (game.tutorial.on); 10205 ends it. */
    private boolean tutorial;
    /** The hero's six attributes and the points it has left to give them. */
    private final int[] attributes = {10, 10, 10, 10, 10, 10};
    /** The attributes the setup gave, to which a reset brings them back. */
    private final int[] setup = {10, 10, 10, 10, 10, 10};
    private int points;
    /** The hero's settings, one bit each as the client's saveSettings packs them. */
    private int settings;
    /** The hero's level, money and bank savings, and whether it is a citizen. */
    private final int level;
    /** The hero's score (game.hero.score), which founding a guild needs and the country's ranking lists. */
    private final int heroScore;
    long money;
    long bank;
    /** The carried pet's gauge (out of 100), which the hero's record page draws beneath it. */
    private static final int PET_GAUGE = 80;
    /** The hero's time left (the record's waitTicks): at 0 the client asks on each arrival whether to leave (232). */
    private static final int TIME_LEFT = 3600;
    /** The storage's id for a stored stack: this plus the item type. */
    private static final long STORED = 600000;
    /** The listings of the data file: fields as in game.listings. */
    private final List<String[]> listings = new ArrayList<>();
    /** What the gift bags hold: fields as in game.gifts. */
    private final List<String[]> gifts = new ArrayList<>();
    /** The lottery seller's exchange: the items it takes, each with the count it takes, and the one it gives (game.exchange). */
    private final List<Item> takes = new ArrayList<>();
    private String[] gives;
    /** The recipes of the crafting tab, each '|'-separated entry of game.recipes split at ';': its category, the item it makes (as in game.bag), then its four items (type,name). */
    private final List<String[]> recipes = new ArrayList<>();
    /** An offer on the market: its category and row, the price of one, and the item it sells whole. */
    private static final class Offer {
        final int category;
        final int row;
        final long price;
        final Item item;

        Offer(int category, int row, long price, Item item) {
            this.category = category;
            this.row = row;
            this.price = price;
            this.item = item;
        }
    }

    /** The market's offers, by their id (their item's too), at first those of game.market. */
    private final java.util.Map<Long, Offer> market = new java.util.LinkedHashMap<>();
    /** The hero's own offers among them, and the id the next offer or gift taken gets. */
    private final java.util.Set<Long> mine = new java.util.LinkedHashSet<>();
    /** The offers the last market search found. */
    private final List<Long> found = new ArrayList<>();
    private long nextId = 900000;
    /** The hero's storage: item type to the stored stack. */
    private final java.util.Map<Integer, Item> storage = new java.util.LinkedHashMap<>();
    /** What a deposit costs: the client's GameConfig.storeFee, which the storage's page shows. */
    private static final int STORE_FEE = 10;
    /** What the auction takes for each piece (the settings' comboWindow, which its panel multiplies, and the client's
     *  GameConfig.unitPrice, which it checks). */
    private static final int AUCTION_FEE = 10;
    /** The country's funds, which donations fill. */
    private long funds;
    /** The country its ruler has moved his own beside (20101's rank), and what a move takes of the funds and must leave (the
     *  client's GameConfig.baseFee and minFunds). */
    private byte seat;
    private static final int MOVE_FEE = 100, MIN_FUNDS = 1000;
    /** What leaving a guild costs a member: the client's GameConfig.guildFee, which dialog 203 names. */
    private static final int GUILD_FEE = 1000;
    /** The top level of a facility. */
    private static final int TOP_LEVEL = 5;
    /** The level (1 to TOP_LEVEL) of each service's facility, by the service kind (11 to 15 for 16 to 20), and what its next level has been given. */
    private final byte[] levels = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    private final long[] invested = new long[16];
    /** The most an order may count, and the deposit it pays (the settings' maxLives and startGold, which its page shows). */
    private static final int ORDER_MOST = 7, ORDER_DEPOSIT = 10;
    /** The smith's fees for repairing weapons, armour and ornaments (the settings' bonusTable, which his page shows). */
    private static final int[] REPAIR = {10, 20, 30};
    /** The mini-game (3 to 5) last offered, whose acceptance (11220) asks for nothing more; 0 for none. */
    private int offered;
    /** The red packets the hero may still give: one. */
    private int redPackets = 1;
    /** The reports made. */
    private int reports;
    /**
     * What the house and its licence each cost (the client's houseCost), the items they and its transfer take, the transfer's fee
     * (the settings' stepSize, which its form names), and the house: the fields of its listing, null none.
     */
    private static final int HOUSE_COST = 10000, DEED = 20041, LICENCE_PAPER = 20040, TRANSFER_PAPER = 20042, TRANSFER_FEE = 100;
    private String[] house;
    private boolean registered;

    GameWorld(Properties data, java.util.Set<String> names, long heroId) {
        this.data = data;
        this.names = names;
        this.heroId = heroId;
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
        long id = 900000;
        for (String npc : data.getProperty("game.npcs", "").split("\\|")) {
            String[] f = npc.trim().split(",");
            if (f.length >= 8) {
                npcs.put(id++, f);
            }
        }
        id = 960000;
        for (String monster : data.getProperty("game.monsters", "").split("\\|")) {
            String[] f = monster.trim().split(",");
            if (f.length == 6) {
                monsters.put(id++, f);
            }
        }
        id = 950000;
        for (String player : data.getProperty("game.players", "").split("\\|")) {
            String[] f = player.trim().split(";");
            if (f.length >= 4) {
                players.put(id++, f);
            }
        }
        friends.addAll(players.keySet());
        id = 800000;
        for (String guild : data.getProperty("game.guilds", "").split("\\|")) {
            String[] f = guild.trim().split(",");
            if (f.length == 4) {
                guilds.put(id++, f);
            }
        }
        points = Integer.parseInt(data.getProperty("game.hero.points", "0"));
        tutorial = Boolean.parseBoolean(data.getProperty("game.tutorial.on"));
        level = Integer.parseInt(data.getProperty("game.hero.level", "1"));
        heroScore = Integer.parseInt(data.getProperty("game.hero.score", "0"));
        money = Long.parseLong(data.getProperty("game.hero.money", "0"));
        long itemId = 700000;
        for (String item : data.getProperty("game.bag", "").split("\\|")) {
            String[] f = item.trim().split(",");
            if (f.length >= 3) {
                bag.add(item(itemId++, f, 0));
            }
        }
        for (String item : data.getProperty("game.mail", "").split("\\|")) {
            String[] f = item.trim().split(",");
            if (f.length >= 3) {
                mail.add(item(itemId++, f, 0));
            }
        }
        for (String listing : data.getProperty("game.listings", "").split("\\|")) {
            String[] f = listing.trim().split(",");
            if (f.length == 7) {
                listings.add(f);
            }
        }
        for (String gift : data.getProperty("game.gifts", "").split("\\|")) {
            String[] f = gift.trim().split(",");
            if (f.length == 5) {
                gifts.add(f);
            }
        }
        String[] exchange = data.getProperty("game.exchange", "").split(">");
        for (String item : exchange[0].split("\\|")) {
            String[] f = item.trim().split(",");
            if (f.length >= 3) {
                takes.add(item(0, f, 0));
            }
        }
        gives = exchange.length < 2 ? null : exchange[1].trim().split(",");
        for (String recipe : data.getProperty("game.recipes", "").split("\\|")) {
            String[] f = recipe.trim().split(";");
            if (f.length == 6) {
                recipes.add(f);
            }
        }
        for (String offer : data.getProperty("game.market", "").split("\\|")) {
            String[] f = offer.trim().split(",");
            if (f.length >= 6) {
                market.put(itemId, new Offer(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Long.parseLong(f[2]), item(itemId, f, 3)));
                itemId++;
            }
        }
        for (String skill : data.getProperty("game.skills", "").split("\\|")) {
            String[] f = skill.trim().split(",");
            if (f.length == 6) {
                Item i = new Item(itemId++, Integer.parseInt(f[0]), f[1], 1);
                i.actions = new byte[] {5, 0};
                i.skill = new int[] {Integer.parseInt(f[2]), Integer.parseInt(f[3]), Integer.parseInt(f[4]), Integer.parseInt(f[5])};
                bag.add(i);
            }
        }
        String[] start = data.getProperty("game.hero.start", "2,2").split(",");
        x = startX = Integer.parseInt(start[0].trim());
        y = startY = Integer.parseInt(start[1].trim());
    }

    boolean walkable(int cx, int cy) {
        return cx >= 0 && cy >= 0 && cx < width && cy < height && cells[cx + cy * width] > 0 && npcAt(cx, cy) < 0 && monsterAt(cx, cy) < 0;
    }

    private long npcAt(int cx, int cy) {
        for (java.util.Map.Entry<Long, String[]> e : npcs.entrySet()) {
            if (Integer.parseInt(e.getValue()[2]) == cx && Integer.parseInt(e.getValue()[3]) == cy) {
                return e.getKey();
            }
        }
        return -1;
    }

    /** The answers to one request. */
    List<Message> handle(int id, byte[] payload) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload == null ? new byte[0] : payload));
        List<Message> out = new ArrayList<>();
        switch (id) {
            case 10005:
                // the game has started: the account's heroes to choose from, or the name form for a new player
                loaded = false;
                out.add(heroName == null ? new Writer().to(20010) : heroes(new Writer()).to(20015));
                break;
            case 10015: {
                // a hero of the list: chosen (20016: its id, and loading goes on) or deleted (20016: the list left);
                // on the map, the type of a bag item that can be carried (21, or 22 once carried): false carries it
                // beside the hero, true puts it away (202 of the hero, sign 29)
                long chosen = in.readLong();
                boolean delete = in.readBoolean();
                Item pet = chosen == (int) chosen ? item((int) chosen) : null;
                if (pet != null && pet.actions.length > 0 && (pet.actions[0] == 21 || pet.actions[0] == 22)) {
                    pet.actions[0] = (byte) (delete ? 21 : 22);
                    Writer w = heroState(29).z(!delete);
                    out.add((delete ? w : w.i(pet.type).b(0).b(0).b(PET_GAUGE).b(0)).to(202));
                } else if (heroName == null || chosen != heroId) {
                    out.add(heroes(new Writer().z(true).z(false)).str(data.getProperty("game.text.nobody")).to(20016));
                } else if (!delete) {
                    out.add(new Writer().z(false).z(true).l(heroId).to(20016));
                } else {
                    synchronized (names) {
                        names.remove(heroName);
                    }
                    heroName = null;
                    deleted = true;
                    out.add(heroes(new Writer().z(false).z(false)).str(data.getProperty("game.text.deleted")).to(20016));
                }
                break;
            }
            case 10010:
                name(readString(in), out);
                break;
            case 10011:
                choices = new byte[in.readInt()];
                in.readFully(choices);
                out.add(setupResult());
                break;
            case 10000:
                if (!loaded) {
                    loaded = true;
                    out.add(hero());
                    out.add(config());
                    out.add(playerState());
                    out.add(roster());
                    out.add(bag());
                    out.add(map());
                    // the hero's score, which founding a guild needs
                    out.add(new Writer().i(heroScore).z(false).to(21300));
                    // the hero's house (none yet), its name and the partner (none)
                    out.add(new Writer().l(-1).str("").l(-1).to(21030));
                    if (tutorial) {
                        // the tutorial's texts, one for each of its steps
                        String[] texts = data.getProperty("game.tutorial").split("\\|");
                        Writer w = new Writer().i(texts.length);
                        for (String text : texts) {
                            w.str(text);
                        }
                        out.add(w.to(20060));
                    }
                }
                break;
            case 10205:
                tutorial = false;
                break;
            case 101:
                // loading finished: the hero enters the map, where the others of the data file stand
                out.add(enter(201));
                others(out);
                break;
            case 11205:
                // the client is on the map again: after a warp, the others of the data file stand there
                if (warped) {
                    warped = false;
                    others(out);
                }
                break;
            case 102:
                move(in, out);
                break;
            case 11230:
                answer(in.readInt(), in.readBoolean(), out);
                break;
            case 11221:
                result(in.readByte(), in, out);
                break;
            case 11220: {
                // the mini-game offered is taken up (the client starts it), or a repair (1 weapons, 2 armour, 3 ornaments) for its fee
                byte service = in.readByte();
                if (service == offered || service < 1 || service > 3) {
                    offered = 0;
                    break;
                }
                if (money < REPAIR[service - 1]) {
                    out.add(new Writer().str(data.getProperty("game.text.nomoney")).to(21022));
                    break;
                }
                money -= REPAIR[service - 1];
                out.add(money());
                out.add(new Writer().str(data.getProperty("game.text.repaired").replace("{0}", "" + REPAIR[service - 1])).to(21022));
                break;
            }
            case 10103: {
                // a message on a channel (0-3; 4, with an amount, goes out on the first): to the chat log
                String text = readString(in);
                byte channel = in.readByte();
                in.readLong();
                out.add(new Writer().b(channel == 4 ? 0 : channel).b(0).b(0).l(heroId).str(heroName).str(text).to(21000));
                break;
            }
            case 11007:
                // the settings: kept (all but the sound, bit 2, which stays on the phone) and echoed
                settings = in.readInt() & ~4;
                out.add(new Writer().i(settings).to(21014));
                break;
            case 11283: {
                // the allocation page's points: taken when they are no more than the hero has
                byte[] given = new byte[in.readInt()];
                in.readFully(given);
                int sum = 0;
                for (byte g : given) {
                    sum += g;
                }
                if (sum <= 0 || sum > points || given.length != 6) {
                    out.add(new Writer().str(data.getProperty("game.text.points")).to(21022));
                    break;
                }
                points -= sum;
                Writer w = new Writer().b(points);
                for (int a = 0; a < 6; a++) {
                    attributes[a] += given[a];
                    w.s(attributes[a]);
                }
                out.add(w.s(10).to(21010));
                break;
            }
            case 11036:
                ranking(in.readByte(), out);
                break;
            case 11051: {
                // citizenship, once, for its fee (the client's GameConfig.requiredMoney)
                if (registered || money < 1000) {
                    out.add(new Writer().str(data.getProperty(registered ? "game.text.registered" : "game.text.nomoney")).to(21056));
                    break;
                }
                registered = true;
                money -= 1000;
                // the hero's strength and attributes, in the order 2, 3, 4, 5, 0, 1
                Writer w = new Writer().str(data.getProperty("game.text.citizen")).s(10).s(10).s(10);
                for (int a : new int[] {2, 3, 4, 5, 0, 1}) {
                    w.s(attributes[a]);
                }
                out.add(w.to(21055));
                out.add(money());
                break;
            }
            case 11280: {
                // the attribute reset (the client's GameConfig.resetCost): the points given come back
                if (money < 1000) {
                    out.add(new Writer().str(data.getProperty("game.text.nomoney")).z(false).to(21550));
                    break;
                }
                money -= 1000;
                Writer w = new Writer().str(data.getProperty("game.text.reset"));
                for (int a = 0; a < 6; a++) {
                    points += attributes[a] - setup[a];
                    attributes[a] = setup[a];
                }
                w.z(true).b(points);
                for (int a = 0; a < 6; a++) {
                    w.s(attributes[a]);
                }
                out.add(w.s(10).to(21550));
                out.add(money());
                break;
            }
            case 11038: {
                // the auto supply's two rates (panel 115), sent back with a message (21075); a rate outside 0 to 100 (the
                // client's GameConfig.maxPoints; an empty row sends -1) is refused with the rates kept (21076)
                short hp = in.readShort();
                short mp = in.readShort();
                if (hp < 0 || mp < 0 || hp > 100 || mp > 100) {
                    out.add(new Writer().s(supply[0]).s(supply[1]).str(data.getProperty("game.text.nosupply")).to(21076));
                    break;
                }
                supply = new short[] {hp, mp};
                out.add(new Writer().s(hp).s(mp).str(data.getProperty("game.text.supply").replace("{0}", "" + hp).replace("{1}", "" + mp)).to(21075));
                break;
            }
            case 11045: {
                // the ruler's move of his country beside another (21070, the country moved to), for MOVE_FEE of its
                // funds; refused (21071) while they are below MIN_FUNDS
                byte to = in.readByte();
                if (funds < MIN_FUNDS) {
                    out.add(new Writer().str(data.getProperty("game.text.nofunds")).to(21071));
                    break;
                }
                funds -= MOVE_FEE;
                seat = to;
                out.add(new Writer().b(seat).to(21070));
                break;
            }
            case 11016: {
                // a donation to the country (100 at least, no more than the hero holds)
                long amount = in.readLong();
                if (amount < 100 || amount > money) {
                    out.add(new Writer().str(data.getProperty("game.text.nomoney")).to(21046));
                    break;
                }
                money -= amount;
                funds += amount;
                out.add(new Writer().l(money).b(0).l(funds).str(data.getProperty("game.text.donated") + funds).to(21045));
                break;
            }
            case 11034: {
                // a country's ranking by score (21080): the hero's (0), where he and the other players all are (his score is
                // game.hero.score, theirs 0), or the others' (1), who have no one in this world
                Writer w = new Writer().z(true).z(false);
                if (in.readByte() != 0) {
                    out.add(w.i(0).to(21080));
                    break;
                }
                w.i(1 + players.size()).l(heroId).str(heroName).b(level).i(heroScore).z(false).i(0);
                for (java.util.Map.Entry<Long, String[]> e : players.entrySet()) {
                    w.l(e.getKey()).str(e.getValue()[3]).b(Integer.parseInt(e.getValue()[4])).i(0).z(false).i(0);
                }
                out.add(w.to(21080));
                break;
            }
            case 15034: {
                // an application to a player of that ranking (21085)
                in.readLong();
                long to = in.readLong();
                String name = to == heroId ? heroName : players.containsKey(to) ? players.get(to)[3] : null;
                out.add(new Writer().str(name == null ? data.getProperty("game.text.noplayer") : data.getProperty("game.text.applied").replace("{0}", name)).to(21085));
                break;
            }
            case 15065: {
                // an order of a count (at most ORDER_MOST) at a price each, for which the deposit is paid (26005, the money 21480);
                // refused when the deposit and the order come to more than the money held
                long count = in.readLong();
                int price = in.readInt();
                String refused = count > ORDER_MOST ? "game.text.toomany" : ORDER_DEPOSIT + count * price > money ? "game.text.nomoney" : null;
                if (refused == null) {
                    money -= ORDER_DEPOSIT;
                    out.add(money());
                }
                out.add(new Writer().b(refused == null ? 0 : 1).str(refused != null ? data.getProperty(refused) : data.getProperty("game.text.ordered")
                        .replace("{0}", Long.toString(count)).replace("{1}", Integer.toString(price)).replace("{2}", Integer.toString(ORDER_DEPOSIT))).to(26005));
                break;
            }
            case 11090: {
                // a house bought by its listing's number, for the deed and HOUSE_COST (21095, the house 21030); the listing is
                // then gone. Refused (21096) when no listing has that number
                long number = in.readLong();
                String[] listing = listing(number);
                Item deed = item(DEED);
                if (listing == null || deed == null || money < HOUSE_COST) {
                    out.add(new Writer().str(data.getProperty(listing == null ? "game.text.nolisting" : deed == null ? "game.text.nopaper" : "game.text.nomoney")).to(21096));
                    break;
                }
                listings.remove(listing);
                house = listing;
                pay(deed, HOUSE_COST, out);
                out.add(new Writer().l(number).str(house[1]).l(-1).to(21030));
                out.add(new Writer().str(data.getProperty("game.text.house").replace("{0}", house[1])).to(21095));
                break;
            }
            case 11260: {
                // the house's licence, for its paper and HOUSE_COST (21100); refused (21101) when either lacks
                Item paper = item(LICENCE_PAPER);
                if (paper == null || money < HOUSE_COST) {
                    out.add(new Writer().str(data.getProperty(paper == null ? "game.text.nopaper" : "game.text.nomoney")).to(21101));
                    break;
                }
                pay(paper, HOUSE_COST, out);
                out.add(new Writer().str(data.getProperty("game.text.licence").replace("{0}", house[1])).to(21100));
                break;
            }
            case 11057: {
                // the house put up for transfer: its listing comes back under the price, title and text given, for the transfer
                // paper and TRANSFER_FEE (21022); the first long, the client's rows per page, is not needed
                in.readLong();
                long price = in.readLong();
                String title = readString(in);
                String text = readString(in);
                Item paper = item(TRANSFER_PAPER);
                String refused = house == null ? "game.text.nohouse" : paper == null ? "game.text.nopaper" : money < TRANSFER_FEE ? "game.text.nomoney" : null;
                if (refused != null) {
                    out.add(new Writer().str(data.getProperty(refused)).to(21022));
                    break;
                }
                listings.add(new String[] {house[0], title, house[2], house[3], text, Long.toString(price), house[6]});
                pay(paper, TRANSFER_FEE, out);
                out.add(new Writer().str(data.getProperty("game.text.transfer").replace("{0}", house[1]).replace("{1}", Long.toString(price))).to(21022));
                break;
            }
            case 11062:
                // a report (25048 mode 0): its number, and the question whether to pass it on
                out.add(new Writer().b(0).str(data.getProperty("game.text.report").replace("{0}", Integer.toString(++reports))).to(25048));
                break;
            case 11063:
                // the last report passed on to the game masters (25048 mode 1)
                out.add(new Writer().b(1).str(data.getProperty("game.text.reported").replace("{0}", Integer.toString(reports))).to(25048));
                break;
            case 15200:
                // whether red packets may be given (21060): the money held and the packets left
                out.add(new Writer().l(money).b(redPackets).to(21060));
                break;
            case 11042: {
                // red packets: a sum in packets of an amount each, no more than held, handed round to the other players
                // (21087, the money 21480), else 21088
                long sum = in.readLong();
                long each = in.readLong();
                if (redPackets == 0 || each <= 0 || each > sum || sum > money || players.isEmpty()) {
                    out.add(new Writer().str(data.getProperty(sum > money ? "game.text.nomoney" : "game.text.nopackets")).to(21088));
                    break;
                }
                money -= sum;
                redPackets--;
                List<String[]> takers = new ArrayList<>(players.values());
                for (long n = 0; n < sum / each; n++) {
                    String[] f = takers.get((int) (n % takers.size()));
                    f[5] = Long.toString(Long.parseLong(f[5]) + each + (n == sum / each - 1 ? sum % each : 0));
                }
                out.add(money());
                out.add(new Writer().str(data.getProperty("game.text.redpackets").replace("{0}", Long.toString(sum / each))
                        .replace("{1}", Long.toString(sum))).to(21087));
                break;
            }
            case 11029: {
                // a facility's level page (21040)
                byte tab = in.readByte();
                out.add(facility(new Writer().b(tab), tab).to(21040));
                break;
            }
            case 11030: {
                // money given to a facility, the hero's (mode 0) or the country's funds (1): 100 at least, no more than held,
                // not past the top level; level n needs n * 100 (21042), else 21043
                byte tab = in.readByte();
                byte mode = in.readByte();
                long amount = in.readLong();
                if (amount < 100 || amount > (mode == 0 ? money : funds) || levels[tab] >= TOP_LEVEL) {
                    out.add(new Writer().b(1).str(data.getProperty(levels[tab] >= TOP_LEVEL ? "game.text.toplevel" : "game.text.nomoney")).to(21043));
                    break;
                }
                invested[tab] += amount;
                while (levels[tab] < TOP_LEVEL && invested[tab] >= toNext(tab)) {
                    invested[tab] -= toNext(tab);
                    levels[tab]++;
                }
                String text = data.getProperty("game.text.invested").replace("{0}", Byte.toString(levels[tab]));
                Writer w = new Writer().b(tab).b(mode);
                if (mode == 0) {
                    money -= amount;
                    w.l(money).b(0).str(text);
                } else {
                    funds -= amount;
                    w.l(funds).str(text);
                }
                out.add(facility(w, tab).to(21042));
                break;
            }
            case 15022: {
                // a deposit: that many of a bag item go into storage (25011 gives the bag its new count)
                long itemId = in.readLong();
                int count = in.readInt();
                // the page's fee (the client's GameConfig.storeFee) is paid first; a stack deposited whole leaves the bag
                Item item = money < STORE_FEE ? null : takeOut(itemId, count, false);
                if (item == null) {
                    out.add(new Writer().b(1).str(data.getProperty(money < STORE_FEE ? "game.text.nomoney" : "game.text.nostock")).to(25011));
                    break;
                }
                money -= STORE_FEE;
                Item stored = storage.computeIfAbsent(item.type, t -> copy(item, item.id, 0));
                stored.value += count;
                out.add(new Writer().b(0).str(data.getProperty("game.text.stored").replace("{0}", item.name) + stored.value)
                        .i(0).l(itemId).i(item.value).to(25011));
                out.add(money());
                break;
            }
            case 15002: {
                // the storage's page: each stored stack, with the storage's own id for it
                Writer w = new Writer().b(0).i(1).i(storage.size()).i(0).i(0);
                for (Item i : storage.values()) {
                    w.l(STORED + i.type).i(i.type).b(5).s(0).str(i.name).i(1).b(0).i(i.value).b(0).str(i.name)
                            .i(i.type).z(true).i(0).z(false);
                }
                out.add(w.to(25008));
                break;
            }
            case 15021: {
                // a withdrawal: the whole stored stack goes back into the bag (25012 brings it)
                long storedId = in.readLong();
                Item stored = storage.remove((int) (storedId - STORED));
                if (stored == null) {
                    out.add(new Writer().b(1).str(data.getProperty("game.text.nostock")).to(25012));
                    break;
                }
                Item item = stock(stored);
                changed(item, stored.value, false);
                Writer w = new Writer().b(0).str(data.getProperty("game.text.taken").replace("{0}", item.name) + item.value)
                        .i(0).l(storedId).i(0);
                out.add(bagItem(w, item).to(25012));
                break;
            }
            case 11031: {
                // equipping a bag item that is equipment and not yet worn (25042)
                Item gear = byId(in.readLong());
                if (gear == null || gear.kind == 0 || gear.worn) {
                    out.add(new Writer().b(1).str(data.getProperty("game.text.noequip")).to(25042));
                } else {
                    gear.worn = true;
                    out.add(new Writer().b(0).str(data.getProperty("game.text.equipped").replace("{0}", gear.name)).l(gear.id).to(25042));
                }
                break;
            }
            case 15028: {
                // taking a worn item off (25043: the item, no set and no bindings undone)
                Item gear = byId(in.readLong());
                if (gear != null && gear.worn) {
                    gear.worn = false;
                    out.add(new Writer().l(gear.id).z(false).z(false).str(data.getProperty("game.text.takenoff").replace("{0}", gear.name)).to(25043));
                } else {
                    out.add(new Writer().l(-1).z(false).z(false).str(data.getProperty("game.text.noequip")).to(25043));
                }
                break;
            }
            case 15008: {
                // discarding some of a bag item: 25041 gives what is left; more than held is refused
                Item item = takeOut(in.readLong(), in.readInt(), false);
                if (item == null) {
                    out.add(new Writer().b(1).str(data.getProperty("game.text.nostock")).to(25041));
                } else {
                    out.add(new Writer().b(0).str(data.getProperty("game.text.discarded").replace("{0}", item.name) + item.value)
                            .l(item.id).i(item.value).to(25041));
                }
                break;
            }
            case 15032: {
                // one of the hero's own offers taken back into the bag (25024: the offer, the bag item)
                long taken = in.readLong();
                if (mine.remove(taken)) {
                    Item listed = market.remove(taken).item;
                    int count = listed.value;
                    Item back = stock(listed);
                    changed(back, count, false);
                    out.add(bagItem(new Writer().b(0).str(data.getProperty("game.text.unlisted").replace("{0}", listed.name)).l(taken), back).to(25024));
                    break;
                }
                // else a skill onto a free quick-bar slot (25045: done, the slot, a message, the skill)
                Item item = byId(taken);
                byte slot = in.readByte();
                if (item == null || item.skill == null || slot < 0 || slot > 5) {
                    out.add(new Writer().b(1).b(slot).str(data.getProperty("game.text.noskill")).to(25045));
                } else {
                    item.slot = slot;
                    out.add(new Writer().b(0).b(slot).str("").l(item.id).to(25045));
                }
                break;
            }
            case 15019: {
                // the skill in that quick-bar slot off the bar (25047: the skill, -1 for none)
                byte slot = in.readByte();
                long off = -1;
                for (Item i : bag) {
                    if (i.skill != null && i.slot == slot) {
                        i.slot = -1;
                        off = i.id;
                    }
                }
                out.add(new Writer().l(off).to(25047));
                break;
            }
            case 15007:
                // the attack's own request: acknowledged (25006), which ends the client's wait
                out.add(new Writer().to(25006));
                break;
            case 15059: {
                // an item's description (25023): its name, how many are held and what one sells for
                Item item = in.readByte() == 6 ? null : byId(in.readLong());
                out.add(new Writer().str(item == null ? data.getProperty("game.text.nostock") : data.getProperty("game.text.about")
                        .replace("{0}", item.name).replace("{1}", "" + item.value).replace("{2}", "" + item.price)).to(25023));
                break;
            }
            case 15000: {
                // a market search (25002): the offers of that category and row, at no more than the price when one is given
                byte category = in.readByte();
                byte row = in.readByte();
                in.readByte();
                int most = in.readInt();
                found.clear();
                for (java.util.Map.Entry<Long, Offer> e : market.entrySet()) {
                    Offer o = e.getValue();
                    if (o.category == category && o.row == row && (most <= 0 || o.price <= most)) {
                        found.add(e.getKey());
                    }
                }
                if (found.isEmpty()) {
                    out.add(new Writer().b(1).i(1).i(0).str(data.getProperty("game.text.nooffer")).to(25002));
                    break;
                }
                out.add(foundPage(1));
                break;
            }
            case 15001:
                // a page (from 1) of what the last search found: after the four ints of the search (15001), or alone (15063)
                in.readInt();
                in.readInt();
                in.readInt();
                in.readInt();
            case 15063:
                out.add(foundPage(in.readInt()));
                break;
            case 15061: {
                // a gift bag's page (26001): what it still holds, as the client's level-6 items; an empty one says so
                byte of = in.readByte();
                int page = in.readInt();
                List<String[]> held = new ArrayList<>();
                for (String[] f : gifts) {
                    if (Integer.parseInt(f[0]) == of) {
                        held.add(f);
                    }
                }
                if (held.isEmpty()) {
                    out.add(new Writer().b(1).str(data.getProperty("game.text.nogift")).to(26001));
                    break;
                }
                Writer w = new Writer().b(0).i(page).i(held.size());
                for (String[] f : held) {
                    w.i(Integer.parseInt(f[1])).b(Integer.parseInt(f[2])).str(f[3]).str(f[4]);
                }
                out.add(w.to(26001));
                break;
            }
            case 25016: {
                // a crafting category's recipes (50005: each the four items it takes and the one it makes), or a message
                int category = in.readInt();
                List<String[]> shown = new ArrayList<>();
                for (String[] r : recipes) {
                    if (Integer.parseInt(r[0]) == category) {
                        shown.add(r);
                    }
                }
                Writer w = new Writer().i(shown.size());
                for (String[] r : shown) {
                    for (int k = 2; k < 6; k++) {
                        String[] f = r[k].split(",");
                        w.i(Integer.parseInt(f[0])).str(f[1]).i(Integer.parseInt(f[0]));
                    }
                    String[] made = r[1].split(",");
                    w.i(Integer.parseInt(made[0])).str(made[1]).i(Integer.parseInt(made[0]));
                }
                out.add((shown.isEmpty() ? w.str(data.getProperty("game.text.norecipe")) : w).to(50005));
                break;
            }
            case 15050: {
                // the four items of a recipe made into its item (25049: what is made), or refused when they are no recipe's or not held
                java.util.Map<Long, Integer> used = new java.util.HashMap<>();
                List<Integer> types = new ArrayList<>();
                for (int k = 0; k < 4; k++) {
                    Item item = byId(in.readLong());
                    if (item != null) {
                        used.merge(item.id, 1, Integer::sum);
                        types.add(item.type);
                    }
                }
                String[] recipe = null;
                java.util.Collections.sort(types);
                for (String[] r : recipes) {
                    List<Integer> needs = new ArrayList<>();
                    for (int k = 2; k < 6; k++) {
                        needs.add(Integer.parseInt(r[k].split(",")[0]));
                    }
                    java.util.Collections.sort(needs);
                    recipe = needs.equals(types) ? r : recipe;
                }
                boolean held = recipe != null;
                for (java.util.Map.Entry<Long, Integer> e : used.entrySet()) {
                    held &= held(e.getKey(), e.getValue()) != null;
                }
                if (!held) {
                    out.add(new Writer().b(9).str(data.getProperty("game.text.nocraft")).z(false).to(25049));
                    break;
                }
                for (java.util.Map.Entry<Long, Integer> e : used.entrySet()) {
                    takeOut(e.getKey(), e.getValue(), false);
                }
                Item made = stock(item(nextId++, recipe[1].split(","), 0));
                changed(made, 1, false);
                out.add(bagItem(new Writer().b(0).str(data.getProperty("game.text.crafted").replace("{0}", made.name)).z(true), made).z(false).to(25049));
                break;
            }
            case 15014: {
                // the lottery seller's exchange (25015): the items it takes, then the one it gives (kind 0)
                Writer w = new Writer().b(takes.size());
                for (Item i : takes) {
                    fullItem(w, i, "");
                }
                out.add(fullItem(w.b(0).z(true), item(0, gives, 0), "").to(25015));
                break;
            }
            case 15051: {
                // that exchange made (25016: each stack taken with what is left of it, then the item given), or refused
                boolean held = gives != null;
                for (Item i : takes) {
                    held &= item(i.type) != null && item(i.type).value >= i.value;
                }
                if (!held) {
                    out.add(new Writer().b(1).str(data.getProperty("game.text.noexchange")).to(25016));
                    break;
                }
                Item got = item(nextId++, gives, 0);
                Writer w = new Writer().b(0).str(data.getProperty("game.text.exchanged").replace("{0}", got.name)).b(0).b(takes.size());
                for (Item i : takes) {
                    Item taken = takeOut(item(i.type).id, i.value, false);
                    w.l(taken.id).i(taken.value);
                }
                Item now = stock(got);
                changed(now, got.value, false);
                out.add(bagItem(w.b(1), now).to(25016));
                break;
            }
            case 15062: {
                // a gift taken out of its bag into the hero's (26002: its type, price kind and name)
                byte kind = in.readByte();
                int type = in.readInt();
                String[] gift = null;
                for (String[] f : gifts) {
                    if (Integer.parseInt(f[1]) == type && Integer.parseInt(f[2]) == kind) {
                        gift = f;
                    }
                }
                if (gift == null) {
                    out.add(new Writer().b(1).str(data.getProperty("game.text.nostock")).to(26002));
                    break;
                }
                gifts.remove(gift);
                Item got = new Item(nextId++, type, gift[3], 1);
                got.gift = true;
                got.actions = new byte[] {17, 19, 0};
                bag.add(got);
                out.add(new Writer().b(0).str(data.getProperty("game.text.redeemed").replace("{0}", gift[3])).i(type).b(kind).str(gift[3]).to(26002));
                break;
            }
            case 15009: {
                // at the listing agent (services 21), the listings on one page (21110), or a message when there are none (21111)
                if (serving != -1 && npcs.get(serving)[5].equals("21")) {
                    out.add(listings.isEmpty() ? new Writer().str(data.getProperty("game.text.nolisting")).to(21111) : listings(listings, 0, 1).to(21110));
                    break;
                }
                // else the hero's own offers, at most four (25021)
                in.readInt();
                Writer w = new Writer().b(mine.size());
                for (Long offer : mine) {
                    offer(w, offer);
                }
                out.add(w.to(25021));
                break;
            }
            case 15020: {
                // some of a bag item offered on the market of that category at a price each (25022: the item, the offer)
                long itemId = in.readLong();
                byte category = in.readByte();
                in.readByte();
                int price = in.readInt();
                int count = in.readInt();
                Item item = mine.size() < 4 && price > 0 ? takeOut(itemId, count, false) : null;
                if (item == null) {
                    out.add(new Writer().b(1).str(data.getProperty("game.text.nostock")).to(25022));
                    break;
                }
                long offer = nextId++;
                market.put(offer, new Offer(category, 0, price, copy(item, offer, count)));
                mine.add(offer);
                out.add(new Writer().b(0).str(data.getProperty("game.text.listed").replace("{0}", item.name)).l(itemId).l(offer).b(0).b(0).i(0)
                        .i(count).str(about(offer)).to(25022));
                break;
            }
            case 15018: {
                // buying an offer whole (25019 brings the item to the bag, 21480 the money); not for more money than is held
                long offer = in.readLong();
                Offer o = market.get(offer);
                if (o == null) {
                    out.add(new Writer().b(1).str(data.getProperty("game.text.nostock")).to(25019));
                    break;
                }
                int count = o.item.value;
                long cost = o.price * count;
                if (cost > money) {
                    out.add(new Writer().b(1).str(data.getProperty("game.text.nomoney")).to(25019));
                    break;
                }
                market.remove(offer);
                mine.remove(offer);
                money -= cost;
                Item bought = stock(o.item);
                changed(bought, count, false);
                Writer w = new Writer().b(0).str(data.getProperty("game.text.bought").replace("{0}", o.item.name) + cost).l(offer).i(0).i(1);
                out.add(bagItem(w, bought).z(false).to(25019));
                out.add(money());
                break;
            }
            case 15033: {
                // selling some of a bag item at its price (25025 gives what is left, 21480 the money)
                long sold = in.readLong();
                int count = in.readInt();
                Item item = takeOut(sold, count, true);
                if (item == null) {
                    out.add(new Writer().b(1).str(data.getProperty("game.text.nostock")).to(25025));
                } else {
                    money += (long) item.price * count;
                    out.add(new Writer().b(0).str(data.getProperty("game.text.sold").replace("{0}", item.name) + item.price * count)
                            .l(item.id).i(item.value).to(25025));
                    out.add(money());
                }
                break;
            }
            case 11056: {
                // a gift of the bag (level 6, known by its type) thrown away (25052: not a level-8 item, its type)
                int type = in.readInt();
                Item gift = item(type);
                if (gift == null || !gift.gift) {
                    out.add(new Writer().z(false).i(-1).str(data.getProperty("game.text.nostock")).to(25052));
                    break;
                }
                bag.remove(gift);
                changed(gift, -gift.value, false);
                out.add(new Writer().z(false).i(type).str(data.getProperty("game.text.thrown").replace("{0}", gift.name)).to(25052));
                break;
            }
            case 15023:
            case 11013:
            case 15026:
            case 15054:
                itemEntry(id, in, out);
                break;
            case 15066: {
                // unsealing a sealed bag item, which uses up one of the item its seal names (25030: none
                // of its hidden values shown, then what is left of that item)
                Item item = byId(in.readLong());
                Item charm = item == null || item.seal == 0 ? null : item(item.seal);
                if (charm == null || takeOut(charm.id, 1, false) == null) {
                    out.add(new Writer().b(1).str(data.getProperty("game.text.nounseal")).to(25030));
                    break;
                }
                item.seal = 0;
                out.add(new Writer().b(0).str(data.getProperty("game.text.unsealed").replace("{0}", item.name)).l(item.id).i(0).i(1)
                        .l(charm.id).i(0).i(charm.value).to(25030));
                break;
            }
            case 15064: {
                // using one of a bag item whose menu offers it (16): a money bag opens to its worth (25026 gives what is left, 21480 the money)
                Item item = byId(in.readLong());
                if (!offers(item, 16)) {
                    out.add(new Writer().b(1).str(data.getProperty("game.text.nouse")).to(25026));
                    break;
                }
                takeOut(item.id, 1, false);
                money += item.price;
                out.add(new Writer().b(0).str(data.getProperty("game.text.used").replace("{0}", item.name) + item.price)
                        .l(item.id).i(item.value).to(25026));
                out.add(money());
                break;
            }
            case 11035: {
                // the estate's page (game.estate): its motto, its signature and its notes (21065), or none (21066)
                String[] f = (data.getProperty("game.estate", "") + "||").split("\\|", -1);
                out.add(f[2].isEmpty() ? new Writer().str(f[0]).str(f[1]).to(21066) : new Writer().str(f[0]).str(f[1]).str(f[2]).to(21065));
                break;
            }
            case 11006: {
                // a listing searched by its number (21107), or none with that number (21108)
                String[] listing = listing(in.readLong());
                out.add(listing == null ? new Writer().str(data.getProperty("game.text.nolisting")).to(21108)
                        : listings(java.util.Collections.singletonList(listing), -1, 0).to(21107));
                break;
            }
            case 50006: {
                // a page (from 1) of the guild's letters, 15 on a page, after how many there are and the page count; -1 for a hero with no guild
                int page = in.readInt();
                if (guild == -1) {
                    out.add(new Writer().i(-1).to(25010));
                    break;
                }
                List<Item> shown = page(mail, page);
                Writer w = new Writer().i(mail.size()).b(0).i(Math.max(1, (mail.size() + 14) / 15)).i(shown.size());
                for (Item i : shown) {
                    fullItem(w, i, i.name);
                }
                out.add(w.to(25010));
                break;
            }
            case 15058: {
                // a letter's item taken into the bag (25056: the bag item, the letter and what is left of it, the letters left)
                in.readInt();
                long letter = in.readLong();
                Item item = mail.stream().filter(i -> i.id == letter).findFirst().orElse(null);
                if (item == null) {
                    out.add(new Writer().b(1).str(data.getProperty("game.text.nostock")).to(25056));
                    break;
                }
                mail.remove(item);
                int count = item.value;
                Item held = stock(item);
                changed(held, count, false);
                Writer w = new Writer().b(0).str(data.getProperty("game.text.redeemed").replace("{0}", item.name));
                out.add(bagItem(w, held).l(letter).i(0).i(mail.size()).to(25056));
                break;
            }
            case 50011:
            case 50010: {
                // the bag's changes from one day to another, both included (50010: the sales alone), listed by 50021/50020
                String[] from = readString(in).split("-");
                String[] to = readString(in).split("-");
                java.time.LocalDate first = java.time.LocalDate.of(Integer.parseInt(from[0]), Integer.parseInt(from[1]), Integer.parseInt(from[2]));
                java.time.LocalDate last = java.time.LocalDate.of(Integer.parseInt(to[0]), Integer.parseInt(to[1]), Integer.parseInt(to[2]));
                List<Object[]> found = new ArrayList<>();
                for (Object[] c : changes) {
                    java.time.LocalDate day = (java.time.LocalDate) c[0];
                    if (!day.isBefore(first) && !day.isAfter(last) && (id == 50011 || (Boolean) c[3])) {
                        found.add(c);
                    }
                }
                Writer w = found.isEmpty() ? new Writer().i(-1).str(data.getProperty("game.text.norecords")) : new Writer().i(found.size());
                for (Object[] c : found) {
                    w.str(c[0] + " " + c[1]).i((Integer) c[2]);
                }
                out.add(w.to(id + 10));
                break;
            }
            case 11250:
                // the lottery: how many numbers (at most 8, at 10 each) the hero's money buys; fewer than two, none
                if (money < 20) {
                    out.add(new Writer().z(false).str(data.getProperty("game.text.nomoney")).to(21570));
                } else {
                    out.add(new Writer().z(true).str(data.getProperty("game.text.lottery")).i((int) Math.min(8, money / 10)).to(21570));
                }
                break;
            case 11040: {
                // numbers 1 to n bought: one of 1 to 10 is drawn; a hit wins 100
                int n = in.readInt();
                if (n < 1 || n * 10 > money) {
                    out.add(new Writer().z(false).str(data.getProperty("game.text.nomoney")).to(21572));
                    break;
                }
                int drawn = 1 + random.nextInt(10);
                money += (drawn <= n ? 100 : 0) - n * 10;
                out.add(money());
                draws.add(data.getProperty(drawn <= n ? "game.text.hit" : "game.text.miss").replace("{0}", Integer.toString(n)).replace("{1}", Integer.toString(drawn)));
                out.add(new Writer().z(true).str(draws.get(draws.size() - 1)).to(21572));
                break;
            }
            case 11307:
                // the draws so far, one a line
                out.add(new Writer().z(true).str(draws.isEmpty() ? data.getProperty("game.text.nodraw") : String.join("^", draws)).to(21571));
                break;
            case 11240: {
                // an entry of the help tree (game.help: id,holder,name,text; 0 is its root): the
                // entries it holds, or its text when it holds none, with its holder for going back
                int open = in.readInt();
                in.readBoolean();
                List<String[]> held = new ArrayList<>();
                String text = "";
                int holder = 0;
                for (String entry : data.getProperty("game.help").split("\\|")) {
                    String[] f = entry.split(",", 4);
                    if (Integer.parseInt(f[1]) == open) {
                        held.add(f);
                    }
                    if (Integer.parseInt(f[0]) == open) {
                        holder = Integer.parseInt(f[1]);
                        text = f[3];
                    }
                }
                Writer w = new Writer().z(true).z(!held.isEmpty()).i(holder);
                if (held.isEmpty()) {
                    w.str(text);
                } else {
                    w.i(held.size());
                    for (String[] f : held) {
                        w.i(Integer.parseInt(f[0])).str(f[2]);
                    }
                }
                out.add(w.to(20104));
                break;
            }
            case 11301:
                // the roster again, which the client asks for now and then
                out.add(roster());
                break;
            case 11012: {
                // friends taken off the roster: gone, and the client drops them too (21024)
                for (int n = in.readShort(); n > 0; n--) {
                    friends.remove(in.readLong());
                }
                out.add(new Writer().to(21024));
                break;
            }
            case 11306: {
                // the guild list: id, name, points, level and member count of each
                Writer w = new Writer().i(guilds.size());
                for (java.util.Map.Entry<Long, String[]> e : guilds.entrySet()) {
                    String[] f = e.getValue();
                    w.l(e.getKey()).str(f[0]).b(Integer.parseInt(f[3])).s(Integer.parseInt(f[1])).s(Integer.parseInt(f[2]));
                }
                out.add(w.to(21116));
                break;
            }
            case 11015: {
                // an application to a guild with room (level 1 holds 20, each level 20 more)
                long guild = in.readLong();
                String[] f = guilds.get(guild);
                if (f == null || full(f) || !applied.add(guild)) {
                    out.add(new Writer().str(data.getProperty(applied.contains(guild) ? "game.text.again" : "game.text.noroom")).to(21121));
                    break;
                }
                out.add(new Writer().l(guild).str(data.getProperty("game.text.applied").replace("{0}", f[0])).to(21120));
                // the guild takes the application by inviting the hero (21027: the guild, the text), who answers with 11019;
                // the invitation also waits on the message list (kind 4, from the guild)
                String text = data.getProperty("game.text.guildinvite").replace("{0}", f[0]);
                out.add(new Writer().l(guild).str(text).to(21027));
                out.add(record(4, guild, f[0], text));
                break;
            }
            case 11019: {
                // the answer to a guild's invitation: yes makes a hero with no guild its member (21029: the guild and its name)
                long to = in.readLong();
                boolean yes = in.readBoolean();
                String[] f = guilds.get(to);
                if (f == null || guild != -1 || !applied.contains(to)) {
                    break;
                }
                if (yes) {
                    guild = to;
                    leads = false;
                    join(f, 1);
                    out.add(new Writer().l(to).str(f[0]).to(21029));
                }
                out.add(new Writer().str(data.getProperty(yes ? "game.text.joined" : "game.text.declined").replace("{0}", f[0])).to(21022));
                break;
            }
            case 11064: {
                // founding a guild under a name no guild has (21029: the guild and its name); the founder leads it
                String name = readString(in);
                if (guild != -1 || guilds.values().stream().anyMatch(f -> f[0].equals(name))) {
                    out.add(new Writer().str(data.getProperty("game.text.guildname")).to(21022));
                    break;
                }
                guild = guilds.keySet().stream().mapToLong(Long::longValue).max().orElse(799999) + 1;
                guilds.put(guild, new String[] {name, "1", "1", "0"});
                leads = true;
                out.add(new Writer().l(guild).str(name).to(21029));
                out.add(new Writer().str(data.getProperty("game.text.founded").replace("{0}", name)).to(21022));
                break;
            }
            case 11005:
                out.add(guildMembers());
                break;
            case 11067:
                // the leader ends the guild (dialog 202, offered to him alone); 21130 clears the hero's guild; a member is refused
                if (!leads) {
                    out.add(new Writer().str(data.getProperty("game.text.notleader")).to(21136));
                } else if (guilds.remove(guild) != null) {
                    guild = -1;
                    leads = false;
                    members.clear();
                    out.add(new Writer().str(data.getProperty("game.text.dissolved")).to(21130));
                }
                break;
            case 11068: {
                // a member leaves the guild for its fee (dialog 203, whose question names the client's GameConfig.guildFee); 21135
                // clears the hero's guild; its leader is refused, and so is a member without the fee
                String[] f = guilds.get(guild);
                if (f == null || leads || money < GUILD_FEE) {
                    out.add(new Writer().str(data.getProperty(f == null ? "game.text.noguild" : leads ? "game.text.leader" : "game.text.nomoney")).to(21136));
                    break;
                }
                guild = -1;
                members.clear();
                money -= GUILD_FEE;
                join(f, -1);
                out.add(new Writer().str(data.getProperty("game.text.left").replace("{0}", f[0])).to(21135));
                out.add(money());
                break;
            }
            case 11050: {
                // the leader takes a member off (dialog 201, which takes his row off the page), then the page gets the list
                // again, with the guild's new member count
                long member = in.readLong();
                if (!leads || !members.remove(member)) {
                    out.add(new Writer().str(data.getProperty(leads ? "game.text.nobody" : "game.text.notleader")).to(21022));
                } else {
                    String[] f = guilds.get(guild);
                    join(f, -1);
                    out.add(new Writer().str(data.getProperty("game.text.removed").replace("{0}", players.get(member)[3])).to(21022));
                }
                out.add(guildMembers());
                break;
            }
            case 11069: {
                // the guild letter (an input of type 13, offered to the leader): it goes to the members he took in
                String text = readString(in);
                out.add(new Writer().str(guild == -1 ? data.getProperty("game.text.noguild")
                        : data.getProperty("game.text.guildnote").replace("{0}", Integer.toString(members.size())).replace("{1}", text)).to(21022));
                break;
            }
            case 11200: {
                // the waypoint list: the NPCs of the map, named, each at its cell (x << 16 | y), and last
                // the village's entrance, the hero's start, where no one stands (so the client follows it)
                String names = npcs.values().stream().map(f -> f[4]).collect(java.util.stream.Collectors.joining("^"));
                Writer w = new Writer().z(true).i(in.readInt()).str(names + "^" + data.getProperty("game.text.entrance")).i(npcs.size() + 1);
                for (String[] f : npcs.values()) {
                    w.i(Integer.parseInt(f[2]) << 16 | Integer.parseInt(f[3]));
                }
                w.i(startX << 16 | startY);
                // in the tutorial, the first waypoint (the village head) is the one to choose
                out.add((tutorial ? w.b(0).b(1).s(0).b(1) : w.b(0).b(0)).to(21400));
                break;
            }
            case 11009: {
                // following a waypoint to the NPC standing there: its call or question
                long npc = in.readLong();
                if (npcs.containsKey(npc)) {
                    call(npc, out);
                }
                break;
            }
            case 11032: {
                // the bank: 0 puts money in, 1 takes savings out; no more than is held
                boolean in0 = in.readInt() == 0;
                long amount = in.readLong();
                if (amount <= 0 || amount > (in0 ? money : bank)) {
                    out.add(new Writer().str(data.getProperty(in0 ? "game.text.nomoney" : "game.text.nosavings")).to(21051));
                    break;
                }
                money += in0 ? -amount : amount;
                bank += in0 ? amount : -amount;
                out.add(new Writer().l(money).l(bank).str(data.getProperty("game.text.bank") + bank).to(21050));
                break;
            }
            case 11010: {
                // a whisper: it goes to the chat log as sent to that player
                long to = in.readLong();
                String text = readString(in);
                if (players.containsKey(to)) {
                    out.add(new Writer().b(3).b(0).b(0).l(heroId).str(heroName)
                            .str(data.getProperty("game.text.whisper").replace("{0}", players.get(to)[3]) + text).to(21000));
                    if (!friends.contains(to)) {
                        // a player who is no friend answers with a friend invitation (its event id is his), which also waits
                        // on the message list (kind 3, from him)
                        String invite = data.getProperty("game.text.befriend").replace("{0}", players.get(to)[3]);
                        out.add(new Writer().l(to).str(invite).to(21004));
                        out.add(record(3, to, players.get(to)[3], invite));
                    } else {
                        // a friend whispers back: a message record (key, kind 1, from, name, text)
                        out.add(record(1, to, players.get(to)[3], data.getProperty("game.text.answer")));
                    }
                }
                break;
            }
            case 11003: {
                // the answer to a friend invitation: yes takes the player onto the roster (21026)
                long from = in.readLong();
                if (in.readBoolean() && players.containsKey(from) && friends.add(from)) {
                    out.add(friend(new Writer(), from).str(data.getProperty("game.text.friend").replace("{0}", players.get(from)[3])).to(21026));
                }
                break;
            }
            case 11066: {
                // a trade with another player of the map, who is no partner (the client asks no partner): 26021 opens it
                long with = in.readLong();
                if (!players.containsKey(with)) {
                    out.add(new Writer().str(data.getProperty("game.text.nobody")).to(21022));
                    break;
                }
                trader = with;
                heroOffer = null;
                out.add(new Writer().str(data.getProperty("game.text.trade").replace("{0}", players.get(with)[3])).to(26021));
                break;
            }
            case 15055: {
                // the hero's offer: his money, then four (item id, count), -1 for an empty slot; what he lacks ends the trade
                // (26018); else the other player bids the offered items' price, up to his money (26017: mode 0, his money, no items)
                long sum = in.readLong();
                java.util.Map<Long, Integer> items = new java.util.LinkedHashMap<>();
                for (int k = 0; k < 4; k++) {
                    long slotId = in.readLong();
                    int count = in.readInt();
                    if (slotId != -1) {
                        items.merge(slotId, count, Integer::sum);
                    }
                }
                if (trader < 0) {
                    break;
                }
                String lack = sum < 0 || sum > money ? "game.text.nomoney" : null;
                long bid = 0;
                for (java.util.Map.Entry<Long, Integer> e : items.entrySet()) {
                    Item item = held(e.getKey(), e.getValue());
                    if (item == null) {
                        lack = "game.text.nostock";
                    } else {
                        bid += (long) item.price * e.getValue();
                    }
                }
                if (lack != null) {
                    trader = -1;
                    out.add(new Writer().str(data.getProperty(lack)).to(26018));
                    break;
                }
                String[] f = players.get(trader);
                heroOffer = items;
                offeredMoney = sum;
                bid = Math.min(bid, Long.parseLong(f[5]));
                bidMoney = bid;
                out.add(new Writer().b(0).str(data.getProperty("game.text.bid").replace("{0}", f[3]).replace("{1}", "" + bid)).l(bid)
                        .z(false).z(false).z(false).z(false).to(26017));
                break;
            }
            case 15057: {
                // the hero locks his offer as it stands: the other player locks his bid too (26017: mode 10), and the trade is
                // made: the offered items leave the bag, the money changes hands (21480) and 26019 ends it (no items come)
                if (trader < 0 || heroOffer == null) {
                    break;
                }
                String[] f = players.get(trader);
                out.add(new Writer().b(10).str(data.getProperty("game.text.locked").replace("{0}", f[3])).to(26017));
                for (java.util.Map.Entry<Long, Integer> e : heroOffer.entrySet()) {
                    takeOut(e.getKey(), e.getValue(), false);
                }
                money += bidMoney - offeredMoney;
                f[5] = Long.toString(Long.parseLong(f[5]) - bidMoney + offeredMoney);
                trader = -1;
                out.add(money());
                out.add(new Writer().b(0).str(data.getProperty("game.text.traded").replace("{0}", f[3])).i(0).to(26019));
                break;
            }
            case 15056:
                // the hero leaves the trade: nothing changes hands
                trader = -1;
                break;
            case 11017: {
                // a partner request: another player of the map becomes a partner
                long to = in.readLong();
                if (!players.containsKey(to)) {
                    out.add(new Writer().str(data.getProperty("game.text.nobody")).to(21022));
                    break;
                }
                boolean added = partners.size() < 2 && !partners.contains(to);
                if (added) {
                    partners.add(to);
                }
                out.add(new Writer().l(to).str(data.getProperty("game.text.partner").replace("{0}", players.get(to)[3])).to(21005));
                if (added) {
                    // the new partner asks the hero to marry him: the hero's kind 6 (202, sign 24), answered with 11304
                    proposer = to;
                    out.add(heroState(24).b(6).to(202));
                }
                break;
            }
            case 11304: {
                // the answer to a proposal: yes marries the hero to the one who asked; either way the hero's kind is 0 again
                boolean yes = in.readBoolean();
                if (proposer >= 0) {
                    out.add(new Writer().str(data.getProperty(yes ? "game.text.married" : "game.text.declined")
                            .replace("{0}", players.get(proposer)[3])).to(21022));
                    out.add(heroState(24).b(0).to(202));
                    proposer = -1;
                }
                break;
            }
            case 11002: {
                // a player's profile, as a message (21022): his name and level; the hero's own from his guild row
                long of = in.readLong();
                String[] p = of == heroId ? new String[] {null, null, null, heroName, "" + level} : players.get(of);
                out.add(new Writer().str(p == null ? data.getProperty("game.text.nobody")
                        : data.getProperty("game.text.profile").replace("{0}", p[3]).replace("{1}", p[4])).to(21022));
                break;
            }
            case 11004: {
                // another player's record (21023)
                long of = in.readLong();
                if (!players.containsKey(of)) {
                    out.add(new Writer().str(data.getProperty("game.text.nobody")).to(21022));
                    break;
                }
                out.add(unit(new Writer(), of).to(21023));
                break;
            }
            case 11000: {
                // the hero's partners (21020): two slots, each with the partner's record or none
                Writer w = new Writer().b(2);
                for (int i = 0; i < 2; i++) {
                    w.z(partner(i) != -1);
                    if (partner(i) != -1) {
                        unit(w, partner(i));
                    }
                }
                out.add(w.to(21020));
                break;
            }
            case 11014: {
                // an invitation into the hero's guild, which a hero with no guild can't give; the player accepts while it has room
                long to = in.readLong();
                String[] f = guilds.get(guild);
                String text;
                if (f == null || !players.containsKey(to)) {
                    text = data.getProperty(f == null ? "game.text.noguild" : "game.text.nobody");
                } else if (full(f)) {
                    text = data.getProperty("game.text.noroom");
                } else if (members.add(to)) {
                    join(f, 1);
                    text = data.getProperty("game.text.invited").replace("{0}", players.get(to)[3]);
                } else {
                    text = data.getProperty("game.text.member").replace("{0}", players.get(to)[3]);
                }
                out.add(new Writer().str(text).to(21022));
                break;
            }
            case 31012: {
                // a zone's page on the world map: who is there, or no page for an unknown zone
                int zone = in.readInt();
                out.add(zone(zone) ? new Writer().b(0).str(data.getProperty("game.text.zone") + (1 + players.size())).to(31013)
                        : new Writer().b(2).to(31013));
                break;
            }
            case 11282:
                // a zone request: 2 granted, 1 no such zone
                out.add(new Writer().b(zone(in.readInt()) ? 2 : 1).to(21421));
                break;
            case 31009:
                // the card hall opens: the chip item and whether the hero may play
                out.add(new Writer().l(chips() == null ? -1 : chips().id).z(false).to(30016));
                break;
            case 31000: {
                // the level's tables (its rows, numbered on from the levels before; the last level has what is left of
                // TABLES), each with its seats taken: the dealer's, and the hero's while he sits there
                in.readBoolean();
                int level = in.readByte();
                int rows = in.readByte();
                int first = (level - 1) * rows;
                rows = Math.max(0, Math.min(rows, TABLES - first));
                Writer w = new Writer().b(rows);
                for (int t = first + 1; t <= first + rows; t++) {
                    w.b(t).b((t == dealerTable ? 1 : 0) + (t == table ? 1 : 0)).b(0);
                }
                out.add(w.to(30000));
                break;
            }
            case 31001:
                table = dealerTable = in.readByte();
                out.add(new Writer().b(table).l(heroId).to(30002));
                // a dealer sits down with the hero
                out.add(new Writer().b(1).l(DEALER).s(0).to(30004));
                break;
            case 31007:
                deal(out);
                break;
            case 31002:
                draw(out, false);
                break;
            case 31004:
                stake = 2;
                out.add(new Writer().b(0).to(30011));
                draw(out, true);
                break;
            case 31003:
            case 31006:
                settle(out);
                break;
            case 31005:
                if (in.readByte() != -100) {
                    Writer w = new Writer().b(0);
                    if (hand != null) {
                        // leaving a dealt round loses its stake
                        pay(-stake);
                        w.b(-stake).z(false);
                        hand = null;
                    }
                    out.add(w.to(30014));
                    table = 0;
                }
                break;
            default:
                break;
        }
        return out;
    }

    /** The account's heroes as the list reads them: three places, the hero in the first. */
    private Writer heroes(Writer w) throws IOException {
        w.i(3).i(heroName == null ? 0 : 1);
        return heroName == null ? w : w.l(heroId).str(heroName).b(0).s(level).s(0).z(false).b(0);
    }

    /** A free, non-empty name is the hero's (20011 opens the setup); any other is refused (20012). */
    private void name(String name, List<Message> out) throws IOException {
        name = name.trim();
        synchronized (names) {
            if (heroName != null || name.isEmpty() || !names.add(name)) {
                out.add(new Writer().to(20012));
                return;
            }
        }
        heroName = name;
        String[] labels = data.getProperty("game.setup.labels").split("\\|");
        // each of the four first choices (bytes of the int) is offered
        Writer w = new Writer().l(heroId).b(1).i(0x04030201).i(labels.length);
        for (String label : labels) {
            w.str(label.trim());
        }
        out.add(w.to(20011));
    }

    /** 20020: the new hero's state from the setup choices, in PlayerRecord.applyState's order; the hero keeps its attributes. */
    private Message setupResult() throws IOException {
        int[] a = attributes;
        for (int k = 0; k < 6; k++) {
            // the first two (life and mana) start 100 and 50 higher
            a[k] = (k == 0 ? 100 : k == 1 ? 50 : 0) + 10 + 2 * choices[Math.min(k, choices.length - 1)];
        }
        System.arraycopy(a, 0, setup, 0, 6);
        return new Writer().s(100).s(rating()).i(a[1]).i(50).s(50).s(a[0]).s(50).s(a[1]).s(a[2]).s(a[4])
                .s(10).s(a[3]).s(a[5]).to(20020);
    }

    /**
     * 202 for each NPC and other player (game.players: key;x;y;name;level;money) of the data file.
     * Each is paced: the client queues at most nine messages and drops the oldest past that.
     */
    private void others(List<Message> out) throws IOException {
        for (java.util.Map.Entry<Long, String[]> e : npcs.entrySet()) {
            String[] f = e.getValue();
            // sign 12 brings its services kind and its name
            out.add(new Writer().l(e.getKey()).i(2).str(f[0] + "," + f[1]).b(0).i(Integer.parseInt(f[2])).i(Integer.parseInt(f[3]))
                    .b(1).b(4).i(12).b(Integer.parseInt(f[5])).str(f[4]).b(0).b(0).to(202).after(30));
        }
        for (java.util.Map.Entry<Long, String[]> e : monsters.entrySet()) {
            // each monster comes back whole when the hero enters the map
            monsterHp.put(e.getKey(), Integer.parseInt(e.getValue()[5]));
            out.add(monster(e.getKey()).after(30));
        }
        for (java.util.Map.Entry<Long, String[]> e : players.entrySet()) {
            String[] f = e.getValue();
            // sign 20 brings the player's name, hp 100 of 100, kind 0 (a player), visible
            out.add(new Writer().l(e.getKey()).i(0).str(f[0]).b(0).i(Integer.parseInt(f[1])).i(Integer.parseInt(f[2]))
                    .b(1).b(4).i(20).str(f[3]).b(0).b(0).s(100).s(100).b(0).l(-1).i(2).s(0).s(0).b(0).to(202).after(30));
        }
    }

    /**
     * 202 of a monster: a turn in place (the client applies a known sprite's sign with its turn or step), whose sign 13
     * brings its name, the hp it has left of its most, and its level.
     */
    private Message monster(long id) throws IOException {
        String[] f = monsters.get(id);
        return new Writer().l(id).i(1).str(f[0]).b(2).i(Integer.parseInt(f[1])).i(Integer.parseInt(f[2])).b(1).b(4).i(13).b(0).str(f[3])
                .s(monsterHp.get(id)).s(Integer.parseInt(f[5])).s(Integer.parseInt(f[4])).i(0).to(202);
    }

    /** The living monster standing on that cell, or -1. */
    private long monsterAt(int cx, int cy) {
        for (java.util.Map.Entry<Long, String[]> e : monsters.entrySet()) {
            if (Integer.parseInt(e.getValue()[1]) == cx && Integer.parseInt(e.getValue()[2]) == cy && monsterHp.getOrDefault(e.getKey(), 0) > 0) {
                return e.getKey();
            }
        }
        return -1;
    }

    private static String readString(DataInputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int n = in.readInt(); n > 0; n--) {
            b.append(in.readChar());
        }
        return b.toString();
    }

    /** A walk is taken when its target cell is next to the hero and walkable; else 302 puts it back. */
    private void move(DataInputStream in, List<Message> out) throws IOException {
        byte action = in.readByte();
        int tx = in.readInt();
        int ty = in.readInt();
        byte d = in.readByte();
        in.readByte();
        // sign 22 is a skill (its type follows); it hurts by its damage instead of the hero's strength
        Item skill = in.readInt() == 22 ? item(in.readInt()) : null;
        if (action == 1) {
            if (Math.abs(tx - x) <= 1 && Math.abs(ty - y) <= 1 && walkable(tx, ty)) {
                x = tx;
                y = ty;
                dir = d;
                out.add(enter(202));
            } else {
                out.add(new Writer().i(tx).i(ty).to(302));
            }
        } else if (action == 3) {
            // an attack: the monster in front loses the hero's strength in hp (202); at none it is gone (203) and pays
            // ten times its level
            dir = d;
            long m = monsterAt(x + DX[d], y + DY[d]);
            if (m >= 0) {
                String[] f = monsters.get(m);
                int hp = Math.max(0, monsterHp.get(m) - (skill != null && skill.skill != null ? skill.skill[3] : attributes[2]));
                monsterHp.put(m, hp);
                out.add(monster(m));
                if (hp == 0) {
                    money += 10L * Integer.parseInt(f[4]);
                    out.add(new Writer().l(m).to(203));
                    out.add(money());
                    out.add(new Writer().str(data.getProperty("game.text.defeated").replace("{0}", f[3]) + 10 * Integer.parseInt(f[4])).to(21022));
                }
            }
        } else {
            dir = d;
            // turning to an NPC: its call (28000) or its question (28003)
            long npc = npcAt(x + DX[d], y + DY[d]);
            if (npc >= 0) {
                call(npc, out);
            }
        }
    }

    /** The NPC's call (28000) or its question (28003), which then waits for the answer. */
    private void call(long npc, List<Message> out) throws IOException {
        npcAsking = npc;
        String[] f = npcs.get(npc);
        out.add(new Writer().l(npc).str(f[7]).to(f[6].equals("ask") ? 28003 : 28000));
    }

    /** The mini-games an NPC can offer, in the order of their types 3, 4 and 5. */
    private static final List<String> MINI_GAMES = java.util.Arrays.asList("dice", "archery", "slot");
    /** The token item of each mini-game type 3, 4 and 5. */
    private static final int[] TOKENS = {30005, 30004, 30003};

    /** A page (below 1 the first) of the offers the last search found that are still offered (25002: how many pages, then its offers, 15 to a page). */
    private Message foundPage(int page) throws IOException {
        found.retainAll(market.keySet());
        page = Math.max(1, page);
        List<Long> shown = page(found, page);
        Writer w = new Writer().b(0).i((found.size() + 14) / 15).i(shown.size()).str("");
        for (Long offer : shown) {
            offer(w, offer);
        }
        return w.to(25002);
    }

    /** Page (from 1) of a list, 15 to a page; past its end, none. */
    private static <T> List<T> page(List<T> all, int page) {
        return all.subList(Math.min(all.size(), 15 * (page - 1)), Math.min(all.size(), 15 * page));
    }

    /** An offer as the client's list reads it, with its text. */
    private void offer(Writer w, long id) throws IOException {
        fullItem(w, market.get(id).item, about(id));
    }

    /** An item as the client's lists read it (ItemFull, a stack of level 5), with its text. */
    private static Writer fullItem(Writer w, Item i, String text) throws IOException {
        return w.l(i.id).i(i.type).b(5).s(0).str(i.name).i(1).b(0).i(i.value).b(0).str(text).i(i.type).z(true).i(0).z(false);
    }

    /** An offer's text: its name, count and price. */
    private String about(long id) {
        Offer o = market.get(id);
        return data.getProperty("game.text.offer").replace("{0}", o.item.name).replace("{1}", "" + o.item.value).replace("{2}", "" + o.price);
    }

    /** Listings as SocialManager.readGroups reads them: their count, the page (-1 for none) and the pages, then each. */
    private static Writer listings(List<String[]> shown, int page, int pages) throws IOException {
        Writer w = new Writer().i(shown.size()).i(page).i(pages).b(0);
        for (String[] f : shown) {
            w.l(Long.parseLong(f[0])).str(f[1]).str(f[2]).str(f[3]).str(f[4]).l(Long.parseLong(f[5])).l(Long.parseLong(f[6]));
        }
        return w;
    }

    /** Puts an item into the bag: onto the stack of its type when it is a stack and one is held. */
    private Item stock(Item i) {
        Item held = i.kind == 0 ? item(i.type) : null;
        if (held == null) {
            bag.add(i);
            return i;
        }
        held.value += i.value;
        return held;
    }

    /** A copy of a bag item under that id, that many of it. */
    private static Item copy(Item i, long id, int value) {
        Item c = new Item(id, i.type, i.name, value);
        c.kind = i.kind;
        c.actions = i.actions;
        c.price = i.price;
        c.seal = i.seal;
        c.plus = i.plus;
        c.bound = i.bound;
        return c;
    }

    /** A bag item from its fields in the data file, from that one on: type, name, count, then maybe kind, actions and price. */
    private static Item item(long id, String[] f, int from) {
        Item i = new Item(id, Integer.parseInt(f[from]), f[from + 1], Integer.parseInt(f[from + 2]));
        if (f.length >= from + 5) {
            i.kind = Short.parseShort(f[from + 3]);
            String[] actions = f[from + 4].split("\\.");
            i.actions = new byte[actions.length];
            for (int k = 0; k < actions.length; k++) {
                i.actions[k] = Byte.parseByte(actions[k]);
            }
            i.price = f.length > from + 5 ? Integer.parseInt(f[from + 5]) : 0;
            i.seal = f.length > from + 6 ? Integer.parseInt(f[from + 6]) : 0;
        }
        return i;
    }

    /** The bag's item of that type, or null. */
    Item item(int type) {
        for (Item i : bag) {
            if (i.type == type) {
                return i;
            }
        }
        return null;
    }

    Item token(int type) {
        Item i = item(TOKENS[type - 3]);
        return i != null && i.value > 0 ? i : null;
    }

    /** 27000: the mini-game's offer with its table (game.table.dice ...), when the hero holds its token. */
    private void offer(int type, List<Message> out) throws IOException {
        if (token(type) == null) {
            out.add(new Writer().str(data.getProperty("game.text.notoken")).to(28001));
            return;
        }
        // 28002 ends the wait for the answer, then 27000 offers the game
        out.add(new Writer().to(28002));
        Writer w = new Writer().b(type).b(-1).i(0).bytes(table("game.table." + MINI_GAMES.get(type - 3)));
        if (type == 5) {
            // each symbol's (and no symbol's) animation: the drop's offsets, twice; a press after its fifth step places the symbol drawn
            for (int row = 0; row < 6; row++) {
                w.bytes(new byte[] {0, 4, 8, 12, 16, 12, 8, 4, 0, 4, 8, 12, 16, 12, 8, 4});
            }
        }
        out.add(w.to(27000));
        offered = type;
    }

    private byte[] table(String key) {
        String[] f = data.getProperty(key).split(",");
        byte[] t = new byte[f.length];
        for (int k = 0; k < f.length; k++) {
            t[k] = Byte.parseByte(f[k].trim());
        }
        return t;
    }

    /**
     * 11221: a round of a mini-game is over. It uses up one token (25040 counts it down), and
     * scores each win or hit the game reports, at most what its table allows (21460 says so on the
     * game's channel, its index, with the score as its number and no items).
     */
    private void result(byte type, DataInputStream in, List<Message> out) throws IOException {
        in.readByte();
        byte[] results = new byte[in.readInt()];
        in.readFully(results);
        Item token = token(type);
        if (token == null) {
            return;
        }
        token.value--;
        changed(token, -1, false);
        byte[] table = table("game.table." + MINI_GAMES.get(type - 3));
        int score = 0;
        for (int k = 0; k < results.length; k++) {
            // dice: the table holds each face's stock; archery and slot: shares of a pool of 20
            // (the slot's first entry is the share of no symbol)
            int t = type == 5 ? k + 1 : k;
            int most = t >= table.length ? 0 : type == 3 ? table[t] : 20 * table[t] / 100;
            score += Math.max(0, Math.min(results[k], most));
        }
        out.add(new Writer().b(0).b(0).l(token.id).i(0).i(token.value).to(25040));
        out.add(new Writer().b(type).l(score).str(data.getProperty("game.text.score") + score).z(false).to(21460));
    }

    /**
     * 21090: a ranking of the hero and the other players: 0 by money, 2 by level; 1, the guilds by
     * their level and then their members; 3, the first four facilities (the client's four groups,
     * named by their kind): money given to the next level, what that level takes, the level as a
     * grade and a number, and the level against the top.
     */
    private void ranking(byte type, List<Message> out) throws IOException {
        if (type == 1) {
            List<java.util.Map.Entry<Long, String[]>> rows = new ArrayList<>(guilds.entrySet());
            rows.sort(java.util.Comparator.comparing((java.util.Map.Entry<Long, String[]> e) -> Integer.parseInt(e.getValue()[1]))
                    .thenComparing(e -> Integer.parseInt(e.getValue()[2])).reversed());
            Writer w = new Writer().b(type).i(rows.size());
            for (java.util.Map.Entry<Long, String[]> e : rows) {
                w.l(e.getKey()).str(e.getValue()[0]).b(0).s(Integer.parseInt(e.getValue()[1]));
            }
            out.add(w.to(21090));
            return;
        }
        if (type == 3) {
            Writer w = new Writer().b(type).i(4);
            for (byte t = 0; t < 4; t++) {
                w.b(t).i(0).l(invested[t]).l(toNext(t)).b(levels[t]).s(levels[t]).s(levels[t]).s(TOP_LEVEL);
            }
            out.add(w.to(21090));
            return;
        }
        List<Object[]> rows = new ArrayList<>();
        rows.add(new Object[] {heroId, heroName, level, money});
        for (java.util.Map.Entry<Long, String[]> e : players.entrySet()) {
            String[] f = e.getValue();
            if (f.length == 6) {
                rows.add(new Object[] {e.getKey(), f[3], Integer.parseInt(f[4]), Long.parseLong(f[5])});
            }
        }
        final int key = type == 0 ? 3 : 2;
        rows.sort((a, b) -> Long.compare(((Number) b[key]).longValue(), ((Number) a[key]).longValue()));
        Writer w = new Writer().b(type).i(rows.size());
        for (Object[] r : rows) {
            w.l((Long) r[0]).str((String) r[1]).b(0);
            if (type == 0) {
                w.l((Long) r[3]);
            } else {
                w.s((Integer) r[2]);
            }
        }
        out.add(w.to(21090));
    }

    private boolean zone(int code) {
        // a code is the map's base (1000, 1100, ...) plus the zone number
        return java.util.Arrays.asList(data.getProperty("game.zones", "").split(",")).contains(Integer.toString(code % 100));
    }

    // ------------------------------------------------------------------ the card table

    /** The dealer's id; it sits at seat 1. */
    private static final long DEALER = 990000;
    private final java.util.Random random = new java.util.Random();
    /** The keys given to the hero's message records so far. */
    private long records;
    /** The lottery's draws, as their lines. */
    private final List<String> draws = new ArrayList<>();
    /** The table the hero sits at (0 for none) and the one the dealer sat down at with him, who stays there; the hall's 100 tables. */
    private byte table;
    private byte dealerTable;
    private static final int TABLES = 100;
    /** The hero's and the dealer's cards in the round, null between rounds. */
    private List<Integer> hand;
    private List<Integer> dealer;
    private int stake;

    Item chips() {
        return item(30018);
    }

    private void pay(int delta) {
        chips().value += delta;
        if (delta != 0) {
            changed(chips(), delta, false);
        }
    }

    /** Cards 1-13 count their number, 10 for pictures; an ace counts 11 while that stays at most 21. */
    static int points(List<Integer> cards) {
        int total = 0;
        boolean ace = false;
        for (int c : cards) {
            total += Math.min(c, 10);
            ace |= c == 1;
        }
        return ace && total + 10 <= 21 ? total + 10 : total;
    }

    int card() {
        return 1 + random.nextInt(13);
    }

    /** Both ready (30005 each), the dealer named (30006) and two cards each dealt (30007). */
    private void deal(List<Message> out) throws IOException {
        out.add(new Writer().b(0).to(30005));
        out.add(new Writer().b(1).to(30005));
        out.add(new Writer().b(1).to(30006));
        hand = new ArrayList<>(java.util.Arrays.asList(card(), card()));
        dealer = new ArrayList<>(java.util.Arrays.asList(card(), card()));
        stake = 1;
        out.add(new Writer().b(0).b(2).b(0).b(hand.get(0)).b(hand.get(1)).b(points(hand))
                .b(1).b(dealer.get(0)).b(dealer.get(1)).b(points(dealer)).to(30007));
    }

    /** 30009: the hero's next card; past 21, or after doubling, the client stands by itself. */
    private void draw(List<Message> out, boolean last) throws IOException {
        if (hand == null) {
            return;
        }
        int c = card();
        hand.add(c);
        out.add(new Writer().b(0).b(c).b(points(hand)).z(last || points(hand) > 21).to(30009));
    }

    /** The dealer's turn (30008): it draws below 17, then the round is settled (30010). */
    private void settle(List<Message> out) throws IOException {
        if (hand == null) {
            return;
        }
        out.add(new Writer().b(1).to(30008));
        int mine = points(hand);
        while (mine <= 21 && points(dealer) < 17) {
            int c = card();
            dealer.add(c);
            out.add(new Writer().b(1).b(c).b(points(dealer)).z(false).to(30009).after(2000));
        }
        int theirs = points(dealer);
        int delta = mine > 21 ? -stake : theirs > 21 || mine > theirs ? stake : mine == theirs ? 0 : -stake;
        pay(delta);
        String text = data.getProperty("game.text.cards").replace("{0}", "" + mine).replace("{1}", "" + theirs)
                + data.getProperty(delta > 0 ? "game.text.won" : delta < 0 ? "game.text.lost" : "game.text.tie");
        out.add(new Writer().str(text).b(delta).z(false).to(30010).after(2000));
        hand = null;
    }

    /** 25000: the bag (capacity, stage, phase, then each item as ItemS of level 5). */
    private Message bag() throws IOException {
        Writer w = new Writer().i(90).i(0).i(0).b(bag.size());
        for (Item i : bag) {
            bagItem(w, i);
        }
        return w.to(25000);
    }

    /**
     * A bag item as the client reads it: an ItemS of level 5, stacked, its picture its type; a
     * piece of equipment is of level 1, with its kind, its actions, whether it is worn and its
     * durability, and the first icon as its picture; a skill is of level 3, with the third icon; a gift
     * is of level 6, not stacked, with the first icon.
     */
    private static Writer bagItem(Writer w, Item i) throws IOException {
        boolean gear = i.kind > 0;
        w.b(i.skill != null ? 3 : gear ? 1 : i.gift ? 6 : 5).l(i.id).i(i.type).s(i.kind).str(i.name).i(1).b(0).i(i.value)
                .z(i.bound || !gear && i.skill == null && !i.gift).i(i.skill != null ? 90002 : gear || i.gift ? 90000 : i.type).b(i.actions.length);
        for (byte a : i.actions) {
            w.b(a);
        }
        w.z(i.seal != 0);
        if (i.skill != null) {
            // on the quick bar or not, its slot, the attribute 5 it needs, mana and cooldown
            return w.z(i.slot >= 0).b(i.slot).s(i.skill[2]).i(0).b(i.skill[0]).b(i.skill[1]);
        }
        return gear ? w.z(i.worn).i(100) : w;
    }

    /** 21480: the hero's money (his honor and the third amount none), after a change the client can't count itself. */
    private Message money() throws IOException {
        return new Writer().l(money).l(0).l(0).to(21480);
    }

    /** The listing with that number, or null. */
    private String[] listing(long number) {
        for (String[] f : listings) {
            if (Long.parseLong(f[0]) == number) {
                return f;
            }
        }
        return null;
    }

    /** What a house's deal pays: the money, and the deed or paper it uses up (25040, the money 21480). */
    private void pay(Item paper, int cost, List<Message> out) throws IOException {
        money -= cost;
        takeOut(paper.id, 1, false);
        out.add(new Writer().b(0).b(0).l(paper.id).i(0).i(0).to(25040));
        out.add(money());
    }

    /** The bag item with that id when it holds that many (at least one), else null. */
    private Item held(long id, int count) {
        Item item = byId(id);
        return item == null || count < 1 || count > item.value ? null : item;
    }

    /** Takes that many (at least one) of the bag item with that id, a sale or not; null when fewer are held. */
    private Item take(long id, int count, boolean sale) {
        Item item = held(id, count);
        if (item == null) {
            return null;
        }
        item.value -= count;
        changed(item, -count, sale);
        return item;
    }

    /** As take, and an item of which none is left leaves the bag. */
    private Item takeOut(long id, int count, boolean sale) {
        Item item = take(id, count, sale);
        if (item != null && item.value == 0) {
            bag.remove(item);
        }
        return item;
    }

    /** Notes a change of the bag: the day, the item's name, how many came (+) or went (-), and whether it was a sale. */
    private void changed(Item item, int count, boolean sale) {
        changes.add(new Object[] {java.time.LocalDate.now(), item.name, count, sale});
    }

    /** Whether the item is held and its menu offers that action. */
    private static boolean offers(Item item, int action) {
        for (byte a : item == null ? new byte[0] : item.actions) {
            if (a == action) {
                return true;
            }
        }
        return false;
    }

    /**
     * The item entries that change a bag item: the auction (15023, action 13) takes that many at a price, for the fee
     * that the client shows (25050 takes the item out, and gives back what is left of it); enhancing (11013, 15) adds one
     * to its +n, identifying (15026, 20) tells its worth and drops the entry, and binding (15054, 23) sets its bound flag:
     * 25802 gives the item changed. A refusal, for an item not held or bound already, is 25059.
     */
    private void itemEntry(int id, DataInputStream in, List<Message> out) throws IOException {
        Item item = byId(in.readLong());
        int action = id == 15023 ? 13 : id == 11013 ? 15 : id == 15026 ? 20 : 23;
        int count = id == 15023 ? in.readInt() : 1;
        long price = id == 15023 ? in.readLong() : 0;
        String refused = !offers(item, action) || held(item.id, count) == null ? "game.text.nostock"
                : action == 13 && money < count * AUCTION_FEE ? "game.text.nomoney" : action == 23 && item.bound ? "game.text.rebind" : null;
        if (refused != null) {
            out.add(new Writer().b(1).str(data.getProperty(refused).replace("{0}", item == null ? "" : item.name)).to(25059));
            return;
        }
        if (action == 13) {
            takeOut(item.id, count, false);
            money -= count * AUCTION_FEE;
            out.add(new Writer().b(0).str(data.getProperty("game.text.auctioned").replace("{0}", item.name).replace("{1}", "" + count)
                    .replace("{2}", "" + price).replace("{3}", "" + count * AUCTION_FEE)).l(item.id).to(25050));
            if (item.value > 0) {
                out.add(bagItem(new Writer().b(10), item).to(25050));
            }
            out.add(money());
            return;
        }
        String text;
        if (action == 15) {
            item.name = item.name.replaceFirst("\\+\\d+$", "") + "+" + ++item.plus;
            text = data.getProperty("game.text.enhanced").replace("{0}", item.name);
        } else if (action == 20) {
            byte[] left = new byte[item.actions.length - 1];
            for (int k = 0, n = 0; k < item.actions.length; k++) {
                if (item.actions[k] != 20) {
                    left[n++] = item.actions[k];
                }
            }
            item.actions = left;
            text = data.getProperty("game.text.identified").replace("{0}", item.name).replace("{1}", "" + item.price);
        } else {
            item.bound = true;
            text = data.getProperty("game.text.bound").replace("{0}", item.name);
        }
        out.add(bagItem(new Writer().l(item.id).b(0).str(text), item).to(25802));
        if (id == 15026) {
            // 15026 leaves the client busy, which 25802 does not end: 25059 (only its message) does
            out.add(new Writer().b(1).str(text).to(25059));
        }
    }

    /** The bag's item with that id, or null. */
    private Item byId(long id) {
        for (Item i : bag) {
            if (i.id == id) {
                return i;
            }
        }
        return null;
    }

    /** Directions 0-7 as the client steps them: up, down, left, right, then the diagonals. */
    private static final int[] DX = {0, 0, -1, 1, -1, 1, -1, 1};
    private static final int[] DY = {-1, 1, 0, 0, -1, -1, 1, 1};

    /** 11230: yes (1) or no (0) to the NPC's call, or the answer to its question. */
    private void answer(int yes, boolean call, List<Message> out) throws IOException {
        String[] f = npcs.get(npcAsking);
        if (f == null) {
            return;
        }
        int game = MINI_GAMES.indexOf(f[6]);
        if (call && yes == 1 && game >= 0) {
            offer(game + 3, out);
        } else if (call && yes == 1 && f[6].equals("warp")) {
            // the session ends (27000: message, title, text) and the hero comes back at the start, turned as he started
            x = startX;
            y = startY;
            dir = 1;
            String[] texts = data.getProperty("game.text.warp").split("\\|");
            out.add(new Writer().b(0).str(texts[0]).str(texts[1]).str(texts[2]).to(27000));
            out.add(map().after(1000));
            out.add(enter(201).after(100));
            // the others once the client is back on the map (its 11205)
            warped = true;
        } else if (call && yes == 1) {
            // answer 2 opens the NPC's service menu
            serving = npcAsking;
            out.add(new Writer().l(npcAsking).b(2).to(21470));
        } else if (call || !f[6].equals("ask")) {
            out.add(new Writer().str(data.getProperty("game.text.bye")).to(28001));
        } else {
            boolean right = f.length > 8 && Integer.parseInt(f[8]) == yes;
            out.add(new Writer().str(data.getProperty(right ? "game.text.right" : "game.text.wrong")).to(28001));
        }
        npcAsking = -1;
    }

    /** 201 (enter) or 202 (confirm) for the hero: id, kind, sprite key, [map id, map], state. */
    private Message enter(int id) throws IOException {
        Writer w = new Writer().l(heroId).i(0).str(appearance);
        if (id == 201) {
            w.l(Long.parseLong(data.getProperty("game.map.id"))).str(mapInfo);
        }
        return w.b(0).i(x).i(y).b(dir).b(4).i(11).to(id);
    }

    /** 21530: a new message record (a new key, its kind, from whom, his name, the text). */
    private Message record(int kind, long from, String name, String text) throws IOException {
        return new Writer().z(false).l(++records).b(kind).l(from).str(name).str(text).str("").to(21530);
    }

    /** 202 of the hero, up to its sign (24: his kind follows; 29: a carried pet's). */
    private Writer heroState(int sign) throws IOException {
        return new Writer().l(heroId).i(0).str(appearance).b(0).i(x).i(y).b(dir).b(4).i(sign);
    }

    /** 20102: the roster of friends (id, name, level, count, listed), each of them a player. */
    private Message roster() throws IOException {
        Writer w = new Writer().s(friends.size());
        for (long friend : friends) {
            friend(w, friend);
        }
        return w.to(20102);
    }

    /** A friend as the roster lists it: id, name, level, no count, online. */
    private Writer friend(Writer w, long friend) throws IOException {
        String[] f = players.get(friend);
        return w.l(friend).str(f[3]).b(f.length == 6 ? Integer.parseInt(f[4]) : 1).s(0).z(true);
    }

    /**
     * Another player's record, as UnitInfo reads it: his name, level (rank), money and look, the first portrait, hp
     * 100/100, mp 50/50 and 10/10 of the third pair; the last byte, which the client sends back to ask for his page (11029), is 0.
     */
    private Writer unit(Writer w, long of) throws IOException {
        String[] p = players.get(of);
        return w.l(of).str(p[3]).b(0).l(0).l(Long.parseLong(p[5])).b(0).str("").s(Integer.parseInt(p[4])).s(0).s(100).s(10)
                .s(100).s(50).i(50).i(10).s(10).s(10).s(10).b(0).b(0).b(0).l(0).b(0).str(p[3]).z(false).str(p[0]).i(0).b(0).b(0);
    }

    /** Whether a guild (game.guilds' fields) has no room: level 1 holds 20 members, each level 20 more. */
    private static boolean full(String[] guild) {
        return Integer.parseInt(guild[2]) >= 20 * Integer.parseInt(guild[1]);
    }

    /** Adds n (negative: takes them off) to a guild's member count. */
    private static void join(String[] guild, int n) {
        guild[2] = Integer.toString(Integer.parseInt(guild[2]) + n);
    }

    /** 21117: the members of the hero's guild: its record, then the hero, marked if he leads it, and the players he took in. */
    private Message guildMembers() throws IOException {
        String[] f = guilds.get(guild);
        if (f == null) {
            return new Writer().z(false).to(21117);
        }
        Writer w = new Writer().z(true).l(guild).str(f[0]).b(Integer.parseInt(f[3])).s(Integer.parseInt(f[1])).s(Integer.parseInt(f[2]))
                .i(1 + members.size()).l(heroId).str(heroName).b(level).i(0).b(0).z(leads);
        for (long member : members) {
            w.l(member).str(players.get(member)[3]).b(Integer.parseInt(players.get(member)[4])).i(0).b(0).z(false);
        }
        return w.to(21117);
    }

    /** The hero's partner in slot i (0 or 1), -1 for none. */
    private long partner(int i) {
        return i < partners.size() ? partners.get(i) : -1;
    }

    /** 20050: the map cells, no objects and no extra sheets. */
    private Message map() throws IOException {
        Writer cellsOut = new Writer().s(width).s(height).b(24).b(24).b(0);
        cellsOut.out.write(cells);
        return new Writer().bytes(cellsOut.bytes.toByteArray()).bytes(new byte[] {0, 0}).i(0).to(20050);
    }

    /**
     * 20000: the hero's record, in PlayerRecord.applyData's order: the level and hp 100 (the record page draws them as the
     * HUD does, with hp and mp over the first two attributes), the portrait chosen in the setup (maxHp, which the HUD and
     * the record page draw as the portrait), mp 50, 50 of the third pair, whose maximum (50) follows as locationy after an
     * unread locationx, the rating (outlook), and the time left (waitTicks, where 0 asks on arrival).
     */
    private Message hero() throws IOException {
        Writer w = new Writer().str(heroName).b(level).s(100).s(portrait()).s(50).s(50).i(0).i(50)
                .b(0).b(0).b(0).b(0).l(0).l(money).b(points).l(0).l(System.currentTimeMillis()).str(heroName)
                .s(10).s(10).s(10).l(0);
        // this record sends the attributes in the order 2, 4, 3, 5, 0, 1
        for (int a : new int[] {2, 4, 3, 5, 0, 1}) {
            w.s(attributes[a]);
        }
        w.l(0).l(0).l(0).l(0).l(partner(0)).l(partner(1)).s(rating()).l(0).str("").i(TIME_LEFT).i(0b110 | (tutorial ? 1 << 11 : 0)).b(0);
        return w.l(0).str("0.0").to(20000);
    }

    /** The portrait (0 to 7) that the setup's first choice picked, the first one for a hero set up before. */
    private int portrait() {
        return choices == null ? 0 : choices[0];
    }

    /** The hero's rating, which the setup's summary shows: the sum of its six attributes. */
    private int rating() {
        int sum = 0;
        for (int a : attributes) {
            sum += a;
        }
        return sum;
    }

    /** 20100: the settings, in GameConfig.loadConfig's order, with the client's own defaults but an order's deposit of 10; the lottery on. */
    private static Message config() throws IOException {
        Writer w = new Writer().b(20).i(5000).i(0).s(0).bytes(new byte[] {1, 3, 5, 8, 10}).b(0).s(0).b(30).b(15)
                .i(5000).s(1000).s(500).b(70).i(50000).s(1000).s(500).s(100).s(100).s(50).s(0).s(100)
                .bytes(new byte[] {20, 5, 1, 1, 1, 1}).bytes(new byte[] {20, 40, 60, 80, 100}).z(false)
                .s(10).s(200).b(ORDER_MOST).i(0).i(50);
        w.i(REPAIR[0]).i(REPAIR[1]).i(REPAIR[2]).i(ORDER_DEPOSIT).i(AUCTION_FEE).i(0).i(0).i(30018).i(1000).z(true);
        return w.s(30).s(60).s(30).i(9).s(100).i(0).z(false).i(0).z(true).to(20100);
    }

    /** 20101: the player's state, in ObjectData.readFrom's order, at peace (status -1); its lists are the facilities' levels, money given, top flags and percents. */
    private Message playerState() throws IOException {
        Writer w = new Writer().l(heroId).str(heroName).b(0).b(0).l(funds).s(1).s(seat).b(-1).b(0).b(0).z(false)
                .str("").str("").z(false).s(0).i(0).i(0).bytes(levels).i(16);
        byte[] percents = new byte[16];
        for (int n = 0; n < 16; n++) {
            w.l(invested[n]);
            percents[n] = percent(n);
        }
        w.i(16);
        for (int n = 0; n < 16; n++) {
            w.z(levels[n] >= TOP_LEVEL);
        }
        return w.bytes(percents).z(false).z(false).to(20101);
    }

    /** A facility's fields after its kind, in Game.setPlayerState's order: money given, percent of the next level, top, level, the country's funds. */
    private Writer facility(Writer w, byte tab) throws IOException {
        return w.l(invested[tab]).b(percent(tab)).z(levels[tab] >= TOP_LEVEL).b(levels[tab]).l(funds);
    }

    /** What a facility's next level takes: level n needs n * 100. */
    private long toNext(int tab) {
        return levels[tab] * 100L;
    }

    /** How far a facility is to its next level, in percent. */
    private byte percent(int tab) {
        return (byte) (invested[tab] * 100 / toNext(tab));
    }
}
