package de.obvara.security.signature.attribute;

import java.util.Date;

public interface ISigningTimeAttribute extends IAttribute {

	/**
	 * Lookup key for the signing time attribute.
	 */
	public static final String OID = "1.2.840.113549.1.9.5";

	/**
	 * 
	 * @return The time of signing.
	 */
	public Date getTime();

}
