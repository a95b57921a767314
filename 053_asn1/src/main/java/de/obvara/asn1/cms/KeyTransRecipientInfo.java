/*
 * Models KeyTransRecipientInfo with fixed child positions: version 0, recipient identifier 1, key
 * encryption algorithm 2 and encrypted key 3. Setting the recipient identifier also rewrites the
 * version, which overwrites any version set earlier. setVersion takes effect only if it is called
 * after setRecipientIdentifier.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.common.Version;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

/**
 * <code>SEQUENCE<code>
 * 
 *  KeyTransRecipientInfo ::= SEQUENCE {
 *      version CMSVersion,  -- always set to 0 or 2
 *      rid RecipientIdentifier,
 *      keyEncryptionAlgorithm KeyEncryptionAlgorithmIdentifier,
 *      encryptedKey EncryptedKey }
 *  </pre>
 * 
 */
public class KeyTransRecipientInfo extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<KeyTransRecipientInfo> {
	}

	public static final KeyTransRecipientInfo.Factory FACTORY = new Factory();

	public EncryptedKey getEncryptedKey() {
		return EncryptedKey.FACTORY.create(getValueHolder().getChild(3));
	}

	public KeyEncryptionAlgorithmIdentifier getKeyEncryptionAlgorithmIdentifier() {
		return KeyEncryptionAlgorithmIdentifier.FACTORY.create(
				getValueHolder().getChild(2));
	}

	public RecipientIdentifier getRecipientIdentifier() {
		final ASN1ValueHolder obj = getValueHolder().getChild(1);
		return RecipientIdentifier.FACTORY.create(obj);
	}

	public Version getVersion() {
		return Version.FACTORY.create(getValueHolder().getChild(0));
	}

	public void setEncryptedKey(EncryptedKey encryptedKey) {
		getValueHolder().setChild(3, encryptedKey);
	}

	public void setKeyEncryptionAlgorithmIdentifier(
			KeyEncryptionAlgorithmIdentifier keyEncAlgId) {
		getValueHolder().setChild(2, keyEncAlgId);
	}

	public void setRecipientIdentifier(RecipientIdentifier recipientIdentifier) {
		getValueHolder().setChild(1, recipientIdentifier);
		// The version is 0 for an issuer-and-serial-number identifier and 2 for any other choice,
		// which keeps to the rule of 0 or 2 in the type definition.
		if (recipientIdentifier.isIssuerAndSerialNumber()) {
			setVersion(Version.create(0));
		} else {
			setVersion(Version.create(2));
		}
	}

	public void setVersion(Version version) {
		getValueHolder().setChild(0, version);
	}

}
