package de.obvara.security.smartcard.model;

import java.util.Set;

/**
 * The interface for certificates as they are directly read from the card when
 * needed and not cached in the model
 * 
 */
public interface ICardHolderCertificate extends ICardPublicKeyCertificate {

	/**
	 * Attribute certificates tied to this holder certificate.
	 */
	Set<ICardAttributeCertificate> getAttributeCertificates();

	Set<ICardPublicKeyCertificate> getCACertificates();

	/**
	 * The PIN and private key tied to this certificate.
	 */
	IPinInfo getPinInfo();

	IPrivateKeyInfo getPrivateKeyInfo();
}
