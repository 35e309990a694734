package de.seldelia.event.util.raw;

/** A thread of a WorkerPool. */
public abstract class Worker extends Thread {

	public Worker(ThreadGroup group, String name) {
		super(group, name);
	}
}
