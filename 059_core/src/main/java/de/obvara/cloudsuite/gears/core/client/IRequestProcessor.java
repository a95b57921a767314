package de.obvara.cloudsuite.gears.core.client;

import jakarta.ws.rs.client.Invocation;

/**
 * Used by {@link Protocol} to customize requests.
 */
public interface IRequestProcessor {
	/**
	 * Protocol ignores the return value, so changes must be made on the given builder itself.
	 */
	public Invocation.Builder process(Invocation.Builder builder);
}
