package de.obvara.uls.tcp.basic;

/**
 * The protocol of a raw printer port (port 9100): everything the client sends is one print job,
 * passed to the service as one packet; nothing is answered.
 */
public class P9100ProtocolHandler extends DefaultProtocolHandler {

	public P9100ProtocolHandler() {
		// false means the service's answer is never written back to the client.
		super(false);
	}

}
