/*
 * Represents a CHOICE by inspecting the holder itself. An untagged holder is read as
 * IssuerAndSerialNumber, and a holder tagged [0] is read as RecipientKeyIdentifier. Each getter
 * returns null when the other alternative is held. Each setter replaces the whole holder, so
 * setting one alternative drops the other.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;

/**
 * <code>CHOICE</code>
 * 
 * <pre>
 * KeyAgreeRecipientIdentifier ::= CHOICE {
 *      issuerAndSerialNumber IssuerAndSerialNumber,
 *      rKeyId [0] IMPLICIT RecipientKeyIdentifier }
 *  </pre>
 * 
 */
public class KeyAgreeRecipientIdentifier extends ASN1Based {

	static public class Factory
			extends ASN1Based.Factory<KeyAgreeRecipientIdentifier> {
	}

	public static final KeyAgreeRecipientIdentifier.Factory FACTORY = new Factory();

	public IssuerAndSerialNumber getIssuerAndSerialNumber() {
		if (!isIssuerAndSerialNumber()) {
			return null;
		}
		return IssuerAndSerialNumber.FACTORY.create(getValueHolder());
	}

	public RecipientKeyIdentifier getRecipientKeyIdentifier() {
		if (!isRecipientKeyIdentifier()) {
			return null;
		}
		// Marks the tag as implicit before taking its child, so reading also changes the stored
		// holder.
		getValueHolder().setExplicit(false);
		return RecipientKeyIdentifier.FACTORY
				.create(getValueHolder().getChild());
	}

	public boolean isIssuerAndSerialNumber() {
		// Any untagged holder counts as this alternative, and its contents are not checked
		// further.
		return !getValueHolder().isTagged();
	}

	public boolean isRecipientKeyIdentifier() {
		if (!getValueHolder().isTagged()) {
			return false;
		}
		// A tagged holder with a number other than 0 matches neither alternative, so both getters
		// return null.
		return ((ASN1TaggedHolder) getValueHolder()).getTagNo() == 0;
	}

	public void setIssuerAndSerialNumber(IssuerAndSerialNumber issuerAndSerial) {
		setValueHolder(issuerAndSerial.getValueHolder());
	}

	public void setRecipientKeyIdentifier(
			RecipientKeyIdentifier recipientKeyIdentifier) {
		// false gives the [0] IMPLICIT tagging from the CHOICE definition.
		setValueHolder(new ASN1TaggedHolder(false, 0, recipientKeyIdentifier));
	}
}
