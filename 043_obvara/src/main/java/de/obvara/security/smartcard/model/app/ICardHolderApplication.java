package de.obvara.security.smartcard.model.app;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.IPinInfo;

import java.util.Collection;

public interface ICardHolderApplication extends ICardApplication {

	/**
	 * PIN that must be verified before the card holder certificate can be used.
	 */
	public IPinInfo getAuthenticationPinInfo();

	public ICardHolderCertificate getCardHolderCertificate();

	/**
	 * A hint that can be displayed to a user how often the certificate can be
	 * used (per authentication process).
	 * 
	 * @return The times a certificate can be used.
	 */
	public int getRestrictionCount();

	/**
	 * Results are cached per card and application type in CardApplicationTools, so they should not
	 * change while the card stays the same.
	 */
	public Collection<ICardHolderCertificate> getSupportedCardHolderCertificates();

	/**
	 * Set the certificate currently in use. This method should only be
	 * used to set something (like a service name on the display), not to rely
	 * on something to be known.
	 * 
	 * @param certificate
	 */
	public void setCardHolderCertificate(ICardHolderCertificate certificate);

}
