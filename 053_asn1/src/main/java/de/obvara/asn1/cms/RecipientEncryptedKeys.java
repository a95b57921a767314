/*
 * Keeps an ordered list of RecipientEncryptedKey entries in the value holder: add appends an
 * entry, get wraps the child at an index, and size reports the holder's child count.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;

/**
 * The RecipientEncryptedKeys
 * 
 */
public class RecipientEncryptedKeys extends ASN1Based {
	static public class Factory extends ASN1Based.Factory<RecipientEncryptedKeys> {
	}

	static final public Factory FACTORY = new Factory();

	public void add(RecipientEncryptedKey recipientEncryptedKey) {
		getValueHolder().addChild(recipientEncryptedKey);
	}

	public RecipientEncryptedKey get(int index) {
		return RecipientEncryptedKey.FACTORY.create(getValueHolder().getChild(index));
	}

	@Override
	public int size() {
		return getValueHolder().size();
	}
}
