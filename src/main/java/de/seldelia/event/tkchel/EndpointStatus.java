package de.seldelia.event.tkchel;

import de.seldelia.event.util.raw.WorkerPool;
import de.seldelia.event.util.raw.tcp.AbstractEndpointStatus;

/**
 * Extends AbstractEndpointStatus<br/>
 * Gives access to the status of the worker pool registered by the endpoint servlet.
 * <br/>
 * see AbstractEndpointStatus for details
 */
public class EndpointStatus extends AbstractEndpointStatus {
	
	/**
	 * Static and read only in the constructor, so an instance built before setWorkerPool keeps
	 * null.
	 */
	private static WorkerPool workerPool;
	
	public EndpointStatus() {
		super(workerPool);
	}
	
	/**
	 * Only called by init when the endpoint is turned on.
	 */
	public static void setWorkerPool(WorkerPool workerPool) {
		EndpointStatus.workerPool = workerPool;
	}
	
}
