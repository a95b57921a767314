package de.obvara.aaa.authenticate.api;

import java.io.IOException;
import java.util.Map;

/**
 * A record of how an authentication took place (e.g. the challenge and the response), kept for
 * audit entries.
 */
public interface IAuthenticationEvidence {

	/**
	 * The evidence as plain values, ready for serialization.
	 */
	public Map<String, Object> toMap() throws IOException;

}
