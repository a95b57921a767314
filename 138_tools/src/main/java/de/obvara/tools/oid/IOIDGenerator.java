package de.obvara.tools.oid;

/**
 * Creates unique object identifiers.
 */
public interface IOIDGenerator {

	/**
	 * A new unique identifier.
	 * 
	 * @return The identifier
	 */
	public String createOID();
}
