package de.obvara.cloudsuite.gears.core.client;

import de.obvara.conversation.service.client.api.ConversationalResponse;

/**
 * A {@link CommonStub} representing a 'Viewer' stage.
 * <p>
 * ConversationStubs are not thread safe and should *not* be shared between
 * threads!
 */
public class ViewerStub extends ConversationStub {

	/**
	 * Relative path for creating a viewer conversation; it is resolved against the protocol
	 * endpoint.
	 */
	public static final String PATH_VIEWER_CREATE = "/api/v1/flow/viewer/create";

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
	public ViewerStub(Protocol protocol, ConversationalResponse response) throws GearsServiceException {
		// Needs a snapshot in the response; the root URL is null unless the first stage is a
		// redirect.
		super(protocol, response);
	}

}
