/*
 * Receives each packet that a Context fetches for its window.
 */
package de.obvara.wintab;

public interface IPacketListener {

	void handlePacket(Packet packet);
}
