package de.obvara.cloudsuite.gears.core.service.explorer.impl;

import de.obvara.conversation.service.client.api.ConversationalRequest;

/**
 * A request to get the current explorer parameters.
 * <p>
 * The parameters can contain
 * <ul>
 * <li>the flow label</li>
 * <li>the explorer documents</li>
 * <li>the configuration widgets</li>
 * <li>the action invocations</li>
 * </ul>
 * <p>
 * Note that the document contents are not contained in the response.
 *
 */
public class RequestGetParameters extends ConversationalRequest {

	public RequestGetParameters() {
		super();
	}

	/**
	 * The handle selects the explorer conversation whose parameters are returned.
	 */
	public RequestGetParameters(String conversationHandle) {
		super(conversationHandle);
	}


}
