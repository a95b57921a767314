/*
 * Tells the RecipientInfo CHOICE apart by tagging: an untagged value is key transport, and tags 1,
 * 2, 3 and 4 are tested as key agreement, KEK, password and other. Only key transport and key
 * agreement have getters and setters here, so the other alternatives can be detected but not read
 * through this class. Setting an alternative replaces the whole value holder.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;

/**
 * The RecipientInfo
 * 
 */
public class RecipientInfo extends ASN1Based {
	static public class Factory extends ASN1Based.Factory<RecipientInfo> {
	}

	static final public Factory FACTORY = new Factory();

	public KeyAgreeRecipientInfo getKeyAgreeRecipientInfo() {
		if (!isKeyAgreeRecipientInfo()) {
			return null;
		}
		// setKeyAgreeRecipientInfo stores the info under an explicit tag 1, so the info is the
		// tag's single child.
		return KeyAgreeRecipientInfo.FACTORY.create(((ASN1TaggedHolder) getValueHolder()).getChild());
	}

	public KeyTransRecipientInfo getKeyTransRecipientInfo() {
		if (!isKeyTransRecipientInfo()) {
			return null;
		}
		// An untagged holder is itself the key transport sequence, so it is wrapped as it is, with
		// no unwrapping.
		return KeyTransRecipientInfo.FACTORY.create(getValueHolder());
	}

	public boolean isKEKRecipientInfo() {
		if (!getValueHolder().isTagged()) {
			return false;
		}
		return ((ASN1TaggedHolder) getValueHolder()).getTagNo() == 2;
	}

	public boolean isKeyAgreeRecipientInfo() {
		if (!getValueHolder().isTagged()) {
			return false;
		}
		return ((ASN1TaggedHolder) getValueHolder()).getTagNo() == 1;
	}

	public boolean isKeyTransRecipientInfo() {
		return !getValueHolder().isTagged();
	}

	public boolean isOtherRecipientInfo() {
		if (!getValueHolder().isTagged()) {
			return false;
		}
		return ((ASN1TaggedHolder) getValueHolder()).getTagNo() == 4;
	}

	public boolean isPasswordRecipientInfo() {
		if (!getValueHolder().isTagged()) {
			return false;
		}
		return ((ASN1TaggedHolder) getValueHolder()).getTagNo() == 3;
	}

	public void setKeyAgreeRecipientInfo(KeyAgreeRecipientInfo keyAgreeRecipientInfo) {
		setValueHolder(new ASN1TaggedHolder(true, 1, keyAgreeRecipientInfo));
	}

	public void setKeyTransRecipientInfo(KeyTransRecipientInfo keyTransRecipientInfo) {
		setValueHolder(keyTransRecipientInfo.getValueHolder());
	}
}
