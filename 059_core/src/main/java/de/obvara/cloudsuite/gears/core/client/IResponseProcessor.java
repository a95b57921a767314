package de.obvara.cloudsuite.gears.core.client;

import jakarta.ws.rs.core.Response;

/**
 * Used by {@link Protocol} to customize responses.
 */
public interface IResponseProcessor {
	/**
	 * The returned response replaces the input and is passed to the next processor, so a processor
	 * must not return null.
	 */
	public Response process(Response response);
}
