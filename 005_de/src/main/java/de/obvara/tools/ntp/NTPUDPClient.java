package de.obvara.tools.ntp;

import de.obvara.tools.ntp.auth.INTPAuthenticator;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;

import org.apache.commons.net.DatagramSocketClient;
import org.apache.commons.net.ntp.NtpV3Impl;
import org.apache.commons.net.ntp.NtpV3Packet;
import org.apache.commons.net.ntp.TimeInfo;
import org.apache.commons.net.ntp.TimeStamp;

/**
 * An extension of {@link DatagramSocketClient} providing access to NTP servers
 * which allows the Authenticating of packets
 */

public class NTPUDPClient extends DatagramSocketClient {

	/**
	 * Pass-through authenticator used when none is set: packets go out and come in unchanged and
	 * every reply is accepted.
	 */
	private static final INTPAuthenticator NullAuthenticator = new INTPAuthenticator() {

		@Override
		public void authenticatePacket(DatagramPacket packet) throws IOException {
			// NO OP
		}

		@Override
		public DatagramPacket createReceivePacket(DatagramPacket packet) throws IOException {
			return packet;
		}

		@Override
		public DatagramPacket createSendPacket(DatagramPacket packet) throws IOException {
			return packet;
		}
	};

	/***
	 * The default NTP port. It is set to the well-known port of 123.
	 ***/
	public static final int DEFAULT_PORT = 123;

	/***
	 * The NTP version. 3 is the default. 
	 ***/
	private int _version = 3;

	/***
	 * The NTP Authenticator
	 ***/
	private INTPAuthenticator authenticator;

	/***
	 * The Authenticator
	 * 
	 * @return Returns the Authenticator.
	 */
	public INTPAuthenticator getAuthenticator() {
		// A null authenticator, including one set explicitly through setAuthenticator, falls back
		// to the pass-through one, so getTime never sees null.
		if (authenticator == null) {
			authenticator = NullAuthenticator;
		}
		return authenticator;
	}

	/**
	 * Returns time information from the specified NTP server.
	 * <p>
	 * This bare bones implementation sends a generic NTP request to the server,
	 * reads the response and constructs a
	 * {@link org.apache.commons.net.ntp.TimeInfo TimeInfo} object from the
	 * values received. The details of NTP are handled behind-the-scenes and
	 * thus this method should be used by those desiring a simpler, more
	 * user-friendly API to the NTP service.
	 * <p>
	 * 
	 * @param host
	 *            The address of the server to connect to.
	 * 
	 * @return The NTP information retrieved.
	 * @exception IOException
	 *                If an I/O error occurs while either sending a packet to the
	 *                server or receiving a packet from the server.
	 */
	public TimeInfo getTime(InetAddress host) throws IOException {
		return getTime(host, DEFAULT_PORT);
	}

	/**
	 * Returns time information from the specified NTP server.
	 * <p>
	 * This bare bones implementation sends a generic NTP request to the server,
	 * reads the response and constructs a
	 * {@link org.apache.commons.net.ntp.TimeInfo TimeInfo} object from the
	 * values received. The details of NTP are handled behind-the-scenes and
	 * thus this method should be used by those desiring a simpler, more
	 * user-friendly API to the NTP service.
	 * 
	 * @param host
	 *            The address of the server to connect to.
	 * @param port
	 *            The port to connect to.
	 * 
	 * @return The NTP information retrieved.
	 * @exception IOException
	 *                If an I/O error occurs while either sending a packet to the
	 *                server or receiving a packet from the server.
	 */
	public TimeInfo getTime(InetAddress host, int port) throws IOException {
		long returnTime;
		DatagramPacket sendPacket, receivePacket;
		TimeInfo info;

		// The socket is opened lazily on first use and stays open for later calls.
		if (!isOpen()) {
			open();
		}

		final NtpV3Impl request = new NtpV3Impl();
		request.setMode(NtpV3Packet.MODE_CLIENT);
		request.setVersion(_version);
		sendPacket = request.getDatagramPacket();
		sendPacket.setAddress(host);
		sendPacket.setPort(port);

		final NtpV3Impl reply = new NtpV3Impl();
		receivePacket = reply.getDatagramPacket();

		// The transmit time is stamped into the request before the authenticator copies the
		// packet, so the MAC covers the final timestamp.
		request.setTransmitTime(TimeStamp.getCurrentTime());
		// The authenticator may return a different packet, so both packets are reassigned here and
		// only these are used for send and receive.
		sendPacket = getAuthenticator().createSendPacket(sendPacket);
		receivePacket = getAuthenticator().createReceivePacket(receivePacket);

		_socket_.send(sendPacket);
		_socket_.receive(receivePacket);
		// The reply is parsed before the MAC is checked; if authentication throws, nothing is
		// returned to the caller.
		reply.setDatagramPacket(receivePacket);

		// Note that this method will throw an IOException
		// in case of authentication errors!
		getAuthenticator().authenticatePacket(receivePacket);

		// get current time
		returnTime = System.currentTimeMillis();

		// The return time is taken after authentication, so the digest work counts toward the
		// measured round trip.
		info = new TimeInfo(reply, returnTime, false);
		return info;
	}

	/**
	 * Gets the NTP Protocol Version
	 * @return The NTP version value (Should be 3)
	 */
	public int getVersion() {
		return _version;
	}

	/**
	 * Sets the Authenticator
	 * @param authenticator
	 *            The Authenticator to set.
	 */
	public void setAuthenticator(INTPAuthenticator authenticator) {
		this.authenticator = authenticator;
	}

	/**
	 * Sets the NTP Protocol Version
	 * @param version
	 */
	public void setVersion(int version) {
		this._version = version;
	}

}
