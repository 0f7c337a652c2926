/*
 * A LinkedList guarded by the instance lock. put appends to the back, and take removes from the
 * front, returning null when the queue is empty.
 */
package cn.zensaro.common.util;

import java.util.LinkedList;

/** A first-in first-out queue of pending items; count is the number of items queued. */
public final class MessageQueue {
    /**
     * A copy of the size, refreshed by put, take and clear. Assigning it does not change the
     * items.
     */
    public int count;
    private final LinkedList<Object> items = new LinkedList<>();

    public synchronized void put(Object item) {
        items.addLast(item);
        count = items.size();
    }

    public synchronized boolean hasNext() {
        return !items.isEmpty();
    }

    public synchronized Object take() {
        Object item = items.pollFirst();
        count = items.size();
        return item;
    }

    public synchronized void clear() {
        items.clear();
        count = 0;
    }
}
