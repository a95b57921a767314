/*
 * Models the outer signed CRL as three children of its value holder: 0 the to-be-signed list, 1
 * the signature algorithm, 2 the signature. Getters wrap a child through a factory or, for the
 * signature, unpack its bit string. Setters write to the same positions.
 */
package de.obvara.asn1.x509.crl;

import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.model.ASN1Based;

import org.bouncycastle.asn1.DERBitString;

public class CertificateList extends ASN1Based {
	public static class Factory extends ASN1Based.Factory<CertificateList> {
	}

	static public final Factory FACTORY = new Factory();

	public AlgorithmIdentifier getSignatureAlgorithm() {
		return AlgorithmIdentifier.FACTORY.create(getValueHolder().getChild(1));
	}

	public byte[] getSignatureValue() {
		// Child 2 is read back as a DER bit string and its bytes are returned.
		return getValueHolder().getChild(2).toDERBitString().getBytes();
	}

	public TBSCertList getTBSCertList() {
		return TBSCertList.FACTORY.create(getValueHolder().getChild(0));
	}

	public void setSignatureAlgorithm(AlgorithmIdentifier signatureAlgo) {
		getValueHolder().setChild(1, signatureAlgo);
	}

	public void setSignatureValue(byte[] signatureValue) {
		// Raw bytes are wrapped in a DERBitString so that child 2 has the bit-string form
		// getSignatureValue reads.
		getValueHolder().setChild(2, new DERBitString(signatureValue));
	}

	public void setTBSCertList(TBSCertList tbsCertList) {
		getValueHolder().setChild(0, tbsCertList);
	}
}
