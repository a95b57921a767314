/*
 * Describes one card product: it hands out the card, its info, operating system, module and
 * identity strings. Through its parent interfaces it also creates card applications and validates
 * card responses, so one object covers both lookups and checks for a card.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.module.common.CardModule;

/**
 * A binding to the platform features available for a card. 
 *
 */
public interface ICardProduct extends ICardApplicationFactory, IResponseValidator  {

    public boolean acceptCardHolderCertificate(CardHolderCertificate certificate);
    
	public ICard getCard();

	public ICardInfo getCardInfo();
	
	public ICardOperatingSystem getCardOperatingSystem();

	/**
	 * Unlike the plain getters, the three restriction queries need an open connection and report
	 * failure by throwing CardApplicationException.
	 */
	public int getGlobalRestriction(ICardConnection connection)
			throws CardApplicationException;

	public String getId();

	public String getIssuer();

	public CardModule getModule();

	public String getName();

	public int getQSigRestriction(ICardConnection connection)
			throws CardApplicationException;

	public int getRestriction(
			Class<? extends ICardApplication> applicationInterface,
			ICardConnection connection) throws CardApplicationException;

	public boolean hasRoot();

}
