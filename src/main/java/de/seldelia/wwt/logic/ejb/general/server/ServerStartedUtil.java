package de.seldelia.wwt.logic.ejb.general.server;

/** Whether the application server has started; the server (here jetty-env.xml) sets it. */
public class ServerStartedUtil {

	private static final ServerStartedUtil instance = new ServerStartedUtil();
	private volatile boolean serverStarted;

	public static ServerStartedUtil getInstance() {
		return instance;
	}

	public boolean isServerStarted() {
		return serverStarted;
	}

	public void setServerStarted() {
		serverStarted = true;
	}
}
