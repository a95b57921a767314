/*
 * Base authenticator whose process returns the invocation builder unchanged; subclasses override
 * it to add credentials.
 */
package de.obvara.cloudsuite.gears.core.client.auth;

import de.obvara.cloudsuite.gears.core.client.IRequestProcessor;

import jakarta.ws.rs.client.Invocation;

public abstract class CommonAuthenticator implements IRequestProcessor {

	@Override
	public Invocation.Builder process(Invocation.Builder builder) {
		return builder;
	}
}
