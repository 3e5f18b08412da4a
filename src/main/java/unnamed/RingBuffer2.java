/*
 * A circular queue of SpriteState values that copies data in and out rather than storing the
 * caller's objects. Slots are filled lazily through owner.wrapTarget(null) and then reused. When
 * the queue is full, enqueue overwrites the oldest entry by moving head forward.
 */
package unnamed;

public final class RingBuffer2
{
   public RingBuffer2(Game owner, int capacity)
   {
     this.owner = owner;
     this.items = new SpriteState[capacity];
      this.head = 0;
      this.tail = 0;
      this.capacity = capacity;
   }
   
   /**
    * With capacity 4, head 1 and tail 0, this gives 4 - 1 + 0 = 3; a full queue holds capacity - 1
    * items.
    */
   public final int size(){return this.tail >= this.head ? this.tail - this.head : this.capacity - this.head + this.tail;}
   
   public final void clear(){
     this.head = 0;
     this.tail = 0;
     // Dropping the pooled objects means the next enqueues create fresh ones.
     if (this.items != null)
       for (int i = 0; i < this.items.length; i++)
         this.items[i] = null;
   }
   
   public final boolean enqueue(SpriteState sprite){
     if (this.capacity > 0) {
       if (this.tail >= this.head) {
         if (this.tail < this.capacity - 1) {
           if (this.items[this.tail] == null) this.items[this.tail] = owner.wrapTarget(null); 
           this.items[this.tail].copyFrom(sprite); 
           this.tail += 1;
           return true;
         } 
         // Wrapping tail to 0 while head is 0 would make the queue look empty, so head is pushed
         // on, discarding the oldest item.
         if (this.tail == this.capacity - 1) {
           if (this.items[this.tail] == null) this.items[this.tail] = owner.wrapTarget(null); 
           this.items[this.tail].copyFrom(sprite); 
           this.tail = 0;
           if (this.head == 0) this.head = (this.head < this.capacity - 1 ? this.head + 1 : 0);
           return true;
         } 
         this.head = 0;
         this.tail = 1;
         if (this.items[0] == null) this.items[0] = owner.wrapTarget(null); 
         this.items[0].copyFrom(sprite); 
         return true;
       } 
         
       if (this.tail < this.head - 1) {
         if (this.items[this.tail] == null) this.items[this.tail] = owner.wrapTarget(null); 
         this.items[this.tail].copyFrom(sprite); 
         this.tail += 1;
         return true;
       } 
         
       // Tail sits just behind head, so the queue is full: the write overwrites, and head advances
       // past the oldest item, wrapping to 0.
       if (this.items[this.tail] == null) this.items[this.tail] = owner.wrapTarget(null); 
       this.items[this.tail].copyFrom(sprite); 
       this.tail += 1;
         
       this.head = (this.head < this.capacity - 1 ? this.head + 1 : 0);
       return true;
     } 
       
     return false;
   }
   
   /**
    * Copies the oldest item into sprite and advances head, wrapping from capacity - 1 to 0.
    * Returns false when head equals tail (empty) or when that slot was never filled.
    */
   public final boolean dequeue(SpriteState sprite){
   
     if (this.head != this.tail) {
       if (this.tail > this.head) {
         if (this.items[this.head] != null) { 
           sprite.copyFrom(this.items[this.head]); 
           this.head += 1;
           return true;
         } 
       } else if (this.head < this.capacity - 1) {
         if (this.items[this.head] != null) {
           sprite.copyFrom(this.items[this.head]); 
           this.head += 1;
           return true;
         } 
       } else if (this.head == this.capacity - 1) {
         if (this.items[this.head] != null) { 
           sprite.copyFrom(this.items[this.head]);
           this.head = 0;
           return true;
         } 
       } 
         
     } 
     
     return false;
   }
  
  private int head;
  
  private int tail;
  
  private int capacity;
  
  private SpriteState[] items;
  
  private Game owner;
}
