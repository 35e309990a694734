/*
 * Counts in an AtomicLong, so increments from concurrent worker threads are not lost.
 */
package de.seldelia.rts.configuration.monitor;

import java.util.concurrent.atomic.AtomicLong;

/** A counter. */
public class Monitoring implements MonitoringMBean {

	private final AtomicLong count = new AtomicLong();

	public long getCount() {
		return count.get();
	}

	public void increment() {
		count.incrementAndGet();
	}
}
