package de.seldelia.event.util.raw.tcp;

import de.seldelia.event.util.raw.WorkerPool;

/** Status of an endpoint: running once its worker pool is given. */
public abstract class AbstractEndpointStatus {

	private final WorkerPool workerPool;

	public AbstractEndpointStatus(WorkerPool workerPool) {
		this.workerPool = workerPool;
	}

	public boolean isRunning() {
		return workerPool != null;
	}
}
