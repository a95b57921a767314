/*
 * A step of a conversation that a driver handles and acknowledges until isFinal reports true.
 */
package de.obvara.tools.conversation;

import java.util.function.Consumer;

public interface IReplyStage {

	void acknowledge(Object pdu);

	String getId();

	String getScheme();

	boolean isFinal();

	void onAck(Consumer<?> callback);

}
