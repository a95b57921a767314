/*
 * Close request, left pending until a channel's poll finishes it.
 */
package de.obvara.cloudsuite.io.common;

public class MessageClose extends AbstractMessage {

	public MessageClose() {
		super();
		created();
	}

	@Override
	public String getType() {
		return "close";
	}

}
