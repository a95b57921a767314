/*
 * Produces the no-argument ProofOfPossession, the raVerified choice, whatever the request holds.
 */
package de.obvara.security.cmp;

import org.bouncycastle.asn1.crmf.CertRequest;
import org.bouncycastle.asn1.crmf.ProofOfPossession;

public class RAVerifiedPOPCreator implements IPOPCreator {

	@Override
	public ProofOfPossession createProofOfPossession(CertRequest certRequest)
			throws CMPException {
		return new ProofOfPossession();
	}

}
