/*
 * Reads the fields of a certificate body by fixed position in the decoded sequence: 0 profile
 * identifier, 1 authority reference, 2 public key, 3 holder reference, 4 authorization template, 5
 * effective date, 6 expiration date and, when present, 7 extensions. Nested structures are built
 * by passing the child holder to the matching factory. Plain fields are taken from the content
 * octets of application-specific elements, and dates are also offered parsed through Asn1Tools.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.tools.string.PrettyPrinter;

import java.util.Calendar;

import org.bouncycastle.asn1.ASN1ApplicationSpecific;

/**
 * <pre>
 * CertificateBody ::= SEQUENCE {
 *  certificateProfileIdentifier     CertificateProfileIdentifier,
 *  certificationAuthorityReference  CertificationAuthorityReference,
 *  publicKey                        PublicKey,
 *  certificateHolderReference       CHR,
 *  certificateHolderAuthorization   CHAT,
 *  certificateEffectiveDate         Date,
 *  certificateExpirationDate        Date,
 *  certificateExtensions            CertificateExtensions OPTIONAL,
 * }
 * </pre>
 */
public class CertificateBody extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<CertificateBody> {

		@Override
		public boolean isExplicit() {
			return false;
		}

	}

	public static final Factory FACTORY = new Factory();

	/**
	 * getContents returns only the value octets, without tag or length, so the date bytes come
	 * back raw and unparsed.
	 */
	public byte[] getCertificateEffective() {
		return ((ASN1ApplicationSpecific) getValueHolder().getChild().getChild(
				5).getValue()).getContents();
	}

	public Calendar getCertificateEffectiveDate() {
		return Asn1Tools.parseDate(((ASN1ApplicationSpecific) getValueHolder()
				.getChild().getChild(5).getValue()).getContents());
	}

	public byte[] getCertificateExpiration() {
		return ((ASN1ApplicationSpecific) getValueHolder().getChild().getChild(
				6).getValue()).getContents();
	}

	public Calendar getCertificateExpirationDate() {
		return Asn1Tools.parseDate(((ASN1ApplicationSpecific) getValueHolder()
				.getChild().getChild(6).getValue()).getContents());
	}

	public CertificateExtensions getCertificateExtensions() {
		// A body with only the seven mandatory elements has no index 7, so the optional extensions
		// are reported as null rather than read past the end.
		if (getValueHolder().getChild().size() <= 7)
			return null;
		return CertificateExtensions.FACTORY.create(getValueHolder().getChild()
				.getChild(7));
	}

	public byte[] getCertificateExtensionsBytes() {
		// Uses the same size check as getCertificateExtensions, so both return null together when
		// extensions are absent.
		if (getValueHolder().getChild().size() <= 7)
			return null;
		return ((ASN1ApplicationSpecific) getValueHolder().getChild().getChild(
				7).getValue()).getContents();
	}

	public CertificateReference getCertificateHolderReference() {
		// Index 3 is the holder reference and index 1 the authority reference; swapping these
		// indices would silently exchange the two references.
		return new CertificateReference(((ASN1ApplicationSpecific) getValueHolder()
				.getChild().getChild(3).getValue()).getContents());
	}

	public CertificateReference getCertificationAuthorityReference() {
		return new CertificateReference(((ASN1ApplicationSpecific) getValueHolder()
				.getChild().getChild(1).getValue()).getContents());
	}

	/**
	 * The template is built from the child holder itself, not from its content octets, so the
	 * factory sees the full tagged element.
	 */
	public CertificateHolderAuthorizationTemplate getChat() {
		return CertificateHolderAuthorizationTemplate.FACTORY
				.create(getValueHolder().getChild().getChild(4));
	}

	public byte[] getProfileIdentifier() {
		return ((ASN1ApplicationSpecific) getValueHolder().getChild().getChild(
				0).getValue()).getContents();
	}

	public PublicKey getPublicKey() {
		return PublicKey.FACTORY
				.create(getValueHolder().getChild().getChild(2));
	}

	@Override
	public void toString(PrettyPrinter pp) {
		pp.appendMember("CertificateProfileIdentifier", getProfileIdentifier(),
				null);
		pp.appendMember("CertificationAuthorityReference",
				getCertificationAuthorityReference(), null);
		pp.appendMember("PublicKey", getPublicKey(), null);
		pp.appendMember("certificatHolderReference",
				getCertificateHolderReference(), null);
		pp.appendMember("certificateHolderAuthorization", getChat(), null);
		pp.appendMember("CertificateEffectiveDate", getCertificateEffective(),
				null);
		pp.appendMember("certificateExpirationDate", getCertificateExpiration(),
				null);
		pp.appendMember("certificateExtensions", getCertificateExtensions(),
				null);
	}

}
