package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.ICardConnection;

/**
 * The fallback card terminal product used when no specific product accepts a terminal.
 */
public class StandardCardTerminalProduct extends CommonCardTerminalProduct {

	/**
	 * The id "standard" names this fallback product; getVendor reports "unknown" because no vendor
	 * is detected.
	 */
	public StandardCardTerminalProduct() {
		setId("standard"); //$NON-NLS-1$
	}

	/**
	 * As the fallback it accepts every terminal.
	 */
	@Override
	public boolean accept(ICardConnection channel) {
		// Because this accepts any terminal, it must be tried only after every specific product.
		return true;
	}

	@Override
	public String getVendor() {
		return "unknown"; //$NON-NLS-1$
	}
}
