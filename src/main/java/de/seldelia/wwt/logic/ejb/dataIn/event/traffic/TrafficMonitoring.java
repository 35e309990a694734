/*
 * Records a unit's traffic as one info log line per accepted record, giving the unit id and the
 * record's length in characters.
 */
package de.seldelia.wwt.logic.ejb.dataIn.event.traffic;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** Logs the bytes each unit sends. */
public class TrafficMonitoring implements TrafficMonitoringLocal {

	private static final Log log = LogFactory.getLog(TrafficMonitoring.class);

	public void addTraffic(long unitId, int bytes) {
		log.info("Unit " + unitId + " sent " + bytes + " bytes");
	}
}
