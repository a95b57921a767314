package de.obvara.asn1.cms.attr;

import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DEROctetString;

/**
 * <code>
 * OtherHashAlgAndValue ::=  SEQUENCE {
 *   hashAlgorithm            AlgorithmIdentifier,
 *   hashValue                OCTET STRING 
 * }
 * </code>
 */
public class OtherHashAlgAndValue extends ASN1Based {
	static public class Factory
			extends
				ASN1Based.Factory<OtherHashAlgAndValue> {
	}

	public final static Factory FACTORY = new Factory();


	/**
	 * 
	 * @return AlgorithmIdentifier
	 */
	public AlgorithmIdentifier getHashAlgorithm() {
		ASN1ValueHolder o = getValueHolder().getChild(0);
		return AlgorithmIdentifier.FACTORY.create(o);
	}

	/**
	 * Check if this object has a zero hash.
	 * 
	 * @return true if the hashValue is 'zero'
	 */
	public boolean isZeroHash() {
		byte[] hashValue = getHashValue();
		// An empty hash value also counts as zero.
		for (int i = 0; i < hashValue.length; i++) {
			if ((hashValue[i] & 0xFF) != 0) {
				return false;
			}
		}
		return true;
	}

	public byte[] getHashValue() {
		ASN1OctetString hash = getValueHolder().getChild(1).toDEROctetString();
		return hash.getOctets();
	}

	public void setHashAlgorithm(AlgorithmIdentifier algorithm) {
		getValueHolder().setChild(0, algorithm);
	}

	public void setHashValue(byte[] hashValue) {
		getValueHolder().setChild(1, new DEROctetString(hashValue));
	}

	/**
	 * Define a zero hash value.
	 */
	public void setHashValueZero() {
		// The zero hash is one zero byte, which isZeroHash recognises.
		setHashValue(new byte[] { 0 });
	}
}
