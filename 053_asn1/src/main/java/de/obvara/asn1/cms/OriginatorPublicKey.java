/*
 * Reads and writes a two-element sequence by position: child 0 holds the algorithm identifier and
 * child 1 holds the public key as a BIT STRING.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.model.ASN1Based;

import java.io.IOException;

import org.bouncycastle.asn1.DERBitString;

/**
 * The OriginatorPublicKey
 * 
 */
public class OriginatorPublicKey extends ASN1Based {
	static public class Factory extends ASN1Based.Factory<OriginatorPublicKey> {
		public Factory() {
		}
	}

	static final public Factory FACTORY = new Factory();

	public AlgorithmIdentifier getAlgorithm() {
		return AlgorithmIdentifier.FACTORY.create(getValueHolder().getChild(0));
	}

	public byte[] getPublicKey() throws IOException {
		// The key bytes are the BIT STRING's content, and setPublicKey wraps them with no other
		// encoding step.
		return getValueHolder().getChild(1).toDERBitString().getBytes();
	}

	public void setAlgorithm(AlgorithmIdentifier algo) {
		getValueHolder().setChild(0, algo);
	}

	public void setPublicKey(byte[] value) {
		getValueHolder().setChild(1, new DERBitString(value));
	}
}
