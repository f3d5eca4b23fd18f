/*
 * Checks that a thread blocked in SynchronizedLock.hold() finishes after another thread calls
 * release().
 */
package com.zalrelio.core.util;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class SynchronizedLockTest {
	@Test(timeout = 10000)
	public void holdGoesOnAfterRelease() throws Exception {
		final SynchronizedLock lock = new SynchronizedLock();
		Thread holder = new Thread(new Runnable() {
			public void run() {
				lock.hold();
			}
		});
		holder.start();
		// Polls so that release() is called only once the holder is actually blocked inside
		// hold().
		while (holder.getState() != Thread.State.WAITING) {
			Thread.sleep(10);
		}
		lock.release();
		// The bounded join lets a still-blocked holder fail the assertion.
		holder.join(5000);
		assertFalse(holder.isAlive());
	}
}
