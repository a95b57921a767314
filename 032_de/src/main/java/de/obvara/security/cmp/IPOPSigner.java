package de.obvara.security.cmp;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * An interface for signing certificate requests.
 */
public interface IPOPSigner extends IPOPCreator {

	/**
	 * Algorithm the proof signature claims; it must match what sign produces.
	 */
	public AlgorithmIdentifier getAlgorithmOid();

	public byte[] sign(byte[] certReqBytes) throws CMPException;

}
