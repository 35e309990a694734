/*
 * Serves one accepted socket; StreamWorker closes it once the call returns.
 */
package de.seldelia.event.util.raw.tcp;

import java.io.IOException;
import java.net.Socket;

public interface ConnectionHandler {

	void handleConnection(Socket socket) throws IOException;
}
