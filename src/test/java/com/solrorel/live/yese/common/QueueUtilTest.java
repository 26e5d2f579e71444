/*
 * Drives QueueUtil.QueueLinked with strings in the order its callers use it: isNull to decide
 * whether to start playing, dequeue to read the front, and clearFront to remove it. dequeue only
 * reads here. Only clearFront moves the queue on, which is what keeps a newcomer waiting behind
 * the entry still shown.
 */
package com.solrorel.live.yese.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The entry-animation queue as LiveFragment and ChatViewWrapper drive it: the entry shown stays at
 * the front until its animation ends (clearFront), so arrivals meanwhile wait their turn.
 */
public class QueueUtilTest {

    @Test
    public void frontStaysQueuedUntilClearedThenNextComesOut() {
        QueueUtil.QueueLinked queue = new QueueUtil.QueueLinked();
        assertTrue(queue.isNull());

        queue.enqueue("first");
        assertEquals("first", queue.dequeue());
        // Still playing: a second arrival must see a non-empty queue and only enqueue.
        assertFalse(queue.isNull());
        queue.enqueue("second");
        // Reading again gives the same front, and "second" waits behind it.
        assertEquals("first", queue.dequeue());

        queue.clearFront();
        assertFalse(queue.isNull());
        assertEquals("second", queue.dequeue());
        // Clearing the last entry leaves the queue empty again.
        queue.clearFront();
        assertTrue(queue.isNull());
    }
}
