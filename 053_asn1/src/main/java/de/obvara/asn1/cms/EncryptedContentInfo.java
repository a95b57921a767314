/*
 * Models EncryptedContentInfo over a sequence holder. The content type is child 0, the encryption
 * algorithm is child 1, and the optional encrypted content is an implicitly tagged [0] element at
 * position 2. getEncryptedContent returns null when that tagged element is absent.
 * setEncryptedContent wraps its value in a new implicit [0] tag before storing it.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.io.IOException;

/**
 * <code>SEQUENCE</code>
 * 
 * EncryptedContentInfo ::= SEQUENCE { contentType ContentType,
 * contentEncryptionAlgorithmIdentifier ContentEncryptionAlgorithmIdentifier,
 * encryptedContent [0] IMPLICIT EncryptedContent OPTIONAL }
 * 
 * 
 */
public class EncryptedContentInfo extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<EncryptedContentInfo> {
	}

	public static final EncryptedContentInfo.Factory FACTORY = new Factory();

	/**
	 * @return A deep copy of the receiver
	 */
	public EncryptedContentInfo copy() throws IOException {
		return FACTORY.create(basicCopy());
	}

	public ContentEncryptionAlgorithmIdentifier getContentEncryptionAlgorithmIdentifier() {
		return ContentEncryptionAlgorithmIdentifier.FACTORY.create(getValueHolder().getChild(1));
	}

	public ContentType getContentType() {
		return ContentType.FACTORY.create(getValueHolder().getChild(0));
	}

	public EncryptedContent getEncryptedContent() {
		// Looks for tag 0 at position 2, read as implicit, and takes its child.
		ASN1ValueHolder obj = getValueHolder().getNextTaggedGetChild(2, 0,
				false);
		if (obj == null) {
			return null;
		}
		// unwrap a sequence holding a single element
		if (obj.isSequence() && obj.size() == 1) {
			obj = obj.getChild(0);
		}
		// A sequence with more than one element reaches the factory unchanged, and the
		// EncryptedContent factory then joins its octet strings into one value.
		return EncryptedContent.FACTORY.create(obj);
	}

	public void setContentEncryptionAlgorithmIdentifier(
			ContentEncryptionAlgorithmIdentifier contentEncAlgId) {
		getValueHolder().setChild(1, contentEncAlgId);
	}

	public void setContentType(ContentType contentType) {
		getValueHolder().setChild(0, contentType);
	}

	public void setEncryptedContent(EncryptedContent encryptedContent) {
		// false makes the [0] tag implicit, as the IMPLICIT in the type definition requires.
		ASN1TaggedHolder tagged = new ASN1TaggedHolder(false, 0, encryptedContent);
		getValueHolder().setChild(2, tagged);
	}
}
