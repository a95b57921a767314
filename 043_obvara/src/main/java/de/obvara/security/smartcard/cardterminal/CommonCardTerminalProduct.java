package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.environment.SmartcardEnvironment;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pcsc.nativec.PIN_MODIFY_STRUCTURE;
import de.obvara.security.smartcard.pcsc.nativec.PIN_VERIFY_STRUCTURE;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.nls.LocaleTools;
import de.obvara.tr3110.pace.IPaceApplication;

import java.util.Locale;

/**
 * Common base implementation of ICardTerminalProduct.
 * 
 */
public abstract class CommonCardTerminalProduct implements
		ICardTerminalProduct, IElementConfigurable {

	/**
	 * Message bundle for the PIN instructions shown to the user.
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private String id;

	/**
	 * This product does not accept any connection by default.
	 */
	@Override
	public boolean accept(ICardConnection channel) {
		// Subclasses must override this to be picked from the registry; otherwise they are only
		// used when chosen some other way.
		return false;
	}

	/**
	 * Apply card reader specific fixes.
	 * <p>
	 * This will only return a fixed version of the modifyStr.
	 * 
	 * @param pinCodec
	 *            The data definition for this card
	 * @param modifyStr
	 *            The data structure to be fixed up
	 * @param enterCurrentPIN
	 *            True if the current PIN should be entered first
	 * 
	 * @return A fixed version of modifyStr
	 */
	protected PIN_MODIFY_STRUCTURE applyCardReaderFixes(IPinCodec pinCodec,
			PIN_MODIFY_STRUCTURE modifyStr, boolean enterCurrentPIN) {
		return modifyStr;
	}

	/**
	 * Apply card reader specific fixes.
	 * <p>
	 * This will only return a fixed version of the verifyStr.
	 * 
	 * @param pinCodec
	 *            The data definition for this card
	 * @param verifyStr
	 *            The data structure to be fixed up
	 * 
	 * @return A fixed version of verifyStr
	 */
	protected PIN_VERIFY_STRUCTURE applyCardReaderFixes(IPinCodec pinCodec,
			PIN_VERIFY_STRUCTURE verifyStr) {
		return verifyStr;
	}

	public void configure(IElement element) throws ConfigurationException {
		// Keeps the current id when the element has no "id" entry.
		setId(ElementTools.getString(element, "id", getId()));
	}

	/**
	 * Checks run in a fixed order, and isAssignableFrom also matches super-interfaces, so a type
	 * that extends several of these interfaces gets the first match.
	 */
	@Override
	public <T extends ICardApplication> T createCardApplication(
			ICardConnection connection, Class<T> clazz)
			throws CardApplicationException {
		if (IPinEntryApplication.class.isAssignableFrom(clazz)) {
			return (T) createPinEntryApplication(connection);
		} else if (IFeatureListApplication.class.isAssignableFrom(clazz)) {
			return (T) createFeatureListApplication(connection);
		} else if (IPaceApplication.class.isAssignableFrom(clazz)) {
			return (T) createPaceApplication(connection);
		} else if (ICardTerminalStateApplication.class.isAssignableFrom(clazz)) {
			return (T) createStateApplication(connection);
		}
		// Unsupported application types fail with a CardApplicationException rather than returning
		// null.
		throw new CardApplicationException("unknown ICardApplication " + clazz);
	}

	/**
	 * Create a FeatureListApplication to retrieve or use the
	 * featureRequests/features
	 * 
	 * @return a feature list 'application' for the given card terminal
	 * @throws CardApplicationException
	 */
	protected IFeatureListApplication createFeatureListApplication(
			ICardConnection connection) throws CardApplicationException {
		FeatureListApplication app = new FeatureListApplication();
		app.setCardTerminalProduct(this);
		app.setCardConnection(connection);
		app.initialize();
		return app;
	}

	protected int createFormatString(IPinCodec pinCodec) {
		int result = 0;
		// Packs the format byte: unit at bit 7, position at bits 3 to 6, justification at bit 2,
		// format in bits 0 to 1. Example: unit 0, position 1, justification 0, format 1 gives
		// 0x09. Inputs are not masked, so values too wide for their field spill into the next one.
		result |= (pinCodec.getFormatUnit() << 7);
		result |= (pinCodec.getFormatPosition() << 3);
		result |= (pinCodec.getFormatJustification() << 2);
		result |= pinCodec.getFormatFormat();
		return result;
	}

	/**
	 * Create a pace application
	 * 
	 * @return a pace 'application' to use pace features for the given card
	 *         terminal
	 * @throws CardApplicationException
	 */
	protected IPaceApplication createPaceApplication(ICardConnection connection)
			throws CardApplicationException {
		EmbeddedPaceApplication app = new EmbeddedPaceApplication();
		app.setCardTerminalProduct(this);
		app.setCardConnection(connection);
		app.initialize();
		return app;
	}

	protected int createPinBlockString(IPinCodec pinCodec) {
		int result = 0;
		// Example: length size 4 and PIN size 8 give 0x48.
		result |= (pinCodec.getPinBlockPinLengthSize() << 4);
		result |= pinCodec.getPinBlockPinSize();
		return result;
	}

	/**
	 * Create a PinEntryApplication to enter a pin number on the terminal and
	 * transmit this pin to a card
	 * 
	 * @return a pin entry 'application' for the given card terminal
	 * @throws CardApplicationException
	 */
	protected IPinEntryApplication createPinEntryApplication(ICardConnection app)
			throws CardApplicationException {
		PinEntryApplication pea = new PinEntryApplication();
		pea.setCardTerminalProduct(this);
		// Both timeouts come from the global smartcard environment, not from the product or the
		// card.
		int timeout = SmartcardEnvironment.get().getSpeTimeout();
		int timeoutKey = SmartcardEnvironment.get()
				.getSpeTimeoutAfterFirstKeyPress();
		pea.setTimeout(timeout);
		pea.setTimeoutKeyPress(timeoutKey);
		pea.setLockDirect(isLockDirect());
		pea.setCardConnection(app);
		pea.initialize();
		return pea;
	}

	protected int createPinLengthFormat(IPinCodec pinCodec) {
		int result = 0;
		// Example: unit 1 and position 0 give 0x10.
		result |= (pinCodec.getPinLengthUnit() << 4);
		result |= pinCodec.getPinLengthPosition();
		return result;
	}

	/**
	 * Create the ioctl parameters for this card
	 * 
	 * @param apdu
	 *            The Apdu to be sent with the modify operation
	 * @param pinCodec
	 *            The pin definition for this card
	 * @param enterCurrentPIN
	 *            True if the current PIN should be read first
	 * 
	 * @return A PIN_MODIFY_STRUCTURE instance for this card and apdu
	 */
	public PIN_MODIFY_STRUCTURE createPINModifyStructure(RequestAPDU apdu,
			IPinCodec pinCodec, boolean enterCurrentPIN, int timeout,
			int timeoutKeyPress) {
		// The structure is sized from the APDU length, the same length that is copied in at the
		// end.
		PIN_MODIFY_STRUCTURE modifyStr = new PIN_MODIFY_STRUCTURE(
				apdu.getLength());
		modifyStr.setTimeOut(timeout);
		modifyStr.setTimeOut2(timeoutKeyPress);
		// ffS(1) Unit
		// reserved(3)
		// ffPosition(1)
		// justifyRight(1)
		// BLANK_FILL/TEN_KEY/SHIFT_LEFT(2)
		int formatString = createFormatString(pinCodec);
		modifyStr.setFormatString(formatString);

		// PIN block string: PIN length size (upper 4 bits) and PIN block size
		int pinBlockString = createPinBlockString(pinCodec);
		modifyStr.setPINBlockString(pinBlockString);

		// PIN length format: PIN length unit (upper 4 bits) and position
		int pinLengthFormat = createPinLengthFormat(pinCodec);
		modifyStr.setPINLengthFormat(pinLengthFormat);

		// PIN Data Buffers
		modifyStr.setInsertionOffsetOld(0);
		modifyStr.setInsertionOffsetNew(pinCodec
				.getInsertionOffsetNew(enterCurrentPIN));

		// PIN Buffer Fields
		// pinMinExtraDigit: min digits of the pin
		// pinMaxExtraDigit: max digits of the pin
		int maxCharacters = pinCodec.getMaxCharacters();
		// cap the maximum PIN length at 16 characters
		if (maxCharacters > 16) {
			maxCharacters = 16;
		}
		modifyStr.setPINMaxExtraDigit(pinCodec.getMinCharacters(),
				maxCharacters);

		// entry validation condition: validation key pressed
		modifyStr.setEntryValidationCondition(2);

		// Pin Modification Fields
		// confirmation, number of messages and message indices depend on
		// whether the current PIN is entered first
		if (enterCurrentPIN) {
			modifyStr.setConfirmPIN(3);
			modifyStr.setNumberMessage(3);
			modifyStr.setMsgIndex1(0);
			modifyStr.setMsgIndex2(1);
			modifyStr.setMsgIndex3(2);
		} else {
			modifyStr.setConfirmPIN(1);
			modifyStr.setNumberMessage(2);
			modifyStr.setMsgIndex1(1);
			modifyStr.setMsgIndex2(2);
			modifyStr.setMsgIndex3(0);
		}

		// The language follows the JVM default locale, not the card or the terminal.
		int langId = LocaleTools.getLcid(Locale.getDefault());
		modifyStr.setLangId(langId);
		modifyStr.setApdu(apdu.getBytes(), 0, apdu.getLength());

		// Subclasses get the fully built structure last, so a terminal-specific fix can override
		// any field set above.
		return applyCardReaderFixes(pinCodec, modifyStr, enterCurrentPIN);
	}

	/**
	 * Create the ioctl parameters for this card
	 * 
	 * @param apdu
	 *            The Apdu to be sent with the verify operation
	 * @param pinCodec
	 *            The pin definition for this card
	 * 
	 * @param timeout
	 *            pin timeout
	 * @param timeoutKeyPress
	 *            pin timeout on keypress
	 * 
	 * @return A PIN_VERIFY_STRUCTURE instance for this card and apdu
	 */
	public PIN_VERIFY_STRUCTURE createPINVerifyStructure(RequestAPDU apdu,
			IPinCodec pinCodec, int timeout, int timeoutKeyPress) {
		// Unlike the modify structure, this one is sized by the codec's APDU data size, and
		// exactly that many APDU bytes are copied in.
		PIN_VERIFY_STRUCTURE verifyStr = new PIN_VERIFY_STRUCTURE(
				pinCodec.getApduDataSize());
		verifyStr.setTimeOut(timeout);
		verifyStr.setTimeOut2(timeoutKeyPress);

		int formatString = createFormatString(pinCodec);
		verifyStr.setFormatString(formatString);

		int pinBlockString = createPinBlockString(pinCodec);
		verifyStr.setPINBlockString(pinBlockString);

		int pinLengthFormat = createPinLengthFormat(pinCodec);
		verifyStr.setPINLengthFormat(pinLengthFormat);

		// pinMinExtraDigit: min digits of the pin
		// pinMaxExtraDigit: max digits of the pin
		int maxCharacters = pinCodec.getMaxCharacters();
		// cap the maximum PIN length at 16 characters
		if (maxCharacters > 16) {
			maxCharacters = 16;
		}
		verifyStr.setPINMaxExtraDigit(pinCodec.getMinCharacters(),
				maxCharacters);

		// entry validation condition: validation key pressed
		verifyStr.setEntryValidationCondition(2);

		// number of messages
		verifyStr.setNumberMessage(1);

		int langId = LocaleTools.getLcid(Locale.getDefault());
		verifyStr.setLangId(langId);
		verifyStr.setMsgIndex(0);

		// Copies getApduDataSize() bytes from the APDU, so the APDU must hold at least that many.
		verifyStr.setApdu(apdu.getBytes(), 0, pinCodec.getApduDataSize());

		return applyCardReaderFixes(pinCodec, verifyStr);
	}

	/**
	 * Create a CardTerminalStateApplication to read the card terminal state
	 * 
	 * @return a card terminal state 'application' for the given card terminal
	 * 
	 * @throws CardApplicationException
	 */
	protected ICardTerminalStateApplication createStateApplication(
			ICardConnection channel) throws CardApplicationException {
		CardTerminalStateApplication ctc = new CardTerminalStateApplication();
		ctc.setCardTerminalProduct(this);
		ctc.setCardConnection(channel);
		ctc.initialize();
		return ctc;
	}

	@Override
	public String getId() {
		return id;
	}

	/**
	 * The messages shown while modifying a pin: enter current pin, enter new
	 * pin and repeat new pin.
	 * 
	 * @return The instruction messages for the pin modification
	 */
	public IMessage[] getModifyInstructions(ICardTerminal cardTerminal) {
		IMessage msgCurrent = Msg.getMessage(
				"CommonCardTerminalProduct.enterCurrentPin",
				new Object[] { cardTerminal.getName() });
		IMessage msgNew = Msg.getMessage(
				"CommonCardTerminalProduct.enterNewPin",
				new Object[] { cardTerminal.getName() });
		IMessage msgNewRepeat = Msg.getMessage(
				"CommonCardTerminalProduct.repeatNewPin",
				new Object[] { cardTerminal.getName() });
		return new IMessage[] { msgCurrent, msgNew, msgNewRepeat };
	}

	@Override
	public String getName() {
		return getId();
	}

	protected boolean isLockDirect() {
		return false;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean supportsPace(ICardConnection connection)
			throws CardApplicationException {
		try {
			FeatureList featureList = CardTerminalTools
					.getFeatureList(connection);
			// A feature list that failed to read is cached empty and is expected to report 0 here;
			// any exception also yields false, so PACE is simply treated as unsupported.
			return featureList.getExecutePace() != 0;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean supportsPinModify(IPinCodec pinCodec) {
		return true;
	}

	public boolean supportsPinVerify(IPinCodec pinCodec) {
		return true;
	}
}
