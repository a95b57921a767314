/*
 * Holds the hash algorithm identifier at child 0 and the hash bytes, wrapped in an octet string,
 * at child 1. The setters replace those positions and the getters unwrap them.
 */
package de.obvara.asn1.rfc3161;

import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.model.ASN1Based;

import org.bouncycastle.asn1.DEROctetString;

/**
 * This class models the 'MessageImprint' type defined in rfc3161.
 * 
 * <pre>
 *   MessageImprint ::= SEQUENCE {
 *        hashAlgorithm      AlgorithmIdentifier,
 *        hashedMessage      OCTET STRING }
 * </pre>
 */
public class MessageImprint extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<MessageImprint> {
	}

	static final public Factory FACTORY = new Factory();

	public AlgorithmIdentifier getHashAlgorithm() {
		return AlgorithmIdentifier.FACTORY.create(getValueHolder().getChild(0));
	}

	public byte[] getHashedMessage() {
		return getValueHolder().getChild(1).toDEROctetString().getOctets();
	}

	public void setHashAlgorithm(AlgorithmIdentifier algoId) {
		getValueHolder().setChild(0, algoId);
	}

	/**
	 * The bytes are wrapped as a DER octet string so that getHashedMessage can read them back
	 * through toDEROctetString.
	 */
	public void setHashedMessage(byte[] value) {
		getValueHolder().setChild(1, new DEROctetString(value));
	}

}
