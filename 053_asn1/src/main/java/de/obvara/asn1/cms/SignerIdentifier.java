package de.obvara.asn1.cms;

import de.obvara.asn1.common.SubjectKeyIdentifier;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;

/**
 * Identifies the certificate of a signer.
 * 
 * <pre>
 * SignerIdentifier ::= CHOICE {
 *      issuerAndSerialNumber IssuerAndSerialNumber,
 *      subjectKeyIdentifier [0] SubjectKeyIdentifier }
 * </pre>
 */
public class SignerIdentifier extends ASN1Based {
	static public class Factory extends ASN1Based.Factory<SignerIdentifier> {
	}

	static final public Factory FACTORY = new Factory();

	/**
	 * The untagged form is built from the whole value, because no tag wraps it.
	 */
	public IssuerAndSerialNumber getIssuerAndSerialNumber() {
		if (!isIssuerAndSerialNumber()) {
			return null;
		}
		return IssuerAndSerialNumber.FACTORY.create(toASN1Primitive());
	}

	public SubjectKeyIdentifier getSubjectKeyIdentifier() {
		if (!isSubjectKeyIdentifier()) {
			return null;
		}
		// The key identifier is the child inside the [0] tag.
		return SubjectKeyIdentifier.FACTORY.create(getValueHolder().getChild());
	}

	public boolean isIssuerAndSerialNumber() {
		// The CHOICE is told apart by tagging alone: an untagged value is issuerAndSerialNumber.
		return !getValueHolder().isTagged();
	}

	public boolean isSubjectKeyIdentifier() {
		if (!getValueHolder().isTagged()) {
			return false;
		}
		// A tagged holder is an ASN1TaggedHolder here; a tag other than 0 makes both queries
		// false.
		return ((ASN1TaggedHolder) getValueHolder()).getTagNo() == 0;
	}

	/**
	 * The identifier takes over the holder of issuerAndSerial, so set it before this identifier is
	 * placed into a {@link SignerInfo}.
	 */
	public void setIssuerAndSerialNumber(IssuerAndSerialNumber issuerAndSerial) {
		setValueHolder(issuerAndSerial.getValueHolder());
	}

}
