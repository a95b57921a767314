/*
 * Renewal state of a timestamp that adds the key bit size and the signature algorithm.
 */
package de.obvara.security.method.ers.validation;

public interface IVSTimestampRenewal extends IVSRenewal {

	int getKeyBitSize();

	String getSignatureAlgorithm();
}
