package de.obvara.cloudsuite.gears.core.client;

import de.obvara.conversation.service.client.api.ConversationalResponse;

/**
 * A stage-neutral conversation stub for flows that need no result-specific accessors; all
 * behaviour comes from ConversationStub.
 */
public class GenericStub extends ConversationStub {

	/**
	 * Convenience helper constructor.
	 *
	 * @param protocol
	 *            The {@code Protocol} protocol to use.
	 * @param response
	 *            The response to be handled.
	 *
	 * @throws GearsServiceException
	 *             if the stub can not be initialized due to missing
	 *             information / request failure.
	 */
	public GenericStub(Protocol protocol, ConversationalResponse response) throws GearsServiceException {
		super(protocol, response);
	}
}
