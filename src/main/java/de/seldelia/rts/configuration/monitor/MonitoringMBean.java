/*
 * Management view of a counter that can only be incremented and read.
 */
package de.seldelia.rts.configuration.monitor;

public interface MonitoringMBean {

	long getCount();

	void increment();
}
