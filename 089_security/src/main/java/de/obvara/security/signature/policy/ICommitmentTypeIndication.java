package de.obvara.security.signature.policy;

import java.util.List;

/**
 * Interface to a commitmentTypeIndication
 */
public interface ICommitmentTypeIndication {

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

}
