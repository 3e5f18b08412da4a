package unnamed;

public final class RingBuffer {
  public FrameData[] slots;
  public int capacity;
  public int cursor;

  public RingBuffer(int cap) {
    slots = new FrameData[cap];
    this.capacity = cap;
    cursor = 0;
  }

  public final void setSlot(int idx, FrameData item) {
    if (idx < capacity)
      slots[idx] = item;
  }

  public final void advance() {
    cursor += 1;
    if (cursor >= capacity)
      cursor = 0;
  }

  public final void reset() {
    cursor = 0;
  }

  public final FrameData current() {
    return slots[cursor];
  }
}
