package de.obvara.uls.tcp.basic;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import de.obvara.uls.kernel.ULSResponse;

/**
 * The TCP-based protocol of time-stamp requests (RFC 3161, 3.3): a message is the length of what
 * follows (four bytes), a flag (one byte) and the value. A time-stamp request (flag tsaMsg) is
 * passed to the service as one packet, its answer is sent back as the final reply (finalMsgRep);
 * any other message, or a request the service fails, gets an error reply (errorMsgRep) with the
 * reason as text.
 */
public class RFC3161ProtocolHandler implements ITCPProtocolHandler {

	private static final int FLAG_TSAMSG = 0x00;

	private static final int FLAG_FINALMSGREP = 0x05;

	private static final int FLAG_ERRORMSGREP = 0x06;

	@Override
	public void handle(Socket socket, TCPListener listener) throws IOException {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		int length = in.readInt();
		// The length counts the flag byte, so it is at least 1. A length of 1 carries an empty
		// value.
		if (length < 1) {
			throw new IOException("invalid message length " + length); //$NON-NLS-1$
		}
		int flag = in.readUnsignedByte();
		// read as it arrives, so a wrong length allocates no more than was sent
		byte[] value = in.readNBytes(length - 1);
		// readNBytes returns fewer bytes only at the end of the stream, so a short message fails
		// as EOF and gets no reply.
		if (value.length != length - 1) {
			throw new EOFException();
		}
		// Only a time-stamp request reaches the service. Any other flag gets an error reply and
		// nothing is dispatched.
		if (flag != FLAG_TSAMSG) {
			reply(socket, FLAG_ERRORMSGREP, ("unsupported message type " + flag).getBytes(StandardCharsets.US_ASCII)); //$NON-NLS-1$
			return;
		}
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("remoteAddress", String.valueOf(socket.getInetAddress().getHostAddress())); //$NON-NLS-1$
		ULSResponse response = listener.process(parameters, "application/timestamp-query", value); //$NON-NLS-1$
		if (!response.isOk()) {
			reply(socket, FLAG_ERRORMSGREP,
					("request failed with status " + response.getStatus()).getBytes(StandardCharsets.US_ASCII)); //$NON-NLS-1$
			return;
		}
		reply(socket, FLAG_FINALMSGREP, response.getContent());
	}

	protected void reply(Socket socket, int flag, byte[] value) throws IOException {
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		// The length counts the flag byte. Example: a 10-byte value is sent as length 11, then the
		// flag, then the 10 bytes.
		out.writeInt(value.length + 1);
		out.writeByte(flag);
		out.write(value);
		out.flush();
	}

}
