package de.obvara.security.validation.serialization;

/**
 * A simple representation of a digest (algorithm OID and encoded value) for serialization.
 */
public class DtoDigest {

	/**
	 * Set once in the constructor. Neither value is checked, so either may be null.
	 */
	private final String oid;

	private final String value;

	public DtoDigest(String oid, String value) {
		super();
		this.oid = oid;
		this.value = value;
	}

	public String getOid() {
		return oid;
	}

	public String getValue() {
		return value;
	}

}
