/*
 * Runs poolSize threads built by the subclass's createWorker. setPoolSize must be called before
 * start, and each call to start adds that many workers (none for zero or less). stop interrupts
 * all the workers and forgets them without waiting for them to end.
 */
package de.seldelia.event.util.raw;

import java.util.ArrayList;
import java.util.List;
import org.apache.commons.logging.Log;

/** Starts and stops a number of workers. */
public abstract class WorkerPool {

	private final Log log;
	private final List<Worker> workers = new ArrayList<>();
	private int poolSize;

	public WorkerPool(Log log) {
		this.log = log;
	}

	protected abstract Worker createWorker();

	public void setPoolSize(int poolSize) {
		this.poolSize = poolSize;
	}

	public synchronized void start() {
		for (int i = 0; i < poolSize; i++) {
			Worker worker = createWorker();
			worker.start();
			workers.add(worker);
		}
		log.info(poolSize + " workers started");
	}

	public synchronized void stop() {
		for (Worker worker : workers) {
			worker.interrupt();
		}
		workers.clear();
	}
}
