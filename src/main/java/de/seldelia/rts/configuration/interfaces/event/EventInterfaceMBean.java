/*
 * Management interface of EventInterface; ServiceFactory finds the implementing class by dropping
 * the MBean suffix from this name.
 */
package de.seldelia.rts.configuration.interfaces.event;

public interface EventInterfaceMBean {

	boolean isAcceptFaultyEvents();

	void setAcceptFaultyEventsPersistent(boolean acceptFaultyEvents);

	boolean isEventInterfaceDisabled();

	void setEventInterfaceDisabled(boolean eventInterfaceDisabled);

	boolean isReportFailuresToMonitoring();

	void setReportFailuresToMonitoring(boolean reportFailuresToMonitoring);
}
