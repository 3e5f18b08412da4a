/*
 * Holds DataStream packets first in, first out: push appends to the tail and pop takes the head
 * under the same lock.
 */
package unnamed;

import java.util.Vector;

// Synchronized FIFO queue of DataStream items.
public final class EventQueue extends Vector {

    public final synchronized void push(DataStream packet) {
        addElement(packet);
    }

    public final synchronized DataStream pop() {
        // An empty queue yields null rather than an exception.
        if (size() == 0) {
            return null;
        }
        DataStream packet = (DataStream) elementAt(0);
        removeElementAt(0);
        return packet;
    }
}
