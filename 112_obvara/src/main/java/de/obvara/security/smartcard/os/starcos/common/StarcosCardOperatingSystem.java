/*
 * Abstract base for STARCOS operating systems. It adds a static response handler with one wildcard
 * entry, "*", "64", "*", that maps to CardStatusCodeException with the message "execution error".
 * This handler is consulted before the inherited checks. The Starcos 3.2 subclass supplies its own
 * command set and name.
 */
package de.obvara.security.smartcard.os.starcos.common;

import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.CardResponseHandler;
import de.obvara.security.smartcard.model.CommonCardOperatingSystem;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardStatusCodeException;

/**
 * A base class for STARCOS cards. Use subclasses of this for specific products.
 * 
 */
public abstract class StarcosCardOperatingSystem extends
		CommonCardOperatingSystem {

	/**
	 * Absolute path from the master file, unlike the relative EF_PWDD in Starcos32Tools.
	 */
	public static final CardFilePath EF_PWDD = new CardFilePath(":3F00:0015");

	private static CardResponseHandler cardResponseHandler = new CardResponseHandler();
	static {
		cardResponseHandler
				.addResponseMap("*", "64", "*", CardStatusCodeException.class, "execution error"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public StarcosCardOperatingSystem() {
		super();
	}

	@Override
	public void checkResponse(RequestAPDU req, ResponseAPDU resp)
			throws CardApplicationException {
		// Runs before super.checkResponse, so the wildcard mapping applies first.
		cardResponseHandler.checkResponse(req, resp);
		super.checkResponse(req, resp);
	}

}
