package de.obvara.security.signature.policy;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.digest.IDigest;

import java.util.List;

/**
 * References a policy by its OID, optionally with qualifiers and a digest; the digest may be null.
 */
public interface IPolicyId extends IPolicyReference, IAttributeSupport {

	/**
	 * Return the object identifier
	 * 
	 * @return OID of this policy instance
	 */
	String getOID();

	/**
	 * Return the qualifiers related to this policy instance
	 * 
	 * @return List of qualifiers related to this policy instance
	 */
	List<IQualifier> getQualifiers();

	/**
	 * Return digest of the instance or null
	 * 
	 * @return The digest of the policy instance
	 */
	IDigest getDigest();
}
