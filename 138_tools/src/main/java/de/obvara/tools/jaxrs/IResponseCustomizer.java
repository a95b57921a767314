package de.obvara.tools.jaxrs;

import jakarta.ws.rs.core.Response;

/**
 * An object that adds to the response it is sent with (e.g. headers).
 */
public interface IResponseCustomizer {

	/**
	 * Adds to the response being built.
	 */
	public void customize(Response.ResponseBuilder builder);
}
