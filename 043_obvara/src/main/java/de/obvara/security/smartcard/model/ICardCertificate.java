package de.obvara.security.smartcard.model;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.smartcard.card.ICard;

/**
 * The interface for certificates as they are directly read from the card when
 * needed and not cached in the model
 * 
 */
public interface ICardCertificate extends IX509Certificate {

	/**
	 * The card the certificate was read from.
	 */
	public ICard getCard();

	/**
	 * The static description this certificate was read by.
	 */
	public ICardCertificateInfo getInfo();
}
