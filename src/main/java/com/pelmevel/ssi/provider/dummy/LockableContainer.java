package com.pelmevel.ssi.provider.dummy;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One buffer of a double buffer: a queue that adders fill, and that a drainer locks, reads and
 * empties. While it is locked, an add waits until resetAndUnlock, so nothing is added to a queue
 * that is being read and no record is lost.
 *
 * @param <T> the type of the records
 */
public class LockableContainer<T> {
	/**
	 * The lock guards the queue, which is not thread-safe on its own. Being reentrant, it lets the
	 * thread holding it add records without blocking itself.
	 */
	private final ReentrantLock lock = new ReentrantLock();
	private final Queue<T> queue = new LinkedList<T>();

	/**
	 * Appends a record, waiting while the container is locked by a drainer.
	 */
	public void add(T record) {
		lock.lock();
		try {
			queue.add(record);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Locks the container and hands out its queue; the same thread must call resetAndUnlock when
	 * it is done with it.
	 */
	public Queue<T> lockAndGet() {
		// The lock stays held after return, and every add waits, until this thread calls
		// resetAndUnlock.
		lock.lock();
		return queue;
	}

	/**
	 * Empties the queue and releases the lock taken by lockAndGet.
	 */
	public void resetAndUnlock() {
		// The finally block releases the lock even if clearing throws.
		try {
			queue.clear();
		} finally {
			lock.unlock();
		}
	}
}
