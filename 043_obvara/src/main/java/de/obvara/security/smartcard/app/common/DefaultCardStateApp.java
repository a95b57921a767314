/*
 * Card state application that answers label, name and serial number with fixed placeholder
 * strings, whatever card is connected; everything else is inherited from AbstractCardStateApp.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.app.CardApplicationException;

public class DefaultCardStateApp extends AbstractCardStateApp {

	public DefaultCardStateApp() {
		super();
	}

	@Override
	public String getLabel() throws CardApplicationException {
		return "Unknown Card";
	}

	@Override
	public String getName() throws CardApplicationException {
		return "Unknown Name";
	}

	@Override
	public String getSerialNumber() throws CardApplicationException {
		return "Unknown Serial";
	}

}
