/*
 * Reads a revocation-requirement pair: the end-certificate requirement and the explicit [0]-tagged
 * CA requirement. Each is wrapped as a RevReq, or null when absent.
 */
package de.obvara.asn1.policy;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

public class CertRevReq extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<CertRevReq> {
	}

	static public final Factory FACTORY = new Factory();

	public RevReq getEndCertRevReq() {
		// Takes the first untagged child rather than index 0, so a tagged element placed before it
		// is skipped.
		final ASN1ValueHolder vh = getValueHolder().getNextNotTagged(0);
		if (vh == null) {
			return null;
		}
		return RevReq.FACTORY.create(vh);
	}

	public RevReq getCaCerts() {
		final ASN1ValueHolder vh = getValueHolder().getNextTaggedGetChild(0, 0,
				true);
		if (vh == null) {
			return null;
		}
		return RevReq.FACTORY.create(vh);
	}

}
