package de.obvara.security.signature.policy;

/**
 * Interface of a qualifier.
 *
 */
public interface IQualifier {

	/**
	 * The OID identifies what kind of qualifier this is.
	 */
	String getOID();

	String getStringValue();

}
