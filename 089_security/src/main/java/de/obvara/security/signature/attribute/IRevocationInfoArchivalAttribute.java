/*
 * Reuses the revocation-values getters for CRLs and OCSP responses but declares its own OID
 * constant.
 */
package de.obvara.security.signature.attribute;

public interface IRevocationInfoArchivalAttribute extends
		IRevocationValuesAttribute {

	public static final String OID = "1.2.840.113583.1.1.8";

}
