/*
 * Models KeyAgreeRecipientInfo, whose layout shifts with the optional ukm field. The version is at
 * 0, the originator is an explicit [0] at 1, and when present the ukm is an explicit [1] at 2,
 * followed by the key encryption algorithm and the recipient encrypted keys. Every accessor for
 * those last two fields first calls isUkmExistent, then uses positions 3 and 4 if ukm is found, or
 * 2 and 3 if not. The factory gives each new instance version 3.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.common.Version;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * <code>SEQUENCE</code>
 * 
 * <pre>
 * KeyAgreeRecipientInfo ::= SEQUENCE {
 *          version CMSVersion,  -- always set to 3
 *          originator [0] EXPLICIT OriginatorIdentifierOrKey,
 *          ukm [1] EXPLICIT UserKeyingMaterial OPTIONAL,
 *          keyEncryptionAlgorithm KeyEncryptionAlgorithmIdentifier,
 *          recipientEncryptedKeys RecipientEncryptedKeys }
 * </pre>
 * 
 * 
 */
public class KeyAgreeRecipientInfo extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<KeyAgreeRecipientInfo> {
		@Override
		protected KeyAgreeRecipientInfo basicCreateNew() throws ObjectCreationException {
			KeyAgreeRecipientInfo result = super.basicCreateNew();
			// Every instance made through createNew starts with version 3, as the type definition
			// requires.
			result.setVersion(Version.create(3));
			return result;
		}
	}

	public static final KeyAgreeRecipientInfo.Factory FACTORY = new KeyAgreeRecipientInfo.Factory();

	/**
	 * @return The key encryption algorithm id
	 */
	public KeyEncryptionAlgorithmIdentifier getKeyEncryptionAlgorithm() {
		ASN1ValueHolder value;
		// With a ukm the children are version, originator, ukm, algorithm and keys, so the
		// algorithm is at 3; without one it moves down to 2.
		if (isUkmExistent()) {
			value = getValueHolder().getChild(3);
		} else {
			value = getValueHolder().getChild(2);
		}
		return KeyEncryptionAlgorithmIdentifier.FACTORY.create(value);
	}

	/**
	 * @return The originator
	 */
	public OriginatorIdentifierOrKey getOriginator() {
		// Expects an explicit [0] tag at position 1 and builds the originator from its child.
		return OriginatorIdentifierOrKey.FACTORY.create(getValueHolder()
				.getNextTaggedGetChild(1, 0, true));
	}

	/**
	 * @return The encrypted keys
	 */
	public RecipientEncryptedKeys getRecipientEncryptedKeys() {
		ASN1ValueHolder value;
		if (isUkmExistent()) {
			value = getValueHolder().getChild(4);
		} else {
			value = getValueHolder().getChild(3);
		}
		return RecipientEncryptedKeys.FACTORY.create(value);
	}

	public ASN1ValueHolder getUkm() {
		// Returns the tagged [1] holder itself rather than its contents, and isUkmExistent treats
		// a null result as absent.
		return getValueHolder().getNextTagged(2, 1);
	}

	/**
	 * @return The version
	 */
	public Version getVersion() {
		return Version.FACTORY.create(getValueHolder().getChild(0));
	}

	protected boolean isUkmExistent() {
		return getUkm() != null;
	}

	public void setKeyEncryptionAlgorithm(
			KeyEncryptionAlgorithmIdentifier keyEncryptionAlgorithm) {
		if (isUkmExistent()) {
			getValueHolder().setChild(3, keyEncryptionAlgorithm);
		} else {
			getValueHolder().setChild(2, keyEncryptionAlgorithm);
		}
	}

	public void setOriginator(OriginatorIdentifierOrKey originator) {
		ASN1TaggedHolder tagged = new ASN1TaggedHolder(true, 0, originator);
		getValueHolder().setChild(1, tagged);
	}

	public void setRecipientEncryptedKeys(
			RecipientEncryptedKeys recipientEncryptedKeys) {
		if (isUkmExistent()) {
			getValueHolder().setChild(4, recipientEncryptedKeys);
		} else {
			getValueHolder().setChild(3, recipientEncryptedKeys);
		}
	}

	public void setUkm(ASN1ValueHolder ukm) {
		ASN1TaggedHolder tagged = new ASN1TaggedHolder(true, 1, ukm);
		if (isUkmExistent()) {
			getValueHolder().setChild(2, tagged);
		} else {
			// Inserting instead of overwriting moves the algorithm and keys from 2 and 3 up to 3
			// and 4, where the ukm-aware accessors will then look for them. setChild here would
			// overwrite the algorithm.
			getValueHolder().insertChild(2, tagged);
		}
	}

	public void setVersion(Version version) {
		getValueHolder().setChild(0, version);
	}

}
