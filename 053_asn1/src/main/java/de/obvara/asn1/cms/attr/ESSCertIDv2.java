/*
 * Adds an optional leading hash algorithm to the certificate-ID accessors; when it is absent,
 * SHA-256 is assumed. containsHashAlgorithm treats a sequence at child 0 as the algorithm
 * identifier, and the inherited index methods use that to shift the cert hash and issuer serial by
 * one.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.model.ASN1ValueHolder;

/**
 * <code>
 * ESSCertIDv2 ::=  SEQUENCE {
 *      hashAlgorithm           AlgorithmIdentifier
 *              DEFAULT {algorithm id-sha256},
 *      certHash                 Hash,
 *      issuerSerial             IssuerSerial OPTIONAL
 * }
 * 
 * Hash ::= OCTET STRING
 * 
 * IssuerSerial ::= SEQUENCE {
 *     issuer                   GeneralNames,
 *     serialNumber             CertificateSerialNumber
 * }
 * </code>
 */
public class ESSCertIDv2 extends ESSCertID {
	static public class Factory extends ESSCertID.Factory<ESSCertIDv2> {
	}

	public final static Factory FACTORY = new Factory();

	public static final String OID_SHA256 = "2.16.840.1.101.3.4.2.1";

	@Override
	protected boolean containsHashAlgorithm() {
		ASN1ValueHolder o = getValueHolder().getChild(0);
		return (o != null && o.isSequence());
	}

	@Override
	protected String defaultHashAlgorithmOID() {
		return OID_SHA256;
	}

	public void setHashAlgorithmOID(String oid) {
		AlgorithmIdentifier algId = AlgorithmIdentifier.create(oid);
		// If an algorithm is already present, it is replaced in place. Otherwise the new one is
		// inserted at 0, which moves the hash and serial one slot later.
		if (containsHashAlgorithm()) {
			getValueHolder().setChild(indexHashAlgorithm(), algId);
		} else {
			getValueHolder().insertChild(indexHashAlgorithm(), algId);
		}
	}
}
