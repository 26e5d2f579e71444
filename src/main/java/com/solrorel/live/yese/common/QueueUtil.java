/*
 * Holds QueueLinked, a synchronized first-in first-out queue of untyped entries in which reading
 * the front and removing it are separate calls.
 */
package com.solrorel.live.yese.common;

import java.util.LinkedList;

public class QueueUtil {

    /**
     * First-in first-out queue of entries waiting for their animation. dequeue returns the front
     * without removing it, so the entry being shown stays queued (and the queue non-empty) until
     * its animation ends and clearFront removes it. It is filled from IM callbacks and drained on
     * the UI thread, so every method is synchronized.
     */
    public static class QueueLinked {

        private final LinkedList<Object> mItems = new LinkedList<Object>();

        public synchronized boolean isNull() {
            return mItems.isEmpty();
        }

        public synchronized void enqueue(Object item) {
            // Entries keep their arrival order. A null entry is accepted but looks to dequeue the
            // same as an empty queue.
            mItems.addLast(item);
        }

        /**
         * The front entry, or null when the queue is empty.
         */
        public synchronized Object dequeue() {
            return mItems.peekFirst();
        }

        public synchronized void clearFront() {
            // Does nothing on an empty queue, because pollFirst then returns null.
            mItems.pollFirst();
        }
    }
}
