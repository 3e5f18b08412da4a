package unnamed;

import com.si.mng.start.MNGMIDlet;

public final class PacketSender
{
    private static EventQueue primaryQueue = new EventQueue();
    private static EventQueue secondaryQueue = new EventQueue();

    public static void sendTrade(long itemId, String name, long amount, long targetId)
    {
        sendAuth(MNGMIDlet.account, MNGMIDlet.password, MNGMIDlet.channelId);
        DataStream ds = new DataStream();
        ds.writeInt(10);
        ds.writeLong(amount);
        ds.writeLong(itemId);
        ds.writeString(name);
        ds.writeLong(targetId);
        enqueue(ds);
    }

    private static void sendAuth(String account, String password, long userId)
    {
        DataStream ds = new DataStream();
        ds.writeInt(507);
        ds.writeString(account);
        ds.writeString(password);
        ds.writeLong(userId);
        enqueue(ds);
    }

    public static void sendPing()
    {
        DataStream ds = new DataStream();
        ds.writeInt(13);
        enqueue(ds);
    }


    public static void sendRequest(long itemId, long requestId, long resourceId)
    {
        DataStream ds = new DataStream();
        ds.writeInt(21);
        ds.writeLong(itemId);
        ds.writeLong(requestId);
        ds.writeLong(resourceId);
        enqueue(ds);
    }

    public static void sendMessage(String mobileType, long actionType, String action, String userId)
    {
        sendNotice(actionType, MNGMIDlet.channelId, MNGMIDlet.mobileType);
        DataStream ds = new DataStream();
        ds.writeInt(500);
        ds.writeString(mobileType);
        ds.writeLong(actionType);
        ds.writeString(action);
        ds.writeString(userId);
        enqueue(ds);
    }

    public static void sendName(String name)
    {
        DataStream ds = new DataStream();
        ds.writeInt(84);
        ds.writeString(name);
        enqueue(ds);
    }

    public static void sendBuy(long itemId, String name, long targetId, long amount, int count)
    {
        DataStream ds = new DataStream();
        ds.writeInt(508);
        ds.writeLong(itemId);
        ds.writeString(name);
        ds.writeLong(targetId);
        ds.writeLong(amount);
        ds.writeInt(count);
        enqueue(ds);
    }

    public static void sendSell(long itemId, String name, long targetId, long amount, int count)
    {
        DataStream ds = new DataStream();
        ds.writeInt(509);
        ds.writeLong(itemId);
        ds.writeString(name);
        ds.writeLong(targetId);
        ds.writeLong(amount);
        ds.writeInt(count);
        enqueue(ds);
    }

    public static void sendTick(long time)
    {
        DataStream ds = new DataStream();
        ds.writeInt(900);
        ds.writeLong(time);
        enqueue(ds);
    }

    public static void sendSelect(long areaId, long objectId)
    {
        DataStream ds = new DataStream();
        ds.writeInt(144);
        ds.writeLong(areaId);
        ds.writeLong(objectId);
        enqueue(ds);
    }

    public static void sendRefresh()
    {
        DataStream ds = new DataStream();
        ds.writeInt(71);
        enqueue(ds);
    }

    public static void sendHeartbeat()
    {
        DataStream ds = new DataStream();
        ds.writeInt(0);
        enqueue(ds);
    }

    public static void sendJoin(String userId, long channelId, long actorId)
    {
        sendAuth(MNGMIDlet.account, MNGMIDlet.password, MNGMIDlet.channelId);
        DataStream ds = new DataStream();
        ds.writeInt(14);
        ds.writeLong(channelId);
        ds.writeString(userId);
        ds.writeLong(actorId);
        enqueue(ds);
    }

    public static void sendCode(String serverId, int serverType)
    {
        DataStream ds = new DataStream();
        ds.writeInt(505);
        ds.writeString(serverId);
        ds.writeInt(serverType);
        enqueue(ds);
    }

    public static EventQueue getPrimaryQueue()
    {
        return primaryQueue;
    }

    public static EventQueue getSecondaryQueue()
    {
        return secondaryQueue;
    }

    private static void enqueue(DataStream ds)
    {
        ds.resetPosition();
        primaryQueue.push(ds);
    }

    private static void sendNotice(long itemId, long targetId, String name)
    {
        DataStream ds = new DataStream();
        ds.writeInt(510);
        ds.writeLong(itemId);
        ds.writeLong(targetId);
        ds.writeString(name);
        enqueue(ds);
    }
}
