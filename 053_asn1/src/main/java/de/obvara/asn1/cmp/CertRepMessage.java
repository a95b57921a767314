/*
 * Reads a CMP certificate reply held in a value holder. The optional CA certificates come from a
 * tagged child and the response entries come from an untagged one. Both getters return an empty
 * array instead of null when their element is absent.
 */
package de.obvara.asn1.cmp;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.asn1.x509.Certificate;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.cmp.CertResponse;

public class CertRepMessage extends ASN1Based {
	static public class Factory extends ASN1Based.Factory<CertRepMessage> {
	}

	public static final Factory FACTORY = new Factory();

	public Certificate[] getCaPubs() {
		// A null holder means no CA certificates are present. The holder is marked explicit before
		// getChild so the child can be read as the sequence of certificates.
		ASN1ValueHolder vhCaPubs = getValueHolder().getNextTagged(0, 1);
		if (vhCaPubs == null) {
			return new Certificate[0];
		}
		vhCaPubs.setExplicit(true);
		ASN1Sequence sequence = ASN1Sequence.getInstance(vhCaPubs.getChild());
		List<Certificate> certificates = new ArrayList<Certificate>();
		for (int i = 0; i < sequence.size(); i++) {
			// Each entry must be a sequence; ASN1Sequence.getInstance throws
			// IllegalArgumentException for anything else.
			ASN1Sequence asn1Certificate = ASN1Sequence.getInstance(sequence
					.getObjectAt(i));
			Certificate certificate = Certificate.FACTORY.create(
					asn1Certificate);
			certificates.add(certificate);
		}
		return certificates.toArray(new Certificate[certificates.size()]);
	}

	public CertResponse[] getResponse() {
		ASN1ValueHolder vhResponse = getValueHolder().getNextNotTagged(0);
		if (vhResponse == null) {
			return new CertResponse[0];
		}
		// This is a direct cast, so an untagged element that is not a sequence fails with a
		// ClassCastException.
		ASN1Sequence sequence = (ASN1Sequence) vhResponse.getValue();
		List<CertResponse> responses = new ArrayList<CertResponse>();
		for (int i = 0; i < sequence.size(); i++) {
			CertResponse certResponse = CertResponse.getInstance(sequence
					.getObjectAt(i));
			responses.add(certResponse);
		}
		return responses.toArray(new CertResponse[responses.size()]);

	}

}
