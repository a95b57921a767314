/*
 * Sets a PIN on the card for the first time, replacing a transport PIN. initializeCredential opens
 * a transaction and then takes one of three paths. A new PIN supplied through setNewPin is written
 * directly; otherwise the reader's secure PIN entry (SPE) is used if it is supported. Failing
 * both, the user is asked through the GUI unless SPE is enforced. A static transport value held by
 * the pin info takes precedence over one the user enters, and entering a transport PIN is required
 * only when no static value exists. The message builders produce the GUI or SPE wording of each
 * prompt.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.CommonPinCodec;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardAuthenticationFailedException;
import de.obvara.security.smartcard.model.app.SpeRequiredException;
import de.obvara.security.smartcard.model.cmd.ICmdChangeReferenceData;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.lang.LangTools;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

import java.util.ArrayList;
import java.util.List;

abstract public class AbstractInitializeCredentialApp
		extends
			AbstractCredentialApp
		implements
			IInitializeCredentialApplication {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Set through setTransportPin before initializeCredential; used only on the literal path.
	 */
	private Secret transportPin;

	private Secret newPin;

	/**
	 * Only stored and returned here; no initialization path in this class reads it.
	 */
	private Secret[] newPins;

	public AbstractInitializeCredentialApp() {
		super();
	}

	protected void basicInitializeCredentialGui() throws CardApplicationException {
		// Stays null when a static transport PIN exists; basicInitializeCredentialLiteral then
		// substitutes the static value.
		Secret tmpTransportPin = null;
		if (isTransportPinEntryRequired()) {
			// enter transport pin
			IMessage title = getMsgTitleTransport(false);
			IMessage prompt = getMsgPromptTransport(false);
			tmpTransportPin = queryPin(title, prompt);
		}
		// enter new pin
		IMessage title = getMsgTitleNew(false);
		IMessage prompt = getMsgPromptNew(false);
		Secret tmpNewPin = queryPin(title, prompt);
		title = getMsgTitleRepeat(false);
		prompt = getMsgPromptRepeat(false);
		Secret repeatPin = queryPin(title, prompt);
		// A mismatch throws before any card command is sent, so the card is left unchanged.
		if (!LangTools.equals(tmpNewPin, repeatPin)) {
			throw new CardAuthenticationFailedException(getMessage(
					"AbstractInitializeCredentialApp.error.PinMismatch")
					.getString());
		}
		basicInitializeCredentialLiteral(tmpTransportPin, tmpNewPin);
	}

	protected void basicInitializeCredentialLiteral(Secret pTransportPin,
			Secret pNewPin) throws CardApplicationException {
		// The PIN's directory is selected before the change command is sent.
		getFileSystem().selectDf(getPinInfo().getDirectory(), false);
		// With the methods as defined in this class, isEnterCurrentPin is true exactly when there
		// is no static transport PIN, so this branch is always taken. The else branch is reached
		// only when a subclass overrides these methods so that isEnterCurrentPin is false and no
		// static value exists.
		if (isEnterCurrentPin() || getTransportPinStatic() != null) {
			// prefer the static transport pin if one is available
			if (getTransportPinStatic() != null) {
				pTransportPin = Secret.hide(getTransportPinStatic());
			}
			// The transport codec encodes the current value, with its minimum length taken from
			// the transport length.
			cmdChangeCredential(getPinInfo(), getTransportPinCodec(),
					pTransportPin, pNewPin);
		} else {
			// This overload changes the PIN without supplying a current value.
			cmdChangeCredential(getPinInfo(), pNewPin);
		}
	}

	protected void basicInitializeCredentialSpe() throws CardApplicationException {
		CommonPinCodec transportPinCodec = getTransportPinCodec();
		RequestAPDU template;
		ICmdChangeReferenceData cmdModify = getCommand(ICmdChangeReferenceData.class);
		// Two codec templates make room in the command for the current value and the new PIN; the
		// else branch carries only the new PIN.
		if (isEnterCurrentPin() || getTransportPinStatic() != null) {
			// enter transport pin
			template = cmdModify.create(getPinInfo().getReference(),
					transportPinCodec.getTemplate(), transportPinCodec
							.getTemplate());
		} else {
			template = cmdModify.create(getPinInfo().getReference(),
					transportPinCodec.getTemplate());
		}
		// When the reader handles a modify request indirectly, getMsgPrompts gives it one prompt
		// per step (optional transport PIN, new PIN, repeat). Otherwise it gives a single combined
		// prompt.
		boolean indirect = getPinEntryApplication().supportsPinModifyIndirect(
				transportPinCodec);
		IMessage[] messages = getMsgPrompts(indirect);
		// The directory is selected after the template and messages are built, right before the
		// request goes to the reader.
		getFileSystem().selectDf(getPinInfo().getDirectory(), false);
		ResponseAPDU response = getPinEntryApplication()
				.sendModifyRequest(template, transportPinCodec,
						isEnterCurrentPin(), messages);
		// The card product judges the response against the template that produced it.
		getCardProduct().checkResponse(template, response);
	}

	/**
	 * Remove all {@link IPinInfo}s from pinInfos that are fixed or not
	 * initializable.
	 * 
	 */
	@Override
	protected IPinInfo[] filterPinInfos(IPinInfo[] pinInfos)
			throws CardApplicationException {
		List<IPinInfo> result = new ArrayList<IPinInfo>();
		// A separate pin-state application is opened on the same connection, only to read each
		// PIN's state.
		IPinStateApplication pinStateApp = getCardProduct().createCardApplication(getCardConnection(), IPinStateApplication.class);
		for (IPinInfo pinInfo : pinInfos) {
			PinState pinState = pinStateApp.getPinState(pinInfo);
			// For example, of three PINs where one is fixed and one is not initializable, only the
			// third is kept.
			if (!pinInfo.isFixed() && pinState.isInitializable()) {
				result.add(pinInfo);
			}
		}
		return result.toArray(new IPinInfo[result.size()]);
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IInitializeCredentialApplication.class;
	}

	@Override
	protected IMessageBundle getMessageBundle() {
		return Msg;
	}

	@Override
	protected String getMsgPromptCodePrefix() {
		return "InitializeCredentialApp";
	}

	protected IMessage getMsgPromptDirect() throws CardApplicationException {
		String terminalLabel = getCard().getCardTerminal().getName();
		String pinLabel = getPinInfo().getLabel();
		IPinCodec codec = getPinInfo().getPinCodec();
		String minLength = String.valueOf(codec.getMinCharacters());
		String maxLength = String.valueOf(codec.getMaxCharacters());
		String transportLabel = getPinInfo().getTransportLabel();
		String transportLength = String.valueOf(getPinInfo()
				.getTransportLength());
		IMessage plainMsg;
		// When the transport PIN must be entered, the combined prompt also names the transport
		// label and length. Otherwise only the new PIN's length bounds are shown.
		if (isTransportPinEntryRequired()) {
			plainMsg = getMessage(
					"AbstractInitializeCredentialApp.pinDirectEnterTransport.promptSPE",
					terminalLabel, pinLabel, minLength, maxLength,
					transportLabel, transportLength);
		} else {
			plainMsg = getMessage(
					"AbstractInitializeCredentialApp.pinDirectStaticTransport.promptSPE",
					terminalLabel, pinLabel, minLength, maxLength);
		}
		String code = getMsgPromptCodeAuthentication();
		// The message is wrapped with the authentication prompt code, and this application and its
		// pin info are passed as context objects.
		return MessageTools.createMessage(code, plainMsg, new Object[]{this,
				getPinInfo()});
	}

	protected IMessage getMsgPromptNew(boolean securePinEntry) {
		String terminalLabel = getCard().getCardTerminal().getName();
		String pinLabel = getPinInfo().getLabel();
		IPinCodec codec = getPinInfo().getPinCodec();
		String minLength = String.valueOf(codec.getMinCharacters());
		String maxLength = String.valueOf(codec.getMaxCharacters());
		IMessage plainMsg;
		if (securePinEntry) {
			plainMsg = getMessage(
					"AbstractInitializeCredentialApp.pinNew.promptSPE",
					terminalLabel, pinLabel, minLength, maxLength);
		} else {
			plainMsg = getMessage(
					"AbstractInitializeCredentialApp.pinNew.promptGUI",
					terminalLabel, pinLabel, minLength, maxLength);
		}
		String code = getMsgPromptCodeAuthentication();
		return MessageTools.createMessage(code, plainMsg, new Object[]{this,
				getPinInfo()});
	}

	protected IMessage getMsgPromptRepeat(boolean securePinEntry) {
		String terminalLabel = getCard().getCardTerminal().getName();
		String pinLabel = getPinInfo().getLabel();
		IMessage plainMsg;
		if (securePinEntry) {
			plainMsg = getMessage(
					"AbstractInitializeCredentialApp.pinRepeat.promptSPE",
					terminalLabel, pinLabel);
		} else {
			plainMsg = getMessage(
					"AbstractInitializeCredentialApp.pinRepeat.promptGUI",
					terminalLabel, pinLabel);
		}
		String code = getMsgPromptCodeAuthentication();
		return MessageTools.createMessage(code, plainMsg, new Object[]{this,
				getPinInfo()});
	}

	protected IMessage[] getMsgPrompts(boolean indirect)
			throws CardApplicationException {
		// A capacity of 3 covers the largest case: transport, new and repeat.
		ArrayList<IMessage> messages = new ArrayList<IMessage>(3);
		if (indirect) {
			if (isTransportPinEntryRequired()) {
				messages.add(getMsgPromptTransport(true));
			}
			messages.add(getMsgPromptNew(true));
			messages.add(getMsgPromptRepeat(true));
		} else {
			messages.add(getMsgPromptDirect());
		}
		return messages.toArray(new IMessage[messages.size()]);
	}

	protected IMessage getMsgPromptTransport(boolean securePinEntry) {
		String terminalLabel = getCard().getCardTerminal().getName();
		String transportLabel = getPinInfo().getTransportLabel();
		String transportLength = String.valueOf(getPinInfo()
				.getTransportLength());
		IMessage plainMsg;
		if (securePinEntry) {
			plainMsg = getMessage(
					"AbstractInitializeCredentialApp.pinTransport.promptSPE",
					terminalLabel, transportLabel, transportLength);
		} else {
			plainMsg = getMessage(
					"AbstractInitializeCredentialApp.pinTransport.promptGUI",
					terminalLabel, transportLabel, transportLength);
		}
		String code = getMsgPromptCodeAuthentication();
		return MessageTools.createMessage(code, plainMsg, new Object[]{this,
				getPinInfo()});
	}

	protected IMessage getMsgTitleNew(boolean securePinEntry) {
		return getMessage("AbstractInitializeCredentialApp.pinNew.title");
	}

	protected IMessage getMsgTitleRepeat(boolean securePinEntry) {
		return Msg.getMessage("AbstractInitializeCredentialApp.pinRepeat.title");
	}

	protected IMessage getMsgTitleTransport(boolean securePinEntry) {
		String transportLabel = getPinInfo().getTransportLabel();
		String transportLength = String.valueOf(getPinInfo()
				.getTransportLength());
		return getMessage("AbstractInitializeCredentialApp.pinTransport.title",
				transportLabel, transportLength);
	}

	/**
	 * @return Returns the newPin.
	 */
	public Secret getNewPin() {
		return newPin;
	}

	public Secret[] getNewPins() {
		return newPins;
	}

	/**
	 * @return Returns the transportPin.
	 */
	public Secret getTransportPin() {
		return transportPin;
	}

	protected CommonPinCodec getTransportPinCodec()
			throws CardApplicationException {
		// Working on a clone means that setting the minimum does not alter the codec held by the
		// pin info.
		CommonPinCodec transportPinCodec = (CommonPinCodec) getPinInfo()
				.getPinCodec().clone();
		// A transport length of -1 leaves the bounds unchanged. Otherwise, for example, a
		// transport length of 5 on a 6..8 PIN codec yields a codec accepting 5..8 characters.
		if (getPinInfo().getTransportLength() != -1) {
			transportPinCodec.setMinCharacters(getPinInfo()
					.getTransportLength());
		}
		return transportPinCodec;
	}

	protected char[] getTransportPinStatic()
			throws CardApplicationException {
		// Without a pin info there is no static value, so transport entry counts as required.
		if (getPinInfo() == null) {
			return null;
		}
		return getPinInfo().getTransportValue();
	}

	public void initializeCredential() throws CardApplicationException {
		// The transaction is begun here but not ended in this method.
		basicBeginTransaction();
		// A non-empty new PIN takes precedence over SPE and the GUI.
		if (!CryptoTools.isEmpty(getNewPin())) {
			// direct set
			basicInitializeCredentialLiteral(getTransportPin(), getNewPin());
		} else if (isSupportedSPE()) {
			// SPE
			basicInitializeCredentialSpe();
		} else if (!isEnforceSPE()) {
			// GUI / Code
			basicInitializeCredentialGui();
		} else {
			// Reached only when SPE is unsupported or disabled but is also enforced.
			throw new SpeRequiredException();
		}
	}

	public boolean isEnterCurrentPin() throws CardApplicationException {
		// The current value the user must supply during initialization is the transport PIN, so
		// both checks coincide.
		return isTransportPinEntryRequired();
	}

	@Override
	public boolean isSupportedSPE() {
		try {
			// SPE counts as supported only if the reader can modify a PIN with this codec and SPE
			// is not disabled.
			return getPinEntryApplication().supportsPinModify(
					getPinInfo().getPinCodec())
					&& !isDisableSPE();
		} catch (CardApplicationException e) {
			// A failure while probing counts as unsupported, so initializeCredential falls back to
			// the GUI or throws SpeRequiredException.
			return false;
		}
	}

	protected boolean isTransportPinEntryRequired()
			throws CardApplicationException {
		return (getTransportPinStatic() == null) ? true : false;
	}

	public void setNewPin(Secret newPin) {
		this.newPin = newPin;
	}

	public void setNewPins(Secret[] newPins) {
		this.newPins = newPins;
	}

	/**
	 * @param transportPin
	 *            The transportPin to set.
	 */
	public void setTransportPin(Secret transportPin) {
		this.transportPin = transportPin;
	}

}
