package de.obvara.security.validation;

/**
 * Describes the origin of data embedded in a signature. Embedded data does not
 * need to be validated any further. Just collecting all the validation
 * parameters is sufficient.
 */
public class EmbeddedOrigin extends Origin {
	/**
	 * Embedded data counts as internal, so this is the only origin shown that answers false; every
	 * other origin inherits true from Origin.
	 */
	@Override
	public boolean isExternal() {
		return false;
	}
}
