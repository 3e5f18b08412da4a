/*
 * Mutable holder pairing an integer id and a short count with an optional label.
 */
package unnamed;

public final class ListItem {
   public int id;
   public short count;
   public String label;

   public ListItem(int id, short count) {
      this.id = id;
      this.count = count;
   }
}
