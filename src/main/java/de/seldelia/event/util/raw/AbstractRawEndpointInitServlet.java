/*
 * Holds the objects that every raw endpoint shares, and loads the mapping from event code to event
 * type when the container calls init. Field initializers run in declaration order, so
 * configuration must stay above unitFacade and transmissionDelay, which read it while the servlet
 * is constructed. Subclasses get the same instances through the protected getters and pass them on
 * to their handlers.
 */
package de.seldelia.event.util.raw;

import de.seldelia.wwt.logic.ejb.general.config.ConfigurationClient;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import org.apache.commons.logging.Log;

/** Base of the servlets that start a raw endpoint. */
public abstract class AbstractRawEndpointInitServlet extends HttpServlet {

	private final Log log;
	private final ConfigurationClient configuration = new ConfigurationClient();
	private final Properties eventMapping = new Properties();
	private final UnitFacade unitFacade = new UnitFacade(configuration);
	/**
	 * A ConcurrentHashMap, since handlers on several worker threads fill it through
	 * computeIfAbsent.
	 */
	private final Map<String, Long> unitSerialNumberCache = new ConcurrentHashMap<>();
	private final CustomScriptFacade customScriptFacade = new CustomScriptFacade();
	/** Milliseconds from an event to its arrival. */
	protected final int transmissionDelay = configuration.getInteger("infoman.event.transmissionDelay");

	public AbstractRawEndpointInitServlet(Log log) {
		this.log = log;
	}

	@Override
	public void init() throws ServletException {
		try (InputStream in = AbstractRawEndpointInitServlet.class.getResourceAsStream("/eventMapping.properties")) {
			// An I/O failure keeps the servlet from starting, because it is rethrown as
			// ServletException.
			eventMapping.load(in);
		} catch (IOException ex) {
			throw new ServletException(ex);
		}
		log.info(getServletName() + " initialized");
	}

	protected ConfigurationClient getConfiguration() {
		return configuration;
	}

	protected Properties getEventMapping() {
		return eventMapping;
	}

	protected UnitFacade getUnitFacade() {
		return unitFacade;
	}

	protected Map<String, Long> getUnitSerialNumberCache() {
		return unitSerialNumberCache;
	}

	protected CustomScriptFacade getCustomScriptFacade() {
		return customScriptFacade;
	}
}
