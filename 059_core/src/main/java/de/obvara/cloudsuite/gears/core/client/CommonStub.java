package de.obvara.cloudsuite.gears.core.client;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of all service stubs: a stub sends its requests through the {@link Protocol} it was
 * created with.
 */
public abstract class CommonStub {

	/**
	 * Fixed for the life of the stub.
	 */
	private final Protocol protocol;

	protected CommonStub(Protocol protocol) {
		this.protocol = protocol;
	}

	/**
	 * A new, modifiable map of the query parameters sent with each request of this stub; empty
	 * here.
	 */
	protected Map<String, String> createParameters() {
		// A fresh map on every call, so subclasses may add to it without affecting other requests.
		return new HashMap<>();
	}

	public Protocol getProtocol() {
		return protocol;
	}

}
