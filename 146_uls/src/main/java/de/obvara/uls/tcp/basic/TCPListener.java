package de.obvara.uls.tcp.basic;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Map;

import de.obvara.uls.kernel.PortListener;
import de.obvara.uls.kernel.ULSResponse;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

/**
 * Receives packets over plain TCP connections; an {@link ITCPProtocolHandler} reads them from
 * each connection.
 */
public class TCPListener extends PortListener {

	private static final ILogger Log = PACKAGE.Log;

	private ITCPProtocolHandler protocolHandler;

	private ServerSocket serverSocket;

	private Thread acceptThread;

	public TCPListener() {
		// Listens on port 4000 unless the configuration names other ports.
		this("4000"); //$NON-NLS-1$
	}

	protected TCPListener(String defaultPortDefinition) {
		super(defaultPortDefinition);
		this.protocolHandler = new DefaultProtocolHandler();
	}

	protected void accept(ServerSocket socket) {
		while (!socket.isClosed()) {
			try {
				Socket connection = socket.accept();
				// Each connection is served on a worker thread, so the loop returns to accept at
				// once.
				execute(() -> serve(connection));
			} catch (SocketException e) {
				// closed by stop
				return;
			} catch (IOException e) {
				// Any other accept failure is logged, and the loop goes on with the next
				// connection.
				Log.log(Level.WARN, "accept failed", e); //$NON-NLS-1$
			}
		}
	}

	public ITCPProtocolHandler getProtocolHandler() {
		return protocolHandler;
	}

	@Override
	protected void openPort(int port) throws Exception {
		// A port already in use throws here, before any thread starts, so PortListener goes on to
		// the next port.
		ServerSocket socket = new ServerSocket(port);
		serverSocket = socket;
		// getLocalPort gives the actual port when 0 asked for a free one.
		setCurrentPort(socket.getLocalPort());
		acceptThread = new Thread(() -> accept(socket), "tcp listener " + port); //$NON-NLS-1$
		// A daemon thread, so the accept loop does not keep the JVM running.
		acceptThread.setDaemon(true);
		acceptThread.start();
	}

	/**
	 * Pass one packet read from a connection to the service.
	 */
	public ULSResponse process(Map<String, String> parameters, String contentType, byte[] content)
			throws IOException {
		return dispatch(parameters, contentType, content);
	}

	protected void serve(Socket connection) {
		// The connection is closed here once the handler is done, as ITCPProtocolHandler expects
		// of its caller.
		try (Socket socket = connection) {
			getProtocolHandler().handle(socket, this);
		} catch (Exception e) {
			Log.log(Level.WARN, "connection from " + connection.getInetAddress() + " failed", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public void setProtocolHandler(ITCPProtocolHandler protocolHandler) {
		this.protocolHandler = protocolHandler;
	}

	@Override
	protected void stopListening() throws Exception {
		try {
			if (serverSocket != null) {
				// Closing the socket makes a blocked accept throw, which ends the accept thread.
				serverSocket.close();
			}
		} finally {
			serverSocket = null;
			acceptThread = null;
			super.stopListening();
		}
	}

}
