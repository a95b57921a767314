/*
 * Wraps a signed attribute certificate as a three-child sequence: the info at 0, the signature
 * algorithm at 1 and the signature bit string at 2. Getters decode their child from the value
 * holder on every call, and setters write into the same holder, so a read after a set sees the new
 * child.
 */
package de.obvara.asn1.x509.attr;

import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.x509.CommonCertificate;

import org.bouncycastle.asn1.DERBitString;

/**
 * AttributeCertificate ::= SEQUENCE { acinfo AttributeCertificateInfo,
 * signatureAlgorithm AlgorithmIdentifier, signatureValue BIT STRING }
 */
public class AttributeCertificate extends CommonCertificate {

	static public class Factory extends CommonCertificate.Factory<AttributeCertificate> {
	};

	static public final AttributeCertificate.Factory FACTORY = new AttributeCertificate.Factory();

	public AttributeCertificateInfo getAttributeCertificateInfo() {
		return AttributeCertificateInfo.FACTORY.create(getValueHolder().getChild(0));
	}

	public AlgorithmIdentifier getSignatureAlgorithm() {
		return AlgorithmIdentifier.FACTORY.create(getValueHolder().getChild(1));
	}

	public byte[] getSignatureValue() {
		// Child 2 is converted to a BIT STRING, and only its content bytes are handed out.
		return getValueHolder().getChild(2).toDERBitString().getBytes();
	}

	@Override
	public boolean isAttributeCertificate() {
		return true;
	}

	public void setAttributeCertificateInfo(AttributeCertificateInfo attrCertInfo) {
		getValueHolder().setChild(0, attrCertInfo);
	}

	public void setSignatureAlgorithm(AlgorithmIdentifier algId) {
		getValueHolder().setChild(1, algId);
	}

	public void setSignatureValue(byte[] value) {
		getValueHolder().setChild(2, new DERBitString(value));
	}
}
