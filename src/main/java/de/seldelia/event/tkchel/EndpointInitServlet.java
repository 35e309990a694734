package de.seldelia.event.tkchel;

import de.seldelia.event.util.raw.AbstractRawEndpointInitServlet;
import de.seldelia.event.util.raw.Worker;
import de.seldelia.event.util.raw.WorkerPool;
import de.seldelia.event.util.raw.tcp.StreamWorker;
import de.seldelia.rts.configuration.interfaces.event.EventInterfaceMBean;
import de.seldelia.rts.configuration.monitor.MonitoringMBean;
import de.seldelia.util.service.ServiceFactory;
import de.seldelia.wwt.logic.ejb.dataIn.event.traffic.TrafficMonitoringLocal;
import de.seldelia.wwt.logic.ejb.general.config.ConfigurationClient;
import de.seldelia.wwt.logic.ejb.general.server.ServerStartedUtil;

import java.io.IOException;
import java.net.ServerSocket;

import javax.naming.InitialContext;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Servlet that initializes the TKChel TCP/IP endpoint.
 * @see   AbstractRawEndpointInitServlet
 */
public class EndpointInitServlet extends AbstractRawEndpointInitServlet {

	// Attributes
	private static final Log log = LogFactory.getLog(EndpointInitServlet.class);
	/**
	 * Set in init and read by createWorker, so workers must not be created before init has
	 * assigned it.
	 */
	private ThreadGroup threadGroup;

	// Constructors
	/**
	 * Create an instance of this servlet. The instance will be filled with values once
	 * the container calls init().
	 * @see #init(ServletConfig)
	 */
	public EndpointInitServlet() {
		// The superclass is given the same logger this class uses.
		super(log);
	}

	/**
	 * The worker pool this servlet uses.
	 */
	private final WorkerPool workerPool = new WorkerPool(log) {
		
		// Gives each worker a distinct thread name suffix, so names run "<servlet>-0",
		// "<servlet>-1" and so on.
		int index;
		
		/**
		 * Create a fully-initialized worker instance. All TKChel-specific
		 * instance variables are initialized here.
		 */
		@Override
		protected Worker createWorker() {
			
			// Create the worker itself and set the common properties
			StreamWorker worker = new StreamWorker(threadGroup,
					getServletName() + "-" + index++,
					serverSocket);
			// The fields used here are read when each worker is created, not when the pool is
			// built, so they must be set before the pool starts.
			worker.setSocketTimeout(socketTimeout);
			worker.setEventInterfaceMBean(eventInterfaceMBean);
			
			// Create and populate the TKChel connection handler. 
			TKChelConnectionHandler handler = new TKChelConnectionHandler();
			handler.setEventMapping(getEventMapping());
			handler.setUnitFacade(getUnitFacade());
			handler.setUnitSerialNumberCache(getUnitSerialNumberCache());
			handler.setCustomScriptFacade(getCustomScriptFacade());
			handler.setTcpBeginConnectionMonitoringMBean(tcpBeginConnectionMonitoringMBean);
			handler.setTcpEndConnectionMonitoringMBean(tcpEndConnectionMonitoringMBean);
			handler.setEfmEventMonitoringMBean(efmEventMonitoringMBean);
			handler.setRawEventMonitoringMBean(rawEventMonitoringMBean);
			handler.setRawRecordsMonitoringMBean(rawRecordsMonitoringMBean);
			handler.setEventInterfaceMBean(eventInterfaceMBean);
			handler.setGroovyFailuresMonitoringMBean(groovyFailuresMonitoringMBean);
			handler.setTransmissionDelay(transmissionDelay);
			handler.setHardChecksumCheckEnabled(hardChecksumCheckEnabled);
			handler.setTrafficMonitoring(trafficMonitoring);
			
			// Register the connection handler and return the worker instance
			worker.setConnectionHandler(handler);
			return worker;
		}
	};
	
	/**
	 * Stays null when the endpoint is turned off or binding fails, which is why
	 * closeServerSocketSilently checks for null.
	 */
	ServerSocket serverSocket;
	private boolean hardChecksumCheckEnabled;
	private MonitoringMBean tcpBeginConnectionMonitoringMBean;
	private MonitoringMBean tcpEndConnectionMonitoringMBean;
	private MonitoringMBean rawEventMonitoringMBean;
	private MonitoringMBean rawRecordsMonitoringMBean;
	private MonitoringMBean efmEventMonitoringMBean;
	/**
	 * Volatile, so the value assigned in init is visible to other threads calling
	 * applicationServerStarted.
	 */
	private volatile EventInterfaceMBean eventInterfaceMBean;
	private MonitoringMBean groovyFailuresMonitoringMBean;
	private TrafficMonitoringLocal trafficMonitoring;
	private int socketTimeout;
	private boolean reportFailuresToMonitoring;

	
	/**
	 * Will be called by the servlet container if the servlet is complete.
	 * We need to get configuration values and to start the worker pool.
	 *
	 * @param   config       The inherited servlet configuration.
	 * @throws  ServletException  if the servlet can not be initialized.
	 * @see #destroy()
	 */
	@Override
	public void init(final ServletConfig config) throws ServletException {
		
		super.init(config);

		// Get configuration information and start the worker pool (unless this feature is turned off)
		ConfigurationClient configClient = new ConfigurationClient();
		
		// Any failure here, including configuration, bind or JNDI lookup, closes the socket so the
		// port is not left bound.
		try {
			// When this is false nothing is bound or started, but destroy still calls
			// workerPool.stop().
			if (configClient.getBoolean("infoman.event.tkchel")) {
				
				// Create and bind a server socket
				hardChecksumCheckEnabled = configClient.getBoolean("infoman.event.tkchel.checksumEnabled");
				// Binds at once; a backlog of zero or less means the platform default, and port 0
				// means any free port.
				serverSocket = new ServerSocket(
						configClient.getInteger("infoman.event.tkchel.port"),
						configClient.getInteger("infoman.event.tkchel.backLog"),
						configClient.getInetAddress("infoman.event.tkchel.bindAddr"));
				
				// Create the thread group and configure the worker pool
				threadGroup = new ThreadGroup(getServletName());
				workerPool.setPoolSize(configClient.getInteger("infoman.event.tkchel.threadCount"));
				socketTimeout = configClient.getInteger("infoman.event.tkchel.socketTimeout");
				
				reportFailuresToMonitoring = configClient.getBoolean("infoman.event.tkchel.reportFailuresToMonitoring");
				
				tcpBeginConnectionMonitoringMBean = (MonitoringMBean) ServiceFactory.getInstance().getService(MonitoringMBean.class, "TKChelBeginTCPConnections");
				tcpEndConnectionMonitoringMBean = (MonitoringMBean) ServiceFactory.getInstance().getService(MonitoringMBean.class, "TKChelEndTCPConnections");
				rawEventMonitoringMBean = (MonitoringMBean) ServiceFactory.getInstance().getService(MonitoringMBean.class, "TKChelEvents");
				rawRecordsMonitoringMBean = (MonitoringMBean) ServiceFactory.getInstance().getService(MonitoringMBean.class, "TKChelRecords");
				efmEventMonitoringMBean = (MonitoringMBean) ServiceFactory.getInstance().getService(MonitoringMBean.class, "TKChelEFMEvents");
				eventInterfaceMBean = (EventInterfaceMBean) ServiceFactory.getInstance().getService(EventInterfaceMBean.class, "TKChelEventInterface");
				groovyFailuresMonitoringMBean = (MonitoringMBean) ServiceFactory.getInstance().getService(MonitoringMBean.class, "TKChelGroovyFailures");

				
				// Configure whether faulty events are accepted
				eventInterfaceMBean.setAcceptFaultyEventsPersistent(getConfiguration().getBoolean("infoman.event.tkchel.acceptFaultyEvents"));
				
				InitialContext context = new InitialContext();
				trafficMonitoring = (TrafficMonitoringLocal)context.lookup("rts/TrafficMonitoring/local");
				
				// Make the worker pool visible
				EndpointStatus.setWorkerPool(workerPool);
				
				// Keep the event interface disabled until the application server has started
				eventInterfaceMBean.setEventInterfaceDisabled(true);
				// The interface must be disabled before the check below, otherwise an early enable
				// would be overwritten.
				eventInterfaceMBean.setReportFailuresToMonitoring(reportFailuresToMonitoring);
				
				// If the server is already up, enable now; otherwise it stays disabled until
				// applicationServerStarted is called.
				if (ServerStartedUtil.getInstance().isServerStarted()) {
					applicationServerStarted();
				}
				
				// Started last, so workers are only created after every field they copy has been
				// assigned.
				workerPool.start();
			}
		} catch (Exception ex) {
			closeServerSocketSilently();
			throw new ServletException(ex);
		}
	}
	
	/**
	 * Close errors are only logged, so init can still rethrow the original cause and destroy can
	 * finish.
	 */
	void closeServerSocketSilently() {
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException ex) {
				log.error("close()", ex);
			}
		}
	}

	/**
	 * Called by the servlet container immediately before it shuts down this servlet.
	 * Notify the other threads to terminate.
	 */
	@Override
	public void destroy() {
		
		// Stop the workers
		workerPool.stop();
		
		// Close the server socket
		closeServerSocketSilently();
		
		// Process super class
		super.destroy();
	}

	/**
	 * The null check covers an endpoint that is turned off, or an init that failed before the
	 * lookup.
	 */
	protected void applicationServerStarted() {
		if (eventInterfaceMBean != null) {
			eventInterfaceMBean.setEventInterfaceDisabled(false);
		} 
	}
}
