package de.obvara.cloudsuite.gears.core.client;

import de.obvara.conversation.service.client.api.ConversationalResponse;

/**
 * A {@link CommonStub} representing a 'Explorer' stage.
 * <p>
 * ConversationStubs are not thread safe and should *not* be shared between
 * threads!
 */
public class ExplorerStub extends ConversationStub {

	/**
	 * Relative path for creating an explorer conversation; it is resolved against the protocol
	 * endpoint.
	 */
	public static final String PATH_EXPLORER_CREATE = "/api/v1/flow/explorer/create";

	/**
	 * Convenience helper constructor.
	 *
	 * @param protocol
	 *            The {@code Protocol} protocol to use.
	 * @param response
	 *            The response to be handled.
	 *
	 * @throws GearsServiceException
	 *             if the stub can not be initialized.
	 */
	public ExplorerStub(Protocol protocol, ConversationalResponse response) throws GearsServiceException {
		// Needs a snapshot in the response; the root URL is null unless the first stage is a
		// redirect.
		super(protocol, response);
	}

}
