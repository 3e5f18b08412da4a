/*
 * Receives packets on the caller's thread, queues them, and decodes them on a dedicated worker
 * thread that answers with reply packets. handlePacket splits batched packets, drops type 1 and
 * pushes everything else into a small ring buffer, then notifies the worker. run waits on the same
 * monitor, drains the buffer and hands each packet to handleMessage. handleMessage reads the
 * fields of the known request ids from a shared stream, passes them to the handler or game, and
 * reports nonzero results through sendResult; other ids go to the subclass through onMessage. stop
 * clears the running flag and wakes the worker, which drains what is left before exiting.
 */
package unnamed;

public abstract class NetworkSession extends ObjectFactory implements Runnable {
   private boolean running;
   private MessageQueue messageQueue;
   private Thread worker;
   private DataStream readStream;
   private DataStream sendStream;
   private DataStream stateStream;
   public SpriteManager handler;
   public Game game;
   /**
    * One state object refilled by every 201 and 202 message, so it only ever holds the most
    * recently decoded state.
    */
   private SpriteState sessionRequest;

   public NetworkSession(Game game, SpriteManager handler) {
      this.game = game;
      this.handler = handler;
      this.sessionRequest = this.game.wrapTarget((SpriteState)null);
      this.messageQueue = new MessageQueue();
      this.readStream = this.newReader();
      this.sendStream = this.newReader();
      this.stateStream = this.newReader();
      // Started last so the queue and streams above already exist when run first reads them.
      this.startThread();
   }

   private void startThread() {
      this.worker = new Thread(this);
      this.running = true;
      this.worker.start();
   }

   public final synchronized void stop() {
      this.running = false;
      // Wakes a worker blocked in wait so it sees running as false without needing another packet.
      this.notifyAll();
   }

   /**
    * Synchronized on the session so queue pushes and notifyAll hold the monitor the worker waits
    * on; callers block while the worker is draining.
    */
   public final synchronized void handlePacket(PacketRequest packet) {
      if (packet == null) {
         return;
      } else {
         switch(packet.getRequestId()) {
         case 0:
            // Batched packet: a count byte, then for each entry an id, a length and the payload bytes.
            try {
               byte[] payload;
               if ((payload = packet.getPayload()) == null) {
                  return;
               } else {
                  byte count;
                  // The count is cast to a signed byte, so a first byte above 127 gives a negative
                  // count and the batch is skipped, as is a count of zero.
                  if ((count = (byte)(payload[0] & 255)) > 0) {
                     int offset = 1;

                     for(int i = 0; i < count; ++i) {
                        // Id and length are each four big-endian bytes; for example 00 00 00 CA 00
                        // 00 00 05 followed by five payload bytes yields id 202 and length 5, and
                        // offset moves 13 ahead to the next entry.
                        int id = (payload[offset++] & 255) << 24 | (payload[offset++] & 255) << 16 | (payload[offset++] & 255) << 8 | payload[offset++] & 255;
                        int length = (payload[offset++] & 255) << 24 | (payload[offset++] & 255) << 16 | (payload[offset++] & 255) << 8 | payload[offset++] & 255;
                        PacketRequest entry;
                        (entry = this.createPacket(id)).setPayloadRange(payload, offset, length);
                        offset += length;
                        this.messageQueue.add(entry);
                     }

                     this.notifyAll();
                  }

                  return;
               }
            } catch (NullPointerException e) {
               // A NullPointerException while building an entry is printed and ends the batch;
               // entries added before it stay in the queue.
               e.printStackTrace();
               return;
            }
         case 1:
            // Type 1 packets are discarded without being queued.
            return;
         default:
            this.messageQueue.add(packet);
            this.notifyAll();
         }
      }
   }

   /**
    * Runs holding the session monitor and releases it only inside wait, so handleMessage and the
    * replies it sends execute while handlePacket callers are blocked.
    */
   public synchronized void run() {
      Object unused = null;

      while(this.running) {
         if (this.messageQueue == null) {
            try {
               Thread.sleep(100L);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         } else {
            // wait is entered only when the queue is empty; a notifyAll from handlePacket or stop
            // ends it, and the drain below runs whether or not packets arrived.
            if (this.messageQueue.isEmpty()) {
               try {
                  this.wait();
               } catch (InterruptedException e) {
                  e.printStackTrace();
               }
            }

            while(!this.messageQueue.isEmpty()) {
               PacketRequest packet;
               if ((packet = this.messageQueue.poll()) != null) {
                  this.handleMessage(packet);
               }
            }
         }
      }

      // After stop, packets still in the queue are handled once more before it is cleared.
      while(!this.messageQueue.isEmpty()) {
         PacketRequest packet;
         if ((packet = this.messageQueue.poll()) != null) {
            this.handleMessage(packet);
         }
      }

      this.messageQueue.clear();
      System.gc();
   }

   private void handleMessage(PacketRequest packet) {
      if (packet == null) {
         return;
      } else {
         try {
            int requestId = packet.getRequestId();
            // Recreated if null; each case below rewinds it and points it at the payload under the
            // stream's lock before reading fields in the order shown.
            if (this.readStream == null) {
               this.readStream = this.newReader();
            }

            byte[] payload = packet.getPayload();
            switch(requestId) {
            // Map entry message: target id, sequence, target name, map id, map name, then the
            // state fields. For the player the game enters the map and the filled state is echoed
            // back as a 102 packet even when a result was sent; other targets only get their
            // sprite state updated.
            case 201: {
               long targetId;
               int sequence;
               String targetName;
               long mapId;
               String mapName;
               synchronized(this.readStream) {
                  this.readStream.rewind();
                  this.readStream.setBuffer(payload);
                  targetId = this.readStream.readLong();
                  sequence = this.readStream.readInt();
                  targetName = this.readStream.readString();
                  mapId = this.readStream.readLong();
                  mapName = this.readStream.readString();
                  this.sessionRequest.readFrom(this.readStream);
               }

               if (this.handler.isPlayer(targetId)) {
                  int result;
                  if ((result = this.game.enterMap(mapId, mapName, targetId, targetName, this.sessionRequest)) != 0) {
                     this.sendResult(targetId, sequence, result);
                  }

                  this.sendRequest(this.sessionRequest);
                  return;
               }

               int result;
               // A nonzero result is reported as a 104 packet carrying the same target id and
               // sequence; zero sends nothing.
               if ((result = this.handler.updateSpriteState(targetId, sequence, this.sessionRequest, targetName)) != 0) {
                  this.sendResult(targetId, sequence, result);
                  return;
               }
               break;
            }
            // Same layout as 201 without the map fields, and every target goes through the
            // handler's state update.
            case 202: {
               long targetId;
               int sequence;
               String targetName;
               synchronized(this.readStream) {
                  this.readStream.rewind();
                  this.readStream.setBuffer(payload);
                  targetId = this.readStream.readLong();
                  sequence = this.readStream.readInt();
                  targetName = this.readStream.readString();
                  this.sessionRequest.readFrom(this.readStream);
               }

               int result;
               if ((result = this.handler.updateSpriteState(targetId, sequence, this.sessionRequest, targetName)) != 0) {
                  this.sendResult(targetId, sequence, result);
                  return;
               }
               break;
            }
            case 203: {
               long targetId;
               synchronized(this.readStream) {
                  this.readStream.rewind();
                  this.readStream.setBuffer(payload);
                  targetId = this.readStream.readLong();
               }

               // Removal by id sends no reply packet.
               this.handler.removeById(new Long(targetId));
               return;
            }
            // Player data: target id, sequence, a type code and a byte block, all passed to the
            // game as read.
            case 204: {
               long targetId;
               int sequence;
               int dataType;
               byte[] data;
               synchronized(this.readStream) {
                  this.readStream.rewind();
                  this.readStream.setBuffer(payload);
                  targetId = this.readStream.readLong();
                  sequence = this.readStream.readInt();
                  dataType = this.readStream.readInt();
                  data = this.readStream.readBytes();
               }

               int result;
               if ((result = this.game.readPlayerData(targetId, sequence, dataType, data)) != 0) {
                  this.sendResult(targetId, sequence, result);
                  return;
               }
               break;
            }
            case 302: {
               int slotType;
               int slotIndex;
               synchronized(this.readStream) {
                  this.readStream.rewind();
                  this.readStream.setBuffer(payload);
                  slotType = this.readStream.readInt();
                  slotIndex = this.readStream.readInt();
               }

               // Releasing a slot sends no reply packet.
               this.handler.releaseSlot(slotType, slotIndex);
               return;
            }
            default:
               // Every id not decoded above goes to the subclass.
               this.onMessage(packet);
               break;
            }

            return;
         } catch (Exception e) {
            // Any exception while decoding or handling is printed and swallowed, so one bad packet
            // does not end the worker loop.
            e.printStackTrace();
            return;
         }
      }
   }

   /**
    * Called on the worker thread, with the session monitor held, for each queued request id that
    * handleMessage does not decode itself.
    */
   public abstract void onMessage(PacketRequest packet);

   /**
    * Encodes the state into the reused send stream and sends it as a 102 packet; the stream is
    * rewound first so encoding restarts at its beginning.
    */
   public final void sendRequest(SpriteState state) {
      PacketRequest request = this.createPacket(102);
      if (this.sendStream == null) {
         this.sendStream = this.newReader();
      }

      this.sendStream.rewind();
      state.writeTo(this.sendStream);
      request.setPayload(this.sendStream.toByteArray());
      request.send();
   }

   /**
    * Sends a 104 packet of target id, sequence and result only when result is nonzero, so callers
    * may pass zero with no effect.
    */
   public final void sendResult(long targetId, int sequence, int result) {
      if (result != 0) {
         PacketRequest request = this.createPacket(104);
         if (this.stateStream == null) {
            this.stateStream = this.newReader();
         }

         this.stateStream.rewind();
         this.stateStream.writeLong(targetId);
         this.stateStream.writeInt(sequence);
         this.stateStream.writeInt(result);
         request.setPayload(this.stateStream.toByteArray());
         request.send();
      }
   }

   // Fixed-size ring buffer; when full, the oldest entry is overwritten.
   private static final class MessageQueue {
      private PacketRequest[] items;
      /**
       * Ten slots, but head and tail never meet while items remain, so at most nine packets are
       * held before the oldest is dropped.
       */
      private int capacity;
      /**
       * head is the next slot to poll and tail the next slot to fill; equal values mean empty.
       */
      private int head;
      private int tail;

      MessageQueue() {
         this.capacity = 10;
         this.items = new PacketRequest[10];
         this.head = 0;
         this.tail = 0;
      }

      public final synchronized void clear() {
         this.head = 0;
         this.tail = 0;

         // Every slot is nulled because poll leaves references to taken packets in the array.
         int index = this.capacity;
         while(--index >= 0) {
            if (this.items[index] != null) {
               this.items[index] = null;
            }
         }

         System.gc();
      }

      public final synchronized boolean add(PacketRequest packet) {
         if (this.capacity > 0) {
            // tail at or past head means the stored items do not wrap around the end.
            if (this.tail >= this.head) {
               if (this.tail < this.capacity - 1) {
                  this.items[this.tail] = packet;
                  ++this.tail;
                  return true;
               } else if (this.tail == this.capacity - 1) {
                  this.items[this.tail] = packet;
                  this.tail = 0;
                  if (this.head == 0) {
                     this.head = 1;
                  }
                  return true;
               } else {
                  // Reached only if tail is beyond the last index; the queue restarts holding just
                  // this packet.
                  this.head = 0;
                  this.tail = 1;
                  this.items[0] = packet;
                  return true;
               }
            } else {
               if (this.tail < this.head - 1) {
                  this.items[this.tail] = packet;
                  ++this.tail;
               } else {
                  // tail would meet head, so head advances, wrapping from 9 to 0, and the oldest
                  // item is dropped; head 1, tail 0 becomes head 2, tail 1.
                  this.items[this.tail] = packet;
                  ++this.tail;
                  this.head = this.head < this.capacity - 1 ? this.head + 1 : 0;
               }

               return true;
            }
         } else {
            // Returns false only for a zero capacity.
            return false;
         }
      }

      public final synchronized PacketRequest poll() {
         PacketRequest packet = null;
         // Returns null when empty; otherwise the item at head, with head wrapping from the last
         // slot back to 0.
         if (this.head != this.tail) {
            if (this.tail > this.head) {
               packet = this.items[this.head];
               ++this.head;
            } else if (this.head < this.capacity - 1) {
               packet = this.items[this.head];
               ++this.head;
            } else if (this.head == this.capacity - 1) {
               packet = this.items[this.head];
               this.head = 0;
            }
         }

         return packet;
      }

      public final synchronized boolean isEmpty() {
         if (this.head == this.tail) {
            return true;
         } else {
            return false;
         }
      }
   }
}
