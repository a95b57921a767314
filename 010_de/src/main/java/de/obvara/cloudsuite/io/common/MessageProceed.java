/*
 * Message finished at construction, so nobody waits on it.
 */
package de.obvara.cloudsuite.io.common;

public class MessageProceed extends AbstractMessage {

	public MessageProceed() {
		super();
		created();
		finish(null);
	}

	@Override
	public String getType() {
		return "proceed";
	}

}
