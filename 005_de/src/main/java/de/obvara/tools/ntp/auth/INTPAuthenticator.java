package de.obvara.tools.ntp.auth;

import java.io.IOException;
import java.net.DatagramPacket;

/**
 * Defines an Network Time Protocol Authenticator for NTP packets.
 * <p>
 * 
 */
public interface INTPAuthenticator {

	/**
	 * Checks a received packet and throws IOException if it is not accepted; returning normally
	 * means the packet is accepted.
	 */
	void authenticatePacket(DatagramPacket packet) throws IOException;

	/**
	 * Prepares a receive packet for receiving a message
	 * 
	 * @param packet
	 *            the minimum packet for receiving an response
	 * @return the packet to use for a receive operation
	 * @throws IOException
	 */
	DatagramPacket createReceivePacket(DatagramPacket packet) throws IOException;

	/**
	 * Registers the send packet, eventually adding authentication information
	 * 
	 * @param packet
	 *            The packet to send
	 * @return The packet to send
	 */
	DatagramPacket createSendPacket(DatagramPacket packet) throws IOException;

}
