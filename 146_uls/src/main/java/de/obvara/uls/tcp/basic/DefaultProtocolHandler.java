package de.obvara.uls.tcp.basic;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import de.obvara.uls.kernel.ULSResponse;

/**
 * The default TCP protocol: everything the client sends until it closes its output is one packet;
 * the answer of the service is written back, unless <code>answer</code> is off.
 */
public class DefaultProtocolHandler implements ITCPProtocolHandler {

	private final boolean answer;

	public DefaultProtocolHandler() {
		this(true);
	}

	public DefaultProtocolHandler(boolean answer) {
		super();
		this.answer = answer;
	}

	@Override
	public void handle(Socket socket, TCPListener listener) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Reads until the client shuts down its output or closes. The whole stream is held in
		// memory as one packet.
		socket.getInputStream().transferTo(buffer);
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("remoteAddress", String.valueOf(socket.getInetAddress().getHostAddress())); //$NON-NLS-1$
		ULSResponse response = listener.process(parameters, "application/octet-stream", buffer.toByteArray()); //$NON-NLS-1$
		// A failed packet throws, so nothing is written back, and TCPListener.serve logs the
		// failure and closes the connection.
		if (!response.isOk()) {
			throw new IOException("packet failed with status " + response.getStatus()); //$NON-NLS-1$
		}
		// No answer is written when answering is off or when the socket's output is already shut
		// down.
		if (answer && !socket.isOutputShutdown()) {
			OutputStream out = socket.getOutputStream();
			out.write(response.getContent());
			out.flush();
		}
	}

}
