/*
 * Wraps a CHOICE, and the value holder's tagging decides the alternative: an untagged value is an
 * IssuerAndSerialNumber, tag 0 holds a SubjectKeyIdentifier and tag 1 an OriginatorPublicKey. Each
 * getter first checks its matching is-method and returns null for any other alternative, so at
 * most one getter yields a value. The setters replace the whole value holder, so each call
 * discards whatever alternative was held before.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.common.SubjectKeyIdentifier;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;

/**
 * The OriginatorIdentifierOrKey.
 * 
 */
public class OriginatorIdentifierOrKey extends ASN1Based {
	static public class Factory extends ASN1Based.Factory<OriginatorIdentifierOrKey> {
		public Factory() {
		}
	}

	static final public Factory FACTORY = new Factory();

	public IssuerAndSerialNumber getIssuerAndSerialNumber() {
		if (!isIssuerAndSerialNumber()) {
			return null;
		}
		return IssuerAndSerialNumber.FACTORY.create(toASN1Primitive());
	}

	public OriginatorPublicKey getOriginatorKey() {
		if (!isOriginatorKey()) {
			return null;
		}
		// setOriginatorKey stores the key under an explicit tag 1, so the key is the single child
		// inside that tag.
		return OriginatorPublicKey.FACTORY.create(getValueHolder().getChild());
	}

	public SubjectKeyIdentifier getSubjectKeyIdentifier() {
		if (!isSubjectKeyIdentifier()) {
			return null;
		}
		return SubjectKeyIdentifier.FACTORY.create(getValueHolder().getChild());
	}

	public boolean isIssuerAndSerialNumber() {
		return !getValueHolder().isTagged();
	}

	public boolean isOriginatorKey() {
		if (!getValueHolder().isTagged()) {
			return false;
		}
		return ((ASN1TaggedHolder) getValueHolder()).getTagNo() == 1;
	}

	public boolean isSubjectKeyIdentifier() {
		if (!getValueHolder().isTagged()) {
			return false;
		}
		return ((ASN1TaggedHolder) getValueHolder()).getTagNo() == 0;
	}

	public void setIssuerAndSerialNumber(IssuerAndSerialNumber issuerAndSerial) {
		setValueHolder(issuerAndSerial.getValueHolder());
	}

	public void setOriginatorKey(OriginatorPublicKey originatorKey) {
		setValueHolder(new ASN1TaggedHolder(true, 1, originatorKey));
	}

	public void setSubjectKeyIdentifier(SubjectKeyIdentifier subjectKeyIdentifier) {
		setValueHolder(new ASN1TaggedHolder(true, 0, subjectKeyIdentifier));
	}
}
