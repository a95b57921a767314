/*
 * Decodes a card-verifiable certificate held as a value holder tree: the factory wraps an empty
 * DER sequence in an implicitly tagged application holder with tag 33. The accessors read the
 * sequence's first child as the certificate body and its second child as the signature, and
 * toString prints both through a PrettyPrinter.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1ApplicationSpecificHolder;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1ApplicationSpecific;
import org.bouncycastle.asn1.DERSequence;

/**
 * <pre>
 *  CVCertificate  DEFINITION ::=
 * BEGIN
 *
 *  IMPORTS Signature FROM AuthenticationParameters;
 *
 *  Certificate ::= [APPLICATION 33] IMPLICIT SEQUENCE {
 *    body BERTLV,
 *    signature Signature
 *  }
 *
 * END
 * </pre>
 */
public class CardVerifiableCertificate extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<CardVerifiableCertificate> {

		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			// Because tagging is implicit, application tag 33 replaces the sequence's own tag
			// instead of wrapping it.
			return new ASN1ApplicationSpecificHolder(isExplicit(), TAG,
					new DERSequence());
		}

		@Override
		public boolean isExplicit() {
			return false;
		}

	}

	public static final Factory FACTORY = new Factory();

	public static final int TAG = 33;

	public CertificateBody getCertificateBody() {
		return CertificateBody.FACTORY
				.create(getValueHolder().getChild().getChild(0));
	}

	public byte[] getSignatureEncoded() {
		try {
			// getEncoded keeps the signature's tag and length bytes; an IOException yields an
			// empty array, so callers cannot tell a failure from an empty signature.
			return ((ASN1ApplicationSpecific) getValueHolder().getChild()
					.getChild(1).getValue()).getEncoded();
		} catch (IOException e) {
			return new byte[0];
		}
	}

	@Override
	public void toString(PrettyPrinter pp) {
		pp.appendMember("CertificateBody", getCertificateBody(), null);
		pp.appendMember("Signature", getSignatureEncoded(), null);
	}

}
