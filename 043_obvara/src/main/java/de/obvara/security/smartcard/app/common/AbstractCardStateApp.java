package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.common.ICCSN;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

/**
 * A common base class for card state applications.
 * 
 */
public abstract class AbstractCardStateApp extends CardApplicationAdapter implements ICardStateApplication {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	public IPinInfo getAuthenticationPinInfo() {
		// no pin information available
		return null;
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return ICardStateApplication.class;
	}

	/**
	 * The version of the firmware used on the card. The information is not available and
	 * the value "1.0" is returned.
	 * 
	 * @return The version of the firmware used
	 */
	@Override
	public String getFirmwareVersion() {
		// Fixed value, whatever the card reports.
		return "1.0";
	}

	/**
	 * The version of the hardware used on the card. As this information is not available
	 * the value "1.0" is returned.
	 * 
	 * @return The hardware version
	 */
	@Override
	public String getHardwareVersion() {
		return "1.0";
	}

	@Override
	public ICCSN getICCSN() throws CardApplicationException {
		// no ICCSN available
		return null;
	}

	/**
	 * The issuer of the card, as defined by the card product.
	 * 
	 * @return The issuer of the card
	 */
	@Override
	public String getIssuer() throws CardApplicationException {
		return getCardProduct().getIssuer();
	}

	@Override
	public String getLabel() throws CardApplicationException {
		return getName();
	}

	@Override
	protected IMessageBundle getMessageBundle() {
		return Msg;
	}

	@Override
	protected String getMsgPromptCodePrefix() {
		return "CardStateApp";
	}

	/**
	 * The CP name.
	 * 
	 * @return The CP name
	 */
	@Override
	public String getName() throws CardApplicationException {
		return getCardProduct().getName();
	}

	/**
	 * Will return true, if the given printedNumber matches the serial number of the card.
	 * 
	 */
	@Override
	public boolean matchSerialNumber(String printedNumber) throws CardApplicationException {
		// A null or empty input never matches, even if the card serial number is empty.
		if (StringTools.isEmpty(printedNumber)) {
			return false;
		}
		// Exact, case sensitive comparison; a printed number with spaces or other formatting will
		// not match.
		return getSerialNumber().equals(printedNumber);
	}
}
