package de.obvara.security.smartcard.model;

import de.obvara.security.certificate.IX509PublicKeyCertificate;

/**
 * An certificate as part of a {@link ICardPublicKeyInfo}
 * 
 */
public interface ICardPublicKeyCertificate extends ICardCertificate,
		IX509PublicKeyCertificate {
	// empty
}
