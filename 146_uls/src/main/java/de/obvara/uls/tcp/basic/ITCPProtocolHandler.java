package de.obvara.uls.tcp.basic;

import java.io.IOException;
import java.net.Socket;

/**
 * Reads the packets of one TCP connection and writes the answers back.
 */
public interface ITCPProtocolHandler {

	/**
	 * Serve the connection <code>socket</code>, passing each packet to
	 * {@link TCPListener#process(java.util.Map, String, byte[])}. The caller closes the socket.
	 */
	public void handle(Socket socket, TCPListener listener) throws IOException;

}
