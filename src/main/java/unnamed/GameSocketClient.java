/*
 * Keeps one socket connection to a game server and drives it with two threads. The reader thread
 * (this Thread's run) opens the connection, then decodes one server message per loop, keyed by a
 * leading int type, and passes the results to MNGMIDlet or to the game screen. A second thread,
 * started by startSender, waits until the connection exists, then pops requests from
 * PacketSender's primary queue and writes each one as a length-prefixed packet. Both loops test
 * the shared volatile running flag, so a failed connect, write or read, or a call to close, stops
 * both. Call startSender once to start everything; call close to end the session.
 */
package unnamed;

import com.si.mng.start.MNGMIDlet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * Runs as the reader thread; the writer thread spawned by startSender uses this instance's output
 * stream and running flag.
 */
public final class GameSocketClient extends Thread {
	/**
	 * Opened by connect on the reader thread and then used by both threads; all three stay null
	 * until connect succeeds.
	 */
	private SocketConnection socket = null;
	private DataInputStream input = null;
	private DataOutputStream output = null;
	/**
	 * Cleared by any I/O failure or by close. Both threads loop on it, so clearing it from either
	 * side ends both loops.
	 */
	private volatile boolean running = true;
	private String host;
	private int port;
	/**
	 * Static, so every instance shares it: connect sets it, close clears it, and the writer's wait
	 * loop polls it.
	 */
	public static volatile boolean connected = false;

	// reassembly buffer for packets that arrive in several chunks (type 62)
	private byte[] receiveBuffer = null;
	/**
	 * Counts the bytes of the current type-62 message stored so far; it equals
	 * receiveBuffer.length once the message is complete.
	 */
	private int receiveOffset = 0;

	/**
	 * Only stores the address; no connection is made until the reader thread started by
	 * startSender calls connect.
	 */
	public GameSocketClient(String h, int p) {
		host = h;
		port = p;
	}

	private void connect() {
		try {
			String url = "socket://" + host + ":" + port;
			socket = (SocketConnection) Connector.open(url,
					Connector.READ_WRITE);
			// Requests a larger receive buffer before the streams are opened; the platform may
			// grant a different size, which is what the next line prints.
			socket.setSocketOption(SocketConnection.RCVBUF, 38192);

			System.out.println("connect rev buffer: "
					+ socket.getSocketOption(SocketConnection.RCVBUF));
			output = socket.openDataOutputStream();
			input = socket.openDataInputStream();
			// Set only after both streams exist, so a writer that sees connected can use output.
			connected = true;
		} catch (Exception e) {
			// Clearing running makes run skip its read loop, so the null input stream is never
			// read, and it also releases the writer from its wait loop.
			running = false;
			e.printStackTrace();
			MNGMIDlet.resumeGame();
		}
	}

	/**
	 * start thread to listen and send message
	 */
	public final void startSender() {
		try {
			// Set before either thread starts, so neither loop exits at once if an earlier close
			// had cleared the flag.
			this.running = true;
			// Starts run on this thread, which connects and then reads; the writer below must not
			// write before connect has finished.
			this.start();
			new Thread() {
				public void run() {
					// Counts 50 ms ticks between heartbeats.
					int heartbeatCount = 0;
					// Polls every 500 ms; if connect failed and cleared running, the thread ends
					// here without sending anything.
					while (!connected && running) {
						try {
							sleep(500);
						} catch (InterruptedException e) {
						}
					}

					while (running) {
						try {
							sleep(50);

							// The count climbs from 0 to 1000 and the send comes on the next tick,
							// so a heartbeat goes out about every 1001 × 50 ms, roughly 50 s, plus
							// any time spent writing packets in between.
							if (heartbeatCount < 1000) {
								heartbeatCount++;
							} else {
								heartbeatCount = 0;
								PacketSender.sendHeartbeat();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// once closed, this sender takes nothing more from the shared queue: what is queued then is the next socket's
						if (running && !PacketSender.getPrimaryQueue().isEmpty()) {
							// Each write is bracketed by GameScreen3's lock, which this writer
							// holds for the whole packet.
							GameScreen3.acquireLock(this);
							sendPacket();
							GameScreen3.releaseLock();
						}
					}
				}

				/*
				 * take the next queued request and write it to the socket
				 */
				private synchronized void sendPacket() {
					// Each DataStream starts with the request type, followed by that request's
					// fields in the order the branches below read them; a producer must push
					// fields in exactly that order.
					DataStream ds = PacketSender.getPrimaryQueue().pop();
					int type = ds.readInt();
					try {
						// Every packet below starts with an int length that counts the bytes after
						// it, type int included. For type 1 that is 4 for the type plus 8 for the
						// long, giving 12.
						if (type == 1) {
							long sid = ds.readLong();

							output.writeInt(12);
							output.writeInt(1);
							output.writeLong(sid);
						} else if (type == 2) {
							// The DataStream holds ip, user name and device key in that order, but
							// the packet writes the user name first, then the ip, then the device
							// key.
							String ipAddress = ds.readString();
							String tempUserName = ds.readString();
							String deviceKey = ds.readString();

							int userNameLen = tempUserName.length();
							int ipAddressLen = ipAddress.length();
							int deviceKeyLen = deviceKey.length();
							int random = ds.readInt();
							int random2 = ds.readInt();
							long plantformid = ds.readLong();

							// Each string field costs 4 bytes for its char count plus 2 bytes per
							// char, since writeChars emits each char as two bytes.
							int sizeUserName = 4;
							sizeUserName += userNameLen * 2;

							int sizeIpAddress = 4;
							sizeIpAddress += ipAddressLen * 2;

							int sizeDeviceKey = 4;
							sizeDeviceKey += deviceKeyLen * 2;

							// Example: a 3-char user name, a 7-char ip and a 5-char key give 4 +
							// 10 + 18 + 14 + 4 + 4 + 8 = 62.
							int packetLen = 4 + sizeUserName + sizeIpAddress
									+ sizeDeviceKey + 4 + 4 + 8;

							output.writeInt(packetLen);
							output.writeInt(2);
							output.writeInt(userNameLen);
							output.writeChars(tempUserName);

							output.writeInt(ipAddressLen);
							output.writeChars(ipAddress);

							output.writeInt(deviceKeyLen);
							output.writeChars(deviceKey);

							output.writeInt(random);
							output.writeInt(random2);

							output.writeLong(plantformid);

						} else if (type == 10) {
							// The DataStream order is platform ID, user ID, password, then one
							// more long; the packet writes the user ID first and puts the platform
							// ID after the password.
							long plantformID = ds.readLong();
							long userID = ds.readLong();
							String userTempPwd = ds.readString();

							// 16 covers the type, the user ID long and the password length int;
							// the two trailing 8s are the two longs.
							int packetLen = 16 + userTempPwd.length() * 2 + 8 + 8;

							output.writeInt(packetLen);
							output.writeInt(10);
							output.writeLong(userID);
							output.writeInt(userTempPwd.length());
							output.writeChars(userTempPwd);
							output.writeLong(plantformID);
							output.writeLong(ds.readLong());

							// Stores the user ID and password as the session as soon as the login
							// is written, before any server reply arrives.
							DataItem userinfo = new DataItem();
							userinfo.itemId = userID;
							userinfo.content = userTempPwd;
							MNGMIDlet.setSession(userinfo);
						} else if (type == 14) {
							System.out.println("loginByUserID!-------------~");
							long userid = ds.readLong();
							String pwd = ds.readString();
							long gameID = ds.readLong();
							int pwdLen = pwd.length();

							// Type, user ID, game ID and the password length int, plus 2 bytes per
							// char; a 6-char password gives 36.
							int packetLen = 4 + 8 + 8 + 4 + 2 * pwdLen;
							output.writeInt(packetLen);
							output.writeInt(14);
							output.writeLong(userid);
							output.writeLong(gameID);
							output.writeInt(pwdLen);
							output.writeChars(pwd);
							System.out.println("loginByUserID!~~~~~~~~~~~~~~~~~~~~~~~");
						} else if (type == 71) {
							// Types 71 and 73 carry no body, so the length covers only the type
							// int.
							int packetLen = 4;

							output.writeInt(packetLen);
							output.writeInt(71);
						} else if (type == 73) {
							int packetLen = 4;

							output.writeInt(packetLen);
							output.writeInt(73);
						} else if (type == 61) {
							int gameID = ds.readInt();
							// The length covers the type, the game ID, the byte count and the raw
							// bytes; 100 bytes give 112.
							byte[] bytes = ds.readBytes();

							output.writeInt(4 + 4 + 4 + bytes.length);
							output.writeInt(61);

							output.writeInt(gameID);
							output.writeInt(bytes.length);
							output.write(bytes, 0, bytes.length);
						} else if (type == 13) {
							output.writeInt(4);
							output.writeInt(13);
						} else if (type == 900) {
							long plantformID = ds.readLong();

							// Type plus one long gives 12.
							output.writeInt(12);
							output.writeInt(900);
							output.writeLong(plantformID);
						} else if (type == 144) {
							long userID = ds.readLong();
							long gameID = ds.readLong();

							// Type plus two longs gives 20.
							output.writeInt(20);
							output.writeInt(144);
							output.writeLong(userID);
							output.writeLong(gameID);
						} else if (type == 81) {
							String olldPwd = ds.readString();
							String newPwd = ds.readString();

							// Old and new passwords each carry their own length int; "ab" and
							// "abcd" give 4 + 4 + 4 + 4 + 8 = 24.
							int pktLen = 4 + 4 + olldPwd.length() * 2 + 4
									+ newPwd.length() * 2;
							output.writeInt(pktLen);
							output.writeInt(81);

							output.writeInt(olldPwd.length());
							output.writeChars(olldPwd);

							output.writeInt(newPwd.length());
							output.writeChars(newPwd);

						} else if (type == 82) {
							int code = ds.readInt();
							int value = ds.readInt();

							// Type plus two ints gives 12.
							output.writeInt(12);
							output.writeInt(82);
							output.writeInt(code);
							output.writeInt(value);
						} else if (type == 21) {
							// Type plus three longs, each taken straight from the DataStream,
							// gives 28.
							output.writeInt(28);
							output.writeInt(21);
							output.writeLong(ds.readLong());
							output.writeLong(ds.readLong());
							output.writeLong(ds.readLong());
						} else if (type == 80) {
							long userID = ds.readLong();
							String serverID = ds.readString();

							int packetLen;
							// A null server ID is sent as length -1 with no chars; a non-null one
							// adds 2 bytes per char.
							if (serverID == null) {
								packetLen = 16;
							} else {
								packetLen = 16 + serverID.length() * 2;
							}

							output.writeInt(packetLen);
							output.writeInt(80);
							output.writeLong(userID);
							if (serverID != null) {
								output.writeInt(serverID.length());
								output.writeChars(serverID);
							} else {
								output.writeInt(-1);
							}
						} else if (type == 84) {
							String serverID = ds.readString();

							// The 8 is the type plus the length int, so a 10-char ID gives 28.
							// Types 84, 134, 135 and 200 share this single-string layout.
							int packetLen = serverID.length() * 2 + 8;

							output.writeInt(packetLen);
							output.writeInt(84);
							output.writeInt(serverID.length());
							output.writeChars(serverID);
						} else if (type == 134) {
							String serverID = ds.readString();

							int packetLen = serverID.length() * 2 + 8;

							output.writeInt(packetLen);
							output.writeInt(134);
							output.writeInt(serverID.length());
							output.writeChars(serverID);
						} else if (type == 135) {
							String roomID = ds.readString();

							int packetLen = roomID.length() * 2 + 8;

							output.writeInt(packetLen);
							output.writeInt(135);
							output.writeInt(roomID.length());
							output.writeChars(roomID);
						} else if (type == 200) {
							String gameRoomID = ds.readString();

							int packetLen = gameRoomID.length() * 2 + 8;

							output.writeInt(packetLen);
							output.writeInt(200);
							output.writeInt(gameRoomID.length());
							output.writeChars(gameRoomID);
						} else if (type == 300) {
							int packetLen = 4;
							output.writeInt(packetLen);
							output.writeInt(300);
						} else if (type == 500) {
							String signiture = ds.readString();
							long sessionId = ds.readLong();
							String deviceKey = ds.readString();
							String destination = ds.readString();

							// Type, session long and three length-prefixed strings. The signature
							// is read before the session ID but written after it.
							int pktLen = 4 + 8 + 4 + signiture.length() * 2 + 4
									+ deviceKey.length() * 2 + 4
									+ destination.length() * 2;
							output.writeInt(pktLen);

							output.writeInt(500);

							output.writeLong(sessionId);

							output.writeInt(signiture.length());
							output.writeChars(signiture);

							output.writeInt(deviceKey.length());
							output.writeChars(deviceKey);

							output.writeInt(destination.length());
							output.writeChars(destination);
						} else if (type == 507) {
							String userName = ds.readString();
							String deviceKey = ds.readString();
							long userID = ds.readLong();

							// Type, user name, device key and user ID; the user ID long is written
							// last, although it is read last as well.
							int pktLen = 4 + 4 + 8 + userName.length() * 2 + 4
									+ deviceKey.length() * 2;
							output.writeInt(pktLen);

							output.writeInt(507);

							output.writeInt(userName.length());
							output.writeChars(userName);

							output.writeInt(deviceKey.length());
							output.writeChars(deviceKey);

							output.writeLong(userID);
						} else if (type == 505) {
							String business = ds.readString();
							int point = ds.readInt();
							// The user ID comes from MNGMIDlet, not from the queued request, so
							// the DataStream holds only the business string and the point value.
							long userID = MNGMIDlet.userID;

							int pktLen = 4 + 8 + 4 + business.length() * 2 + 4;

							output.writeInt(pktLen);
							output.writeInt(505);
							output.writeLong(userID);
							output.writeInt(business.length());
							output.writeChars(business);
							output.writeInt(point);
						} else if (type == 506) {
							String userPhone = ds.readString();
							long userID = MNGMIDlet.userID;

							int pktLen = 4 + 8 + 4 + userPhone.length() * 2;
							output.writeInt(pktLen);

							output.writeInt(506);
							output.writeLong(userID);
							output.writeInt(userPhone.length());
							output.writeChars(userPhone);
						} else if (type == 508 || type == 509) {
							long userID = ds.readLong();
							String userPhone = ds.readString();
							long fromTime = ds.readLong();
							long toTime = ds.readLong();
							int queryType = ds.readInt();

							// The header uses the request's own type, so this one layout serves
							// both 508 and 509.
							int pktLen = 16 + userPhone.length() * 2 + 8 + 8 + 4;
							output.writeInt(pktLen);
							output.writeInt(type);
							output.writeLong(userID);
							output.writeInt(userPhone.length());
							output.writeChars(userPhone);
							output.writeLong(fromTime);
							output.writeLong(toTime);
							output.writeInt(queryType);
						} else if (type == 1001) {
							// Reply to the server's type 1001 keep-alive, which readPacket queues.
							output.writeInt(4);
							output.writeInt(1001);
						} else if (type == 0) {
							output.writeInt(4);
							output.writeInt(0);
						} else if (type == 510) {
							long userID = ds.readLong();
							long gameID = ds.readLong();
							String versionName = ds.readString();

							int pktLen = 24 + versionName.length() * 2;
							output.writeInt(pktLen);
							output.writeInt(510);
							output.writeLong(userID);
							output.writeLong(gameID);
							output.writeInt(versionName.length());
							output.writeChars(versionName);
						}
						// A type with no branch writes nothing but still reaches flush; that
						// request has already been popped from the queue and is gone.
						output.flush();
					} catch (Exception e) {
						// A write failure clears running, which stops this writer and ends the
						// reader loop once its current read returns.
						running = false;
						MNGMIDlet.resumeGame();
						e.printStackTrace();
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * start connect & read data from socket
	 */
	public final void run() {
		// connect clears running on failure, so the loop is skipped when no connection exists.
		connect();
		while (running) {
			readPacket();
		}
	}

	/**
	 * read one packet from the socket and handle it
	 */
	private synchronized void readPacket() {
		int type;
		try {
			// Server messages begin directly with their type and no length field is read, so each
			// branch must read exactly the fields the server sent or every later message is
			// misread.
			type = input.readInt();
			if (type == 1) {
				int result = input.readInt();

				// Any result other than 1 reads nothing more and reports nothing.
				if (result == 1) {
					DataItem userinfo = new DataItem();
					// Fields read without being kept are still read to move the stream past them.
					input.readInt();
					int lnpl = input.readInt();
					// A length of -1 marks a null URL.
					if (lnpl != -1) {
						userinfo.url = "";
						for (int i = 0; i < lnpl; i++) {
							userinfo.url += input.readChar();
						}
					} else {
						userinfo.url = null;
					}
					int lnl = input.readInt();
					userinfo.title = "";
					for (int i = 0; i < lnl; i++) {
						userinfo.title += input.readChar();
					}
					userinfo.itemId = input.readLong();
					int lpl = input.readInt();
					userinfo.content = "";
					for (int i = 0; i < lpl; i++) {
						userinfo.content += input.readChar();
					}
					int status = input.readInt();
					MNGMIDlet.setSession(userinfo);
					MNGMIDlet.onRegisterSuccess();
				}
			} else if (type == 10) {
				int result = input.readInt();
				System.out.println("return type: " + result);

				// 5 is the only success result; any other value goes to handleErrorCode and no
				// further fields are read.
				if (result != 5) {
					System.out.println("loginFail!!");
					MNGMIDlet.handleErrorCode(result);
					return;
				}

				DataItem userinfo = new DataItem();

				int accountId = input.readInt();

				Date userCreateTime = null;
				// A time of -1 means no date.
				long temp = input.readLong();
				if (temp != -1) {
					userCreateTime = new Date(temp);
				}
				Date updateTime = null;
				temp = input.readLong();
				if (temp != -1) {
					updateTime = new Date(temp);
				}

				userinfo.url = "";

				int charUrl = input.readInt();
				if (charUrl == -1) {
					userinfo.url = null;
				} else {
					for (int i = 0; i < charUrl; i++) {
						userinfo.url += input.readChar();
					}
				}

				userinfo.title = "";
				int lnl = input.readInt();

				for (int i = 0; i < lnl; i++) {
					userinfo.title += input.readChar();
				}
				long fk = input.readLong();
				int status = input.readInt();
				input.readLong();
				temp = input.readLong();
				userinfo.itemId = temp;
				status = input.readInt();
				userinfo.content = "";
				int lpl = input.readInt();
				for (int i = 0; i < lpl; i++) {
					userinfo.content += input.readChar();
				}
				long winPointsLimit = input.readLong();
				Date s;
				s = new Date(input.readLong());
				status = input.readInt();

				MNGMIDlet.setSession(userinfo);
				MNGMIDlet.onLoginSuccess();
			} else if (type == 14) {
				int result = input.readInt();
				System.out.println("return type: " + result);

				// Same layout as the type 10 reply, plus one trailing long read at the end.
				if (result != 5) {
					System.out.println("loginFail!!");
					MNGMIDlet.handleErrorCode(result);
					return;
				}

				DataItem userinfo = new DataItem();

				int accountId = input.readInt();

				Date userCreateTime = null;
				long temp = input.readLong();
				if (temp != -1) {
					userCreateTime = new Date(temp);
				}
				Date updateTime = null;
				temp = input.readLong();
				if (temp != -1) {
					updateTime = new Date(temp);
				}

				userinfo.url = "";

				int charUrl = input.readInt();
				if (charUrl == -1) {
					userinfo.url = null;
				} else {
					for (int i = 0; i < charUrl; i++) {
						userinfo.url += input.readChar();
					}
				}

				userinfo.title = "";
				int lnl = input.readInt();

				for (int i = 0; i < lnl; i++) {
					userinfo.title += input.readChar();
				}
				long fk = input.readLong();
				int status = input.readInt();
				input.readLong();
				temp = input.readLong();
				userinfo.itemId = temp;
				status = input.readInt();
				userinfo.content = "";
				int lpl = input.readInt();
				for (int i = 0; i < lpl; i++) {
					userinfo.content += input.readChar();
				}
				long winPointsLimit = input.readLong();
				Date s;
				s = new Date(input.readLong());
				status = input.readInt();
				// The one extra field that sets this reply apart from type 10.
				long agentId = input.readLong();
				MNGMIDlet.setSession(userinfo);
				MNGMIDlet.onLoginSuccess();
			} else if (type == 71) {
				System.out.println("DIRECT_JOIN_GAME~~~~~~~~~~~");
				// Game logic is set up before setReady(true), because ready-state packets are
				// routed into it.
				MNGMIDlet.initGameLogic();
				MNGMIDlet.setReady(true);
			} else if (type == 73) {
				MNGMIDlet.requestGameList();
				MNGMIDlet.setReady(false);
			} else if (type == 61) {
				// A whole message in one packet: request ID, byte count, then the bytes.
				int requestId = input.readInt();
				int len = input.readInt();
				byte[] buffer = null;
				buffer = new byte[len];
				System.out.println("#############receive begin len number: "
						+ len);
				for (int i = 0; i < buffer.length; i++) {
					buffer[i] = input.readByte();
				}
				PacketRequest request = new PacketRequest();
				request.requestId = requestId;
				request.payload = buffer;
				// The bytes are always read, which keeps the stream aligned, but they are dropped
				// when the game is not ready.
				if (MNGMIDlet.isReady()) {
					MNGMIDlet.getGameLogic().network.screen
							.handlePacket(request);
				}
				System.out
						.println("#############receive finish len number: "
								+ len);
			} else if (type == 62) {
				// A message split into chunks; each chunk carries the request ID, the full size,
				// its own offset and its length.
				int requestId = input.readInt();
				int total = input.readInt();
				int offset = input.readInt();
				int len = input.readInt();

				// Only a zero offset starts a new message; every other chunk is appended at
				// receiveOffset, whatever offset it carries.
				if (offset == 0) {
					if (total < 0) {
						throw new IOException("invalid packet size: " + total);
					}
					receiveBuffer = new byte[total];
					receiveOffset = 0;
				}
				// Rejects a chunk with no message in progress, a size that disagrees with the
				// current buffer, or a length that would overrun it; the exception takes the outer
				// catch path.
				if (receiveBuffer == null || total != receiveBuffer.length
						|| len < 0 || len > receiveBuffer.length - receiveOffset) {
					throw new IOException("invalid packet chunk: " + len);
				}
				byte[] buffer = null;
				buffer = new byte[len];
				for (int i = 0; i < buffer.length; i++) {
					buffer[i] = input.readByte();
				}
				System.arraycopy(buffer, 0, receiveBuffer, receiveOffset,
						buffer.length);
				receiveOffset += buffer.length;
				// Example: a total of 10 sent as chunks of 6 and 4. The first chunk leaves
				// receiveOffset at 6, the second brings it to 10, and the message is dispatched.
				if (receiveOffset == total) {
					receiveOffset = 0;
					PacketRequest request = new PacketRequest();
					request.requestId = requestId;
					request.payload = receiveBuffer;
					if (MNGMIDlet.isReady()) {
						MNGMIDlet.getGameLogic().network.screen
								.handlePacket(request);
					}
				}
			} else if (type == 13) {
				// The status is read, but the main menu is shown whatever its value.
				int status = input.readInt();
				MNGMIDlet.showMainMenu();
			} else if (type == 144) {
				int matchSize = input.readInt();
				// One entry per game: the name goes into userName and the description into
				// password of each Credentials.
				Credentials[] NetMatchGames = new Credentials[matchSize];
				for (int i = 0; i < matchSize; i++) {
					int gameNameLen = input.readInt();
					StringBuffer gameName = new StringBuffer();
					for (int j = 0; j < gameNameLen; j++) {
						gameName = gameName.append(input.readChar());
					}

					int gameDescLen = input.readInt();
					StringBuffer gameDesc = new StringBuffer();
					for (int j = 0; j < gameDescLen; j++) {
						gameDesc = gameDesc.append(input.readChar());
					}

					int iconUrlLen = input.readInt();
					StringBuffer iconURL = new StringBuffer();
					for (int j = 0; j < iconUrlLen; j++) {
						iconURL = iconURL.append(input.readChar());
					}

					NetMatchGames[i] = new Credentials();
					NetMatchGames[i].userName = gameName.toString();
					NetMatchGames[i].password = gameDesc.toString();
					// The icon URL is read only to advance the stream.
					iconURL.toString();
				}

				MNGMIDlet.setItemList(NetMatchGames);
			} else if (type == 81) {
				// Types 81 and 82 only consume their status int.
				int status = input.readInt();
			} else if (type == 82) {
				int status = input.readInt();
			} else if (type == 21) {
				int status = input.readInt();
				System.out.println("subscribe: " + status);
				// Only a status of 1 triggers the login request.
				if (status == 1) {
					MNGMIDlet.sendLogin();
				}
			} else if (type == 80) {

				int status = input.readInt();

				// 9 carries a full session record laid out like the login reply; any other status
				// shows the server list instead.
				if (status == 9) {
					DataItem userinfo = new DataItem();

					int accountId = input.readInt();

					Date userCreateTime = null;
					long temp = input.readLong();
					if (temp != -1) {
						userCreateTime = new Date(temp);
					}
					Date updateTime = null;
					temp = input.readLong();
					if (temp != -1) {
						updateTime = new Date(temp);
					}

					userinfo.url = "";

					int charUrl = input.readInt();
					if (charUrl == -1) {
						userinfo.url = null;
					} else {
						for (int i = 0; i < charUrl; i++) {
							userinfo.url += input.readChar();
						}
					}

					userinfo.title = "";
					int lnl = input.readInt();

					for (int i = 0; i < lnl; i++) {
						userinfo.title += input.readChar();
					}
					long fk = input.readLong();
					status = input.readInt();
					input.readLong();
					temp = input.readLong();
					userinfo.itemId = temp;

					status = input.readInt();
					userinfo.content = "";
					int lpl = input.readInt();
					for (int i = 0; i < lpl; i++) {
						userinfo.content += input.readChar();
					}
					long winPointsLimit = input.readLong();
					Date s;
					s = new Date(input.readLong());

					status = input.readInt();

					MNGMIDlet.onSessionReady(userinfo);
				} else {
					MNGMIDlet.showServerList();
				}
			} else if (type == 84) {
				// Handled exactly like type 80.
				int status = input.readInt();
				if (status == 9) {
					DataItem userinfo = new DataItem();

					int accountId = input.readInt();

					Date userCreateTime = null;
					long temp = input.readLong();
					if (temp != -1) {
						userCreateTime = new Date(temp);
					}
					Date updateTime = null;
					temp = input.readLong();
					if (temp != -1) {
						updateTime = new Date(temp);
					}

					userinfo.url = "";

					int charUrl = input.readInt();
					if (charUrl == -1) {
						userinfo.url = null;
					} else {
						for (int i = 0; i < charUrl; i++) {
							userinfo.url += input.readChar();
						}
					}

					userinfo.title = "";
					int lnl = input.readInt();

					for (int i = 0; i < lnl; i++) {
						userinfo.title += input.readChar();
					}
					long fk = input.readLong();
					status = input.readInt();
					input.readLong();
					temp = input.readLong();
					userinfo.itemId = temp;

					status = input.readInt();
					userinfo.content = "";
					int lpl = input.readInt();
					for (int i = 0; i < lpl; i++) {
						userinfo.content += input.readChar();
					}
					long winPointsLimit = input.readLong();
					Date s;
					s = new Date(input.readLong());

					status = input.readInt();

					MNGMIDlet.onSessionReady(userinfo);
				} else {
					MNGMIDlet.showServerList();
				}
			} else if (type == 0) {
			} else if (type == 400) {
				// Types 400 to 404 each carry one length-prefixed string: 400 shows a message, 401
				// info, 403 a notice, and 402 and 404 an alert.
				int messLen = input.readInt();
				StringBuffer message = new StringBuffer();
				for (int i = 0; i < messLen; i++) {
					message.append(input.readChar());
				}
				MNGMIDlet.showMessage(message.toString());
			} else if (type == 404) {
				int messLen = input.readInt();
				StringBuffer message = new StringBuffer();
				for (int i = 0; i < messLen; i++) {
					message.append(input.readChar());
				}
				MNGMIDlet.showAlert(message.toString());
			} else if (type == 401) {
				int messLen = input.readInt();
				StringBuffer message = new StringBuffer();
				for (int i = 0; i < messLen; i++) {
					message.append(input.readChar());
				}
				MNGMIDlet.showInfo(message.toString());
			} else if (type == 402) {
				int messLen = input.readInt();
				StringBuffer message = new StringBuffer();
				for (int i = 0; i < messLen; i++) {
					message.append(input.readChar());
				}
				MNGMIDlet.showAlert(message.toString());
			} else if (type == 403) {
				int messLen = input.readInt();
				StringBuffer message = new StringBuffer();
				for (int i = 0; i < messLen; i++) {
					message.append(input.readChar());
				}
				MNGMIDlet.showNotice(message.toString());
			} else if (type == 500) {
				// -1 and -2 are markers, not lengths: -1 reports "false", and -2 is followed by an
				// error string. Any other value is the length of a version string, which is
				// followed by a URL, and the result is "ver#url".
				int replyLength = input.readInt();
				System.out.println("ver replyLength:" + replyLength);
				if (replyLength == -1) {
					MNGMIDlet.onQueryResult("false");
				} else {
					if (replyLength == -2) {
						int errorLength = input.readInt();
						StringBuffer errorBuf = new StringBuffer();
						for (int i = 0; i < errorLength; i++) {
							errorBuf.append(input.readChar());
						}
						MNGMIDlet.onQueryResult("queryError#"
								+ errorBuf.toString());
					} else {
						StringBuffer ver = new StringBuffer(replyLength);
						for (int i = 0; i < replyLength; i++) {
							ver.append(input.readChar());
						}
						System.out.println("ver:" + ver);
						int urlLength = input.readInt();
						StringBuffer url = new StringBuffer(replyLength);
						for (int i = 0; i < urlLength; i++) {
							url.append(input.readChar());
						}
						MNGMIDlet.onQueryResult(ver.toString() + "#"
								+ url.toString());
					}
				}
			} else if (type == 600) {
				// The received string is forwarded through the secondary queue only when the game
				// is ready.
				int chatUrlLength = input.readInt();
				StringBuffer buffer = new StringBuffer(chatUrlLength);
				for (int i = 0; i < chatUrlLength; i++) {
					buffer.append(input.readChar());
				}
				DataStream out = new DataStream();
				out.writeString(buffer.toString());
				if (MNGMIDlet.isReady()) {
					PacketSender.getSecondaryQueue().push(out);
				} else {
					buffer.toString();
				}
				System.out.println("get server inform: " + buffer.toString());
			} else if (type == 900) {
				// Parse errors here are caught locally, so they neither clear running nor call
				// resumeGame.
				try {
					// Each entry is a server ID long, an address string, a port int, a platform
					// int that is read and dropped, then a name string.
					int severLlistLen = input.readInt();
					ServerInfo[] matchGames = new ServerInfo[severLlistLen];

					for (int i = 0; i < severLlistLen; i++) {
						matchGames[i] = new ServerInfo();
						matchGames[i].serverId = input.readLong();

						int serverAddressLen = input.readInt();
						StringBuffer serverAddress = new StringBuffer();
						for (int j = 0; j < serverAddressLen; j++) {
							serverAddress = serverAddress.append(input
									.readChar());
						}

						matchGames[i].serverAddress = serverAddress.toString();

						int PortNum = input.readInt();
						matchGames[i].serverPort = PortNum;

						int plantForm = input.readInt();

						StringBuffer serverName = new StringBuffer();
						int serverNameLenth = input.readInt();
						for (int j = 0; j < serverNameLenth; j++) {
							serverName = serverName.append(input.readChar());
						}
						matchGames[i].serverName = serverName.toString();
					}

					MNGMIDlet.setServerList(matchGames);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (type == 505) {
				int status = input.readInt();
				// 201 carries a result string for success and 202 a reason string for failure; any
				// other status reads nothing more.
				if (status == 201) {
					int charpointResLen = input.readInt();
					StringBuffer charpointReslut = new StringBuffer();
					for (int i = 0; i < charpointResLen; i++) {
						charpointReslut.append(input.readChar());
					}
					System.out
							.println("chargePointOK ~~~ balanceLen: " + charpointResLen);
					System.out.println("chargePointOK ~~~ balanceBuf: " + charpointReslut.toString());
					MNGMIDlet.onRechargeSuccess(charpointReslut.toString());
				} else if (status == 202) {
					int failedReplyLen = input.readInt();
					StringBuffer faliedReply = new StringBuffer();
					for (int i = 0; i < failedReplyLen; i++) {
						faliedReply.append(input.readChar());
					}
					MNGMIDlet.onRechargeFailed(faliedReply.toString());
				}
			} else if (type == 506) {
			} else if (type == 508) {
				// Each record is a date string followed by an int, appended to one string with $
				// separators and numbered from 0. The second argument to onProgress is 0 here and
				// 1 for type 509.
				int len = input.readInt();

				String result = "";
				if (len > 0) {
					for (int i = 0; i < len; i++) {
						int dateLen = input.readInt();
						StringBuffer date = new StringBuffer();
						for (int j = 0; j < dateLen; j++) {
							date.append(input.readChar());
						}

						// The int is read inside the concatenation, after the date string, which
						// matches the record layout.
						result = result + i + ".$\u65f6\u95f4:  "
								+ date.toString() + "$\u70b9\u6570:  "
								+ input.readInt() + "\u70b9$$";
						System.out.println("result:" + result);
					}
					MNGMIDlet.handler.onProgress(result, 0);
				} else {
					// A zero or negative count sends a fixed message instead.
					MNGMIDlet.handler.onProgress("\u6ca1\u6709\u76f8\u5173\u8bb0\u5f55", 0);
				}

			} else if (type == 509) {
				int len = input.readInt();
				String result = "";
				if (len > 0) {
					for (int i = 0; i < len; i++) {
						int dateLen = input.readInt();
						StringBuffer date = new StringBuffer();
						for (int j = 0; j < dateLen; j++) {
							date.append(input.readChar());
						}

						result = result + i + ".$\u65f6\u95f4:  "
								+ date.toString() + "$\u70b9\u6570:  "
								+ input.readInt() + "\u70b9$$";
					}
					MNGMIDlet.handler.onProgress(result, 1);

				} else {
					MNGMIDlet.handler.onProgress("\u6ca1\u6709\u76f8\u5173\u8bb0\u5f55", 1);
				}
			} else if (type == 1001) {
				// answer the server's keep-alive by queueing the same type back
				DataStream out = new DataStream();
				// Reset before queuing, since the writer reads the type back from this stream.
				out.writeInt(1001);
				out.resetPosition();
				PacketSender.getPrimaryQueue().push(out);
			} else if (type == 510) {
				int urlLength = input.readInt();
				StringBuffer url = new StringBuffer();
				for (int i = 0; i < urlLength; i++) {
					url.append(input.readChar());
				}
				// Stores the received URL in a static MNGMIDlet field; nothing else happens.
				MNGMIDlet.updateUrl = url.toString();
			} else {
				// Unknown types are only logged; nothing after the type is read.
				System.out.println("wrong type:::::::::;: " + type);
			}
		}

		catch (Exception e) {
			// close() has already cleared running: a socket closed on purpose is no lost connection
			if (running)
				MNGMIDlet.resumeGame();
			// Clearing running ends run's loop after this read, and the writer's loop stops as
			// well.
			running = false;
			e.printStackTrace();
		}
	}

	public final void close() {
		// running is cleared before the streams close, so the reader's failing read sees it false
		// and skips resumeGame.
		running = false;
		connected = false;
		try {
			// Each close is tried separately, so a failure on one does not keep the others open.
			input.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			socket.close();
		} catch (Exception e) {
			running = false;
			e.printStackTrace();
		}
	}

}
