/*
 * Reads and writes a two-element sequence by position: child 0 is the recipient identifier (rid)
 * and child 1 the encrypted key. Each getter wraps the stored child through that type's factory.
 * Each setter replaces the child at the same fixed index.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;

/**
 * The RecipientEncryptedKey
 * 
 */
public class RecipientEncryptedKey extends ASN1Based {
	static public class Factory extends ASN1Based.Factory<RecipientEncryptedKey> {
	}

	static final public Factory FACTORY = new Factory();

	/**
	 * The encrypted key attribute.
	 * 
	 * @return
	 */
	public EncryptedKey getEncryptedKey() {
		return EncryptedKey.FACTORY.create(getValueHolder().getChild(1));
	}

	/**
	 * The rid attribute.
	 * 
	 * @return
	 */
	public KeyAgreeRecipientIdentifier getRid() {
		return KeyAgreeRecipientIdentifier.FACTORY.create(getValueHolder().getChild(0));
	}

	public void setEncryptedKey(EncryptedKey encryptedKey) {
		getValueHolder().setChild(1, encryptedKey);
	}

	public void setRid(KeyAgreeRecipientIdentifier keyAgreeRecipientIdentifier) {
		getValueHolder().setChild(0, keyAgreeRecipientIdentifier);
	}
}
