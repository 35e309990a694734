/*
 * Holds the three switches the raw endpoints read. StreamWorker reads the disabled flag once per
 * connection and TKChelConnectionHandler reads the other two once per record, so a change takes
 * effect with the next connection or record.
 */
package de.seldelia.rts.configuration.interfaces.event;

/** The switches of an event interface. */
public class EventInterface implements EventInterfaceMBean {

	/**
	 * Lets records with a bad checksum still fire their event.
	 */
	private boolean acceptFaultyEvents;
	private boolean eventInterfaceDisabled;
	private boolean reportFailuresToMonitoring;

	public boolean isAcceptFaultyEvents() {
		return acceptFaultyEvents;
	}

	public void setAcceptFaultyEventsPersistent(boolean acceptFaultyEvents) {
		this.acceptFaultyEvents = acceptFaultyEvents;
	}

	public boolean isEventInterfaceDisabled() {
		return eventInterfaceDisabled;
	}

	public void setEventInterfaceDisabled(boolean eventInterfaceDisabled) {
		this.eventInterfaceDisabled = eventInterfaceDisabled;
	}

	public boolean isReportFailuresToMonitoring() {
		return reportFailuresToMonitoring;
	}

	public void setReportFailuresToMonitoring(boolean reportFailuresToMonitoring) {
		this.reportFailuresToMonitoring = reportFailuresToMonitoring;
	}
}
