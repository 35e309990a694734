/*
 * Each worker thread accepts connections in a loop until its server socket is closed, and serves
 * one connection at a time. Work runs in parallel only when several workers share one server
 * socket. Every setter must be called before the thread starts.
 */
package de.seldelia.event.util.raw.tcp;

import de.seldelia.event.util.raw.Worker;
import de.seldelia.rts.configuration.interfaces.event.EventInterfaceMBean;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** Accepts connections on a server socket and hands them to a connection handler. */
public class StreamWorker extends Worker {

	private static final Log log = LogFactory.getLog(StreamWorker.class);
	private final ServerSocket serverSocket;
	private int socketTimeout;
	private EventInterfaceMBean eventInterfaceMBean;
	private ConnectionHandler connectionHandler;

	public StreamWorker(ThreadGroup group, String name, ServerSocket serverSocket) {
		super(group, name);
		this.serverSocket = serverSocket;
	}

	public void setSocketTimeout(int socketTimeout) {
		this.socketTimeout = socketTimeout;
	}

	public void setEventInterfaceMBean(EventInterfaceMBean eventInterfaceMBean) {
		this.eventInterfaceMBean = eventInterfaceMBean;
	}

	public void setConnectionHandler(ConnectionHandler connectionHandler) {
		this.connectionHandler = connectionHandler;
	}

	@Override
	public void run() {
		while (!serverSocket.isClosed()) {
			// The try closes every accepted socket after handling, including sockets dropped
			// unread while the interface is disabled.
			try (Socket socket = serverSocket.accept()) {
				if (!eventInterfaceMBean.isEventInterfaceDisabled()) {
					socket.setSoTimeout(socketTimeout);
					connectionHandler.handleConnection(socket);
				}
			} catch (IOException ex) {
				// Errors from accept or from handling reach only the debug log; the loop then
				// waits for the next connection.
				log.debug("run()", ex);
			}
		}
	}
}
