/*
 * Base type for signature attributes, each identified by its OID string.
 */
package de.obvara.security.signature.attribute;

public interface IAttribute {

	public String getOID();
}
