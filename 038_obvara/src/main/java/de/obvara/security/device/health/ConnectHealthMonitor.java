/*
 * Checks health by opening a TCP connection to host and port within timeout milliseconds. The
 * check succeeds once the connection is made, and the socket is closed after every attempt. A
 * failed IOException reports failure.
 */
package de.obvara.security.device.health;

import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ConnectHealthMonitor extends ConcurrentHealthMonitor<CommonDevice> {

	private int timeout = 1000;

	private String host;

	private int port;

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public int getTimeout() {
		return timeout;
	}

	@Override
	protected void monitor() {
		Socket socket = new Socket();
		try {
			InetSocketAddress address = new InetSocketAddress(getHost(), getPort());
			// A connection that is not made within the timeout throws an IOException, which is
			// reported as a failure.
			socket.connect(address, getTimeout());
			success();
		} catch (IOException e) {
			fail(e);
		} finally {
			try {
				// An error while closing is ignored, so it cannot replace the result already
				// reported.
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	@Override
	public void setArgs(IArgs args) {
		super.setArgs(args);
		setHost(ArgTools.getString(args, "host", null));
		setPort(ArgTools.getInt(args, "port", 0));
		// Absent arguments reset host to null, port to 0 and timeout to 1000 ms.
		setTimeout(ArgTools.getInt(args, "timeout", 1000));
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

}
