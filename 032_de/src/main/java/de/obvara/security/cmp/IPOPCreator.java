/*
 * Creates the proof of possession attached to a certificate request.
 */
package de.obvara.security.cmp;

import org.bouncycastle.asn1.crmf.CertRequest;
import org.bouncycastle.asn1.crmf.ProofOfPossession;

public interface IPOPCreator {

	public ProofOfPossession createProofOfPossession(CertRequest certRequest)
			throws CMPException;

}
