/*
 * An attribute holding an array of commitment type indications, identified by the dotted OID
 * string in its OID constant.
 */
package de.obvara.security.signature.attribute;

import de.obvara.security.signature.policy.ICommitmentTypeIndication;

public interface ICommitmentTypeIndicationAttribute extends IAttribute {

	public static final String OID = "1.2.840.113549.1.9.16.2.16";

	public ICommitmentTypeIndication[] getCommitmentTypeIndications();

}
