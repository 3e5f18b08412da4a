/*
 * Holds per-game state for four numbered slots plus a 20-second countdown. setHeld and releaseSlot
 * keep count equal to the number of held slots, clamped between 0 and limit. addSlot and
 * releaseSlot manage the slots list, where -1 marks an empty entry. tick must be called repeatedly
 * after setTiming(true) to run the countdown. reset clears per-round flags but keeps slots,
 * counters, scores, code and limit; clearAll also wipes those.
 */
package unnamed;

public final class SlotState {
  private Game game;
  
  /**
   * ready stays false until reset is called.
   */
  public SlotState(Game game, byte code, byte limit, byte mode) {
    this.level = 1;
    this.extraC = 0;
    this.slots = new byte[4];
    
    this.counters = new long[4];
    this.history = new byte[4][10];
    this.pending = new byte[4];
    this.tags = new byte[4];
    this.held = new boolean[4];
    this.flagged = new boolean[4];
    this.scores = new short[4];
    
    this.game = game;
    this.code = code;
    this.mode = mode;
    this.limit = limit;
    this.slots[0] = -1;
    this.slots[1] = -1;
    this.slots[2] = -1;
    this.slots[3] = -1;
    this.current = -1;
    this.lastSlot = -1;
    this.extraC = 0;
  }

   
  /**
   * count changes only on a real transition, so repeating the same call leaves it unchanged;
   * marking a slot held also sets its tag to 1.
   */
  public final void setHeld(int slot, boolean isHeld) {
    if (isHeld) {
      if (!this.held[slot]) {
        this.held[slot] = isHeld;
        ++this.count;
        if (this.count > this.limit) {
          this.count = this.limit;
        }
        this.tags[slot] = (byte) 1;
      }
    } else {
      if (this.held[slot]) {
        this.held[slot] = isHeld;
        --this.count;
        if (this.count < 0) {
          this.count = (byte) 0;
        }
      }
    }
  }

   
    
  /**
   * timeLeft drops by at most one per call, once 1000 ms have passed since startTime. When it
   * falls below 1, the countdown stops and rearms to 20, and the map view is told to expire this
   * code only if current equals index.
   */
  public final void tick() {
    if (this.timing) {
      this.nowTime = System.currentTimeMillis();
      if (this.nowTime - this.startTime >= 1000L) {
        this.timeLeft = (byte) (this.timeLeft - 1);
        this.startTime = System.currentTimeMillis();
      }

      if (this.timeLeft < 1) {
        this.timing = false;
        this.timeLeft = (byte) 20;
        if (this.current == this.index) {
          this.game.mapView.expireSlot(this.code, this.index);
        }
      }
    }
  }

  /**
   * With first set, entry 0 is written; otherwise the slot goes into the first of entries 1 to 3
   * holding a negative value, and is dropped if none is free.
   */
  public final void addSlot(byte slot, boolean first) {
    short emptyMark;
    emptyMark = 0;
    
    if (first) {
      this.slots[0] = slot;
      return;
    }

    for (byte s = 1; s < 4; ++s) {
      if (this.slots[s] < emptyMark) {
        this.slots[s] = slot;
        return;
      }
    }
  }

   
  public final void setTiming(boolean isTiming) {
    if (isTiming) {
      this.timing = true;
      this.timeLeft = (byte) 20;
      this.startTime = System.currentTimeMillis();
    } else {
      this.timing = false;
      this.timeLeft = (byte) 20;
    }
  }

   
  public final void reset() {
    this.mode = (byte) 0;
    this.lastSlot = (byte) -1;
    this.count = (byte) 0;
    this.current = (byte) -1;
    byte start = 0;

    byte i;
    byte j;
    for (i = 0; i < 4; ++i) {
      for (j = 0; j < 10; ++j) {
        this.history[i][j] = (byte) 0;
      }
    }

    for (j = start; j < 4; ++j) {
      this.held[j] = false;
      this.flagged[j] = false;
      this.pending[j] = (byte) 0;
      this.tags[j] = (byte) 0;
    }

    this.ready = true;
    this.active = false;
    this.locked = false;
    this.timing = false;
    this.extraC = 0;
    this.extraD = 0;
  }

   
  /**
   * A slot with a positive counter also lowers limit by one and loses its tag and score; only the
   * first matching entry in slots is cleared.
   */
  public final void releaseSlot(int slot) {
    if (this.counters[slot] > 0L) {
      this.limit = (byte) (this.limit - 1);
      this.tags[slot] = (byte) 0;
      this.scores[slot] = 0;
    }

    if (this.held[slot]) {
      this.held[slot] = false;
      --this.count;
      if (this.count < 0) {
        this.count = (byte) 0;
      }
    }

    for (int s = 0; s < 4; ++s) {
      if (this.slots[s] == slot) {
        this.slots[s] = (byte) -1;
        break;
      }
    }
  }

  public final void clearAll() {
    this.reset();
    this.code = (byte) -1;

    for (int index = 0; index < 4; ++index) {
      this.counters[index] = 0L;
      this.slots[index] = (byte) -1;
      this.scores[index] = 0;
      this.held[index] = false;
    }

    this.limit = (byte) 0;
  }
  
  public byte code;
  
  public byte limit;
  
  public byte count;
  
  public byte current;
  
  public byte lastSlot;
  
  public byte[] pending;
  
  public byte mode;
  
  public byte index;
  
  public boolean ready;
  
  public boolean active;
  
  public boolean locked;
  
  public int level;
  
  public byte[] slots;
  
  public byte[][] history;
  
  public byte extraA;
  
  public long[] counters;
  
  public short[] scores;
  
  public boolean[] held;
  
  public byte extraB;
  
  public byte extraC;
  
  public byte extraD;
  
  public boolean enabled;
  
  public byte[] tags;
  
  public byte timeLeft;
  
  public boolean timing;
  
  public boolean[] flagged;
  
  public long startTime;
  
  public long nowTime;

  /** Avatar of each seat, drawn from the portrait strip. */
  public short[] idsA = new short[4];
}
