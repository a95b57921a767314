/*
 * Reads a certificate stored as an implicitly tagged APPLICATION 33 sequence. The first child of
 * the inner sequence is parsed as a CertificateBody, and the DER encoding of the second child is
 * taken as the signature. toString prints both.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1ApplicationSpecificHolder;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

import java.io.IOException;

import org.bouncycastle.asn1.DERSequence;

/**
 * <pre>[APPLICATION 33] IMPLICIT SEQUENCE {
 * 	CertificateBody 		CertificateBody 	
 * 	Signature				ASN1OctetString 
 * }</pre>
 * 
 */

public class CardVerifiableCertificate extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<CardVerifiableCertificate> {
		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			// A new instance starts as an empty sequence, and because isExplicit is false the tag
			// replaces the sequence tag.
			return new ASN1ApplicationSpecificHolder(isExplicit(), TAG,
					new DERSequence());
		}

		@Override
		public boolean isExplicit() {
			return false;
		}
	}

	public static final int TAG = 0x21;
	public static final CardVerifiableCertificate.Factory FACTORY = new CardVerifiableCertificate.Factory();
	
	public CertificateBody getCertificateBody() {
		// getChild() steps under the application tag to the sequence, whose index 0 is the body.
		return CertificateBody.FACTORY
				.create(getValueHolder().getChild().getChild(0));
	}

	public byte[] getSignatureEncoded() {
	    try {
	        // getEncoded returns the full encoding of child 1, including its own tag and length
	        // bytes.
	        return getValueHolder().getChild().getChild(1).getValue().getEncoded();
	    } catch (IOException e) {
	        // An encoding failure comes back as an empty array instead of an exception.
	        return new byte[0];
	    }
	}

	
	@Override
	public void toString(PrettyPrinter printer) {
	    printer.appendMember("CertificateBody", getCertificateBody(),null);
	    printer.appendMember("Signature", getSignatureEncoded(),null);
	}
}
