/*
 * Keeps one service object per name for the whole process, creating it on the first request and
 * registering it with the platform MBean server.
 */
package de.seldelia.util.service;

import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.Map;
import javax.management.ObjectName;

/** One service per name, made from its MBean interface and registered over JMX. */
public class ServiceFactory {

	private static final ServiceFactory instance = new ServiceFactory();
	private final Map<String, Object> services = new HashMap<>();

	public static ServiceFactory getInstance() {
		return instance;
	}

	public synchronized Object getService(Class<?> type, String name) throws Exception {
		Object service = services.get(name);
		if (service == null) {
			// For example, EventInterfaceMBean yields EventInterface, built through its
			// no-argument constructor; a later call with the same name returns the cached object,
			// whatever type it names.
			service = Class.forName(type.getName().replaceFirst("MBean$", "")).newInstance();
			ManagementFactory.getPlatformMBeanServer().registerMBean(service, new ObjectName("de.seldelia:service=" + name));
			services.put(name, service);
		}
		return service;
	}
}
