/*
 * Base for packet handlers, with static helpers: createPacket tags a new PacketRequest with a
 * command id, exitApp calls MNGMIDlet.requestGameList, and newReader makes a DataStream.
 */
package unnamed;

import com.si.mng.start.MNGMIDlet;

public abstract class ObjectFactory {

	public abstract void handlePacket(PacketRequest pkt);

	public static PacketRequest createPacket(int cmd) {
		PacketRequest pkt = new PacketRequest();
		pkt.requestId = cmd;
		return pkt;
	}

	public static void exitApp() {
		MNGMIDlet.requestGameList();
	}

	public static DataStream newReader() {
		return new DataStream();
	}
}
