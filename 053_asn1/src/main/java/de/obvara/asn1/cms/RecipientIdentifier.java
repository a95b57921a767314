/*
 * Represents a CHOICE whose alternative is told apart by tagging: an untagged value is an
 * IssuerAndSerialNumber, and tag 0 holds a SubjectKeyIdentifier. The getters return null unless
 * their own alternative is present. Either setter replaces the whole value holder.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.common.SubjectKeyIdentifier;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;

public class RecipientIdentifier extends ASN1Based {
	static public class Factory extends ASN1Based.Factory<RecipientIdentifier> {
	}

	static final public Factory FACTORY = new Factory();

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
		return SubjectKeyIdentifier.FACTORY.create(getValueHolder().getChild());
	}

	public boolean isIssuerAndSerialNumber() {
		return !getValueHolder().isTagged();
	}

	public boolean isSubjectKeyIdentifier() {
		if (!getValueHolder().isTagged()) {
			return false;
		}
		// A tagged holder with any tag other than 0 matches neither alternative, so both getters
		// then return null.
		return ((ASN1TaggedHolder) getValueHolder()).getTagNo() == 0;
	}

	public void setIssuerAndSerialNumber(IssuerAndSerialNumber issuerAndSerial) {
		setValueHolder(issuerAndSerial.getValueHolder());
	}

	public void setSubjectKeyIdentifier(SubjectKeyIdentifier subjectKeyIdentifier) {
		setValueHolder(new ASN1TaggedHolder(true, 0, subjectKeyIdentifier));
	}
}
