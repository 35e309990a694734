/*
 * Turns each line a unit sends over TCP into at most one scripted event and answers it with ACK or
 * NAK. handleConnection reads lines until the peer closes the stream and writes one reply per
 * line. handleRecord checks the checksum, resolves the serial number to a unit id through a shared
 * cache backed by UnitFacade, and runs the script mapped to the event code. Every setter must be
 * called before the first connection, and the MonitoringMBean counters track connections, records
 * and events.
 */
package de.seldelia.event.tkchel;

import de.seldelia.event.util.raw.CustomScriptFacade;
import de.seldelia.event.util.raw.UnitFacade;
import de.seldelia.event.util.raw.tcp.ConnectionHandler;
import de.seldelia.rts.configuration.interfaces.event.EventInterfaceMBean;
import de.seldelia.rts.configuration.monitor.MonitoringMBean;
import de.seldelia.wwt.logic.ejb.dataIn.event.traffic.TrafficMonitoringLocal;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Answers the records of a TKChel unit, one a line: "serial number;event code;checksum",
 * the checksum being the XOR of all characters before the last ';' as two hex digits.
 */
public class TKChelConnectionHandler implements ConnectionHandler {

	private static final Log log = LogFactory.getLog(TKChelConnectionHandler.class);
	private Properties eventMapping;
	private UnitFacade unitFacade;
	private Map<String, Long> unitSerialNumberCache;
	private CustomScriptFacade customScriptFacade;
	private MonitoringMBean tcpBeginConnectionMonitoringMBean;
	private MonitoringMBean tcpEndConnectionMonitoringMBean;
	private MonitoringMBean efmEventMonitoringMBean;
	private MonitoringMBean rawEventMonitoringMBean;
	private MonitoringMBean rawRecordsMonitoringMBean;
	private EventInterfaceMBean eventInterfaceMBean;
	private MonitoringMBean groovyFailuresMonitoringMBean;
	private int transmissionDelay;
	private boolean hardChecksumCheckEnabled;
	private TrafficMonitoringLocal trafficMonitoring;

	public void handleConnection(Socket socket) throws IOException {
		tcpBeginConnectionMonitoringMBean.increment();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			// readLine strips the line end, so the checksum covers only the record text; a read
			// timeout on the socket ends the loop with an exception, and the finally block still
			// counts the connection as ended.
			for (String line; (line = in.readLine()) != null;) {
				rawRecordsMonitoringMBean.increment();
				socket.getOutputStream().write((handleRecord(line) ? "ACK\r\n" : "NAK\r\n").getBytes());
			}
		} finally {
			tcpEndConnectionMonitoringMBean.increment();
		}
	}

	boolean handleRecord(String record) {
		String[] fields = record.split(";");
		int checksum = 0;
		// With no ';' at all, lastIndexOf gives -1, the loop does not run and the checksum stays
		// 0. Example: for "A;1;4B" the loop XORs 'A', ';' and '1': 0x41^0x3B=0x7A, then
		// 0x7A^0x31=0x4B, so the suffix ";4B" matches.
		for (int i = 0, end = record.lastIndexOf(';'); i < end; i++) {
			checksum ^= record.charAt(i);
		}
		// %02X writes upper-case hex, so a record whose checksum is in lower-case digits counts as
		// faulty.
		boolean faulty = !record.endsWith(String.format(";%02X", checksum));
		// Records with fewer than three fields are refused without a lookup; a serial number that
		// UnitFacade cannot find is not cached, so it is looked up again on its next record.
		Long unitId = fields.length < 3 ? null : unitSerialNumberCache.computeIfAbsent(fields[0], unitFacade::findUnitId);
		// A bad checksum refuses the record only when the hard check is on; otherwise the record
		// is acknowledged and counted, and may still fire its event below.
		if (unitId == null || faulty && hardChecksumCheckEnabled) {
			log.warn("Refused: " + record);
			return false;
		}
		trafficMonitoring.addTraffic(unitId, record.length());
		rawEventMonitoringMBean.increment();
		String eventType = eventMapping.getProperty(fields[1]);
		// An unmapped event code is still answered with ACK.
		if (eventType != null && (!faulty || eventInterfaceMBean.isAcceptFaultyEvents())) {
			try {
				customScriptFacade.execute(eventType, unitId);
			} catch (Exception ex) {
				// A failing script does not change the reply: the record is still counted as an
				// event and acknowledged.
				log.error(eventType, ex);
				if (eventInterfaceMBean.isReportFailuresToMonitoring()) {
					groovyFailuresMonitoringMBean.increment();
				}
			}
			efmEventMonitoringMBean.increment();
			// The logged time is the arrival time moved back by transmissionDelay milliseconds.
			log.info(eventType + " of unit " + unitId + " at " + new Date(System.currentTimeMillis() - transmissionDelay));
		}
		return true;
	}

	public void setEventMapping(Properties eventMapping) {
		this.eventMapping = eventMapping;
	}

	public void setUnitFacade(UnitFacade unitFacade) {
		this.unitFacade = unitFacade;
	}

	public void setUnitSerialNumberCache(Map<String, Long> unitSerialNumberCache) {
		this.unitSerialNumberCache = unitSerialNumberCache;
	}

	public void setCustomScriptFacade(CustomScriptFacade customScriptFacade) {
		this.customScriptFacade = customScriptFacade;
	}

	public void setTcpBeginConnectionMonitoringMBean(MonitoringMBean tcpBeginConnectionMonitoringMBean) {
		this.tcpBeginConnectionMonitoringMBean = tcpBeginConnectionMonitoringMBean;
	}

	public void setTcpEndConnectionMonitoringMBean(MonitoringMBean tcpEndConnectionMonitoringMBean) {
		this.tcpEndConnectionMonitoringMBean = tcpEndConnectionMonitoringMBean;
	}

	public void setEfmEventMonitoringMBean(MonitoringMBean efmEventMonitoringMBean) {
		this.efmEventMonitoringMBean = efmEventMonitoringMBean;
	}

	public void setRawEventMonitoringMBean(MonitoringMBean rawEventMonitoringMBean) {
		this.rawEventMonitoringMBean = rawEventMonitoringMBean;
	}

	public void setRawRecordsMonitoringMBean(MonitoringMBean rawRecordsMonitoringMBean) {
		this.rawRecordsMonitoringMBean = rawRecordsMonitoringMBean;
	}

	public void setEventInterfaceMBean(EventInterfaceMBean eventInterfaceMBean) {
		this.eventInterfaceMBean = eventInterfaceMBean;
	}

	public void setGroovyFailuresMonitoringMBean(MonitoringMBean groovyFailuresMonitoringMBean) {
		this.groovyFailuresMonitoringMBean = groovyFailuresMonitoringMBean;
	}

	public void setTransmissionDelay(int transmissionDelay) {
		this.transmissionDelay = transmissionDelay;
	}

	public void setHardChecksumCheckEnabled(boolean hardChecksumCheckEnabled) {
		this.hardChecksumCheckEnabled = hardChecksumCheckEnabled;
	}

	public void setTrafficMonitoring(TrafficMonitoringLocal trafficMonitoring) {
		this.trafficMonitoring = trafficMonitoring;
	}
}
