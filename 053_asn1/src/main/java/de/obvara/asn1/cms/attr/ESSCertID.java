package de.obvara.asn1.cms.attr;

import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.asn1.x509.attr.IssuerSerial;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;

/**
 * <code>
 * ESSCertID ::=  SEQUENCE {
 *   certHash                 Hash,
 *   issuerSerial             IssuerSerial OPTIONAL
 *   }
 * 
 * Hash ::= OCTET STRING -- SHA1 hash of entire certificate
 *   IssuerSerial ::= SEQUENCE {
 *   issuer                   GeneralNames,
 *   serialNumber             CertificateSerialNumber
 * }
 * </code>
 */
public class ESSCertID extends ASN1Based {
	static public class Factory<T extends ESSCertID>
			extends
				ASN1Based.Factory<T> {
	}

	public final static Factory<ESSCertID> FACTORY = new Factory<ESSCertID>();

	public static final String OID_SHA1 = "1.3.14.3.2.26";

	protected boolean containsHashAlgorithm() {
		// A sequence in first position can only be an AlgorithmIdentifier, since the hash is an
		// octet string.
		ASN1ValueHolder o = getValueHolder().getChild(0);
		if (o == null) {
			return false;
		}
		return o.isSequence();
	}

	protected String defaultHashAlgorithmOID() {
		return OID_SHA1;
	}

	public byte[] getCertHash() {
		// Takes the first octet string from position 0 on, so it finds the hash with or without a
		// leading algorithm identifier.
		ASN1OctetString hash = getValueHolder().getNextTyped(0,
				DEROctetString.class).toDEROctetString();
		return hash.getOctets();
	}

	public String getHashAlgorithmOID() {
		ASN1ValueHolder o = getValueHolder().getChild(0);
		// Without a leading sequence the hash algorithm is implied, SHA-1 here and SHA-256 in the
		// V2 subclass.
		if (!o.isSequence()) {
			return defaultHashAlgorithmOID();
		}
		return AlgorithmIdentifier.FACTORY.create(o).getAlgorithm();
	}

	public IssuerSerial getIssuerSerial() {
		// Searches for the first sequence from position 1; with an algorithm identifier at 0 this
		// skips it and finds the issuer serial.
		return IssuerSerial.FACTORY.create(getValueHolder().getNextTyped(1,
				ASN1Sequence.class));
	}

	// the cert hash follows the hash algorithm, if one is present
	protected int indexCertHash() {
		if (containsHashAlgorithm()) {
			return 1;
		}
		return 0;
	}

	// the hash algorithm, if present, is the first element
	protected int indexHashAlgorithm() {
		return 0;
	}

	protected int indexIssuerSerial() {
		// Shifts by one when a hash algorithm leads: e.g. 2 with an algorithm identifier, else 1.
		if (containsHashAlgorithm()) {
			return 2;
		}
		return 1;
	}

	public void setCertHash(byte[] hash) {
		getValueHolder().setChild(indexCertHash(), new DEROctetString(hash));
	}

	public void setIssuerSerial(IssuerSerial issuerSerial) {
		getValueHolder().setChild(indexIssuerSerial(), issuerSerial);
	}
}
