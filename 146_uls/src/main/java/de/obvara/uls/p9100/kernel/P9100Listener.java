package de.obvara.uls.p9100.kernel;

import de.obvara.uls.tcp.basic.P9100ProtocolHandler;
import de.obvara.uls.tcp.basic.TCPListener;

/**
 * Receives print jobs sent to a raw printer port (port 9100): each connection carries one job,
 * which is passed to the service as one packet; nothing is answered.
 */
public class P9100Listener extends TCPListener {

	public P9100Listener() {
		// Listens on port 9100 unless configured otherwise. The protocol handler writes no answer
		// back.
		super("9100"); //$NON-NLS-1$
		setProtocolHandler(new P9100ProtocolHandler());
	}

}
