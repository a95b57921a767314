/*
 * Card operating system that checks each response twice: first against a class-wide handler, then
 * against the inherited checks. It also supplies the npa CommandSet. The static block maps status
 * 69 82 to CardStatusCodeException with the keysTerminated message. It does this for three first
 * values, "2A", "20" and "00", so the same message applies to each.
 */
package de.obvara.security.smartcard.os.npa;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;
import de.obvara.security.smartcard.model.CardResponseHandler;
import de.obvara.security.smartcard.model.CommonCardOperatingSystem;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardStatusCodeException;
import de.obvara.tools.message.IMessageBundle;

public class NPaCardOperatingSystem extends CommonCardOperatingSystem {
	/**
	 * Messages come from the package-wide bundle held by PACKAGE.
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Static, so one handler is filled once at class initialization and shared by every instance.
	 */
	private static CardResponseHandler cardResponseHandler = new CardResponseHandler();

	static {
		cardResponseHandler
				.addResponseMap(
						"2A",
						"69",
						"82",
						CardStatusCodeException.class,
						Msg
								.getString("NPaCardOperatingSystem.keysTerminated")); //$NON-NLS-1$
		cardResponseHandler
				.addResponseMap(
						"20",
						"69",
						"82",
						CardStatusCodeException.class,
						Msg
								.getString("NPaCardOperatingSystem.keysTerminated")); //$NON-NLS-1$
		cardResponseHandler
				.addResponseMap(
						"00",
						"69",
						"82",
						CardStatusCodeException.class,
						Msg
								.getString("NPaCardOperatingSystem.keysTerminated")); //$NON-NLS-1$
	}

	public NPaCardOperatingSystem() {
		super();
	}

	@Override
	public void checkResponse(RequestAPDU req, ResponseAPDU resp)
			throws CardApplicationException {
		// The local mappings are consulted before the inherited checks, so their messages take
		// precedence for the statuses they cover.
		cardResponseHandler.checkResponse(req, resp);
		super.checkResponse(req, resp);
	}

	@Override
	protected ISOCommandSet createCommandSet() {
		return new CommandSet();
	}

	@Override
	public String getName() {
		return "NPa OS"; //$NON-NLS-1$
	}
}
