/*
 * Resets a pin's retry counter on a smart card, and optionally sets a new pin value, authorised by
 * the pin that the current pin info names as its resetting pin. resetCredential picks one of three
 * paths: pins preset through the setters, secure pin entry on the reader, or GUI prompts that
 * collect the pins and then feed the same literal path. The literal and secure-entry paths both
 * select the target pin's directory before sending the reset command. The target is the reset pin,
 * or the resetting pin when p2ReferencesResettingPin is configured. filterPinInfos keeps only
 * candidates whose state is resettable and whose resetting pin is verifiable.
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
import de.obvara.security.smartcard.model.cmd.ICmdResetRetryCounter;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.lang.LangTools;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractResetCredentialApp extends
		AbstractCredentialApp implements IResetCredentialApplication {
	/**
	 * Configuration key: whether the reset command targets the resetting pin
	 * (true) or the pin to be reset (false).
	 */
	public static final String EA_P2_REFERENCES_RESETTING_PIN = "p2ReferencesResettingPin"; //$NON-NLS-1$

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Preset resetting pin; resetCredential uses it directly only when both this and newPin are
	 * non-empty.
	 */
	private Secret resettingPin;

	private Secret newPin;

	/**
	 * Defaults to false and is overwritten in configure when the element carries the attribute.
	 */
	private boolean p2ReferencesResettingPin = false;

	/**
	 * The resetting pin is always queried. A new pin and its repetition are queried only when the
	 * resetting pin does more than reset the counter. In the counter-only case tmpNewPin stays
	 * null, which basicResetCredentialLiteral never reads on that path.
	 */
	protected void basicResetCredentialGui() throws CardApplicationException {
		// False selects the GUI variants of every title and prompt below.
		boolean securePinEntry = false;
		IMessage title = getMsgTitleReset(securePinEntry);
		IMessage prompt = getMsgPromptReset(securePinEntry);
		Secret tmpResettingPin = queryPin(title, prompt);
		IPinInfo resettingPinInfo = getPinInfo().getResettingPinInfo();
		Secret tmpNewPin = null;
		Secret repeatPin = null;
		if (!resettingPinInfo.isResetRetryCounterOnly()) {
			title = getMsgTitleNew(securePinEntry);
			prompt = getMsgPromptNew(securePinEntry);
			tmpNewPin = queryPin(title, prompt);
			title = getMsgTitleRepeat(securePinEntry);
			prompt = getMsgPromptRepeat(securePinEntry);
			repeatPin = queryPin(title, prompt);
			// A mismatch throws before any card command is sent, so the retry counter is
			// untouched.
			if (!LangTools.equals(tmpNewPin, repeatPin)) {
				throw new CardAuthenticationFailedException(
						getMessage(
								"AbstractResetCredentialApp.error.PinMismatch").getString()); //$NON-NLS-1$
			}
		}
		basicResetCredentialLiteral(tmpResettingPin, tmpNewPin);
	}

	/**
	 * The resetting code is encoded with the resetting pin's codec, and the new pin always with
	 * the reset pin's codec, even when the command targets the resetting pin. pNewPin must be
	 * non-null unless the resetting pin is counter-only, because it is dereferenced on that path.
	 */
	protected void basicResetCredentialLiteral(Secret pResettingPin,
			Secret pNewPin) throws CardApplicationException {
		IPinInfo resettingPinInfo = getPinInfo().getResettingPinInfo();
		IPinInfo targetPinInfo = getPinInfo();
		if (isP2ReferencesResettingPin()) {
			targetPinInfo = resettingPinInfo;
		}
		// The directory is selected first so the pin reference used by the command resolves inside
		// the target pin's directory.
		getFileSystem().selectDf(targetPinInfo.getDirectory(), false);
		try {
			if (resettingPinInfo.isResetRetryCounterOnly()) {
				byte[] resettingCodeEncoded = resettingPinInfo.getPinCodec()
						.encode(pResettingPin.getChars());
				cmdResetRetryCounter(targetPinInfo, resettingCodeEncoded);
			} else {
				byte[] resettingCodeEncoded = resettingPinInfo.getPinCodec()
						.encode(pResettingPin.getChars());
				byte[] newSecretEncoded = getPinInfo().getPinCodec()
						.encode(pNewPin.getChars());
				cmdResetRetryCounter(targetPinInfo, resettingCodeEncoded,
						newSecretEncoded);
			}
		} catch (GeneralSecurityException e) {
			// Encoding failures from either codec surface as a CardApplicationException.
			throw CardApplicationException.create(e);
		}
	}

	/**
	 * Lets the reader collect the pins. A counter-only reset sends a verify-style request with
	 * only the first prompt. Otherwise it sends a modify request carrying every prompt from
	 * getMsgPrompts.
	 */
	protected void basicResetCredentialSpe() throws CardApplicationException {
		IPinInfo resettingPinInfo = getPinInfo().getResettingPinInfo();
		IPinInfo targetPinInfo = getPinInfo();
		if (isP2ReferencesResettingPin()) {
			targetPinInfo = resettingPinInfo;
		}
		getFileSystem().selectDf(targetPinInfo.getDirectory(), false);
		ICmdResetRetryCounter cmdReset = getCommand(ICmdResetRetryCounter.class);
		if (resettingPinInfo.isResetRetryCounterOnly()) {
			RequestAPDU template = cmdReset.createWithResettingCode(
					targetPinInfo.getReference(),
					resettingPinInfo.getPinCodec().getTemplate());
			IMessage[] messages = getMsgPrompts();
			ResponseAPDU response = getPinEntryApplication()
					.sendVerifyRequest(template,
							resettingPinInfo.getPinCodec(), messages[0]);
			// The card's reply is passed with its request template to the card product's response
			// check.
			getCardProduct().checkResponse(template, response);
		} else {
			// The template carries the resetting pin's codec template for the resetting code and the
			// reset pin's codec template for the new pin.
			RequestAPDU template = cmdReset.create(targetPinInfo.getReference(),
					resettingPinInfo.getPinCodec().getTemplate(),
					getPinInfo().getPinCodec().getTemplate());
			IMessage[] messages = getMsgPrompts();
			// The target codec is cloned so widening it leaves the stored codec unchanged. The
			// minimum becomes the smaller and the maximum the larger of the two codecs' limits, so
			// the reader accepts entries valid for either pin; for example, a target of 6..8 and a
			// resetting pin of 8..12 give 6..12. The cast requires the target codec to be a
			// CommonPinCodec.
			CommonPinCodec tempCodec = (CommonPinCodec) targetPinInfo
					.getPinCodec().clone();
			if (resettingPinInfo.getPinCodec().getMinCharacters() < tempCodec
					.getMinCharacters()) {
				tempCodec.setMinCharacters(resettingPinInfo.getPinCodec()
						.getMinCharacters());
			}
			if (resettingPinInfo.getPinCodec().getMaxCharacters() > tempCodec
					.getMaxCharacters()) {
				tempCodec.setMaxCharacters(resettingPinInfo.getPinCodec()
						.getMaxCharacters());
			}
			ResponseAPDU response = getPinEntryApplication()
					.sendModifyRequest(template, tempCodec, true, messages);
			getCardProduct().checkResponse(template, response);
		}
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		// The current value is passed as default, so a missing attribute keeps false.
		super.configure(element);
		setP2ReferencesResettingPin(ElementTools.getBoolean(element,
				EA_P2_REFERENCES_RESETTING_PIN,
						isP2ReferencesResettingPin()));
	}

	/**
	 * Each pin is kept only when its own state is resettable, its resetting pin info is non-null
	 * and that resetting pin's state is verifiable. Input order is preserved, and an empty input
	 * yields an empty array.
	 */
	@Override
	protected IPinInfo[] filterPinInfos(IPinInfo[] pinInfos)
			throws CardApplicationException {
		List<IPinInfo> result = new ArrayList<IPinInfo>();
		IPinStateApplication pinStateApp = getCardProduct()
				.createCardApplication(getCardConnection(),
						IPinStateApplication.class);
		for (IPinInfo pinInfo : pinInfos) {
			PinState pinState = pinStateApp.getPinState(pinInfo);
			if (pinState.isResettable()) {
				IPinInfo resetPinInfo = pinInfo.getResettingPinInfo();
				if (resetPinInfo != null) {
					PinState resetPinState = pinStateApp
							.getPinState(resetPinInfo);
					if (resetPinState.isVerifiable()) {
						result.add(pinInfo);
					}
				}
			}
		}
		return result.toArray(new IPinInfo[result.size()]);
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IResetCredentialApplication.class;
	}

	@Override
	protected IMessageBundle getMessageBundle() {
		return Msg;
	}

	@Override
	protected String getMsgPromptCodePrefix() {
		return "ResetCredentialApp"; //$NON-NLS-1$
	}

	/**
	 * Single prompt used when the reader cannot handle indirect entry. The counter-only text names
	 * the terminal and both pin labels; otherwise it also gives the reset pin codec's minimum and
	 * maximum length.
	 */
	protected IMessage getMsgPromptDirect() {
		String terminalLabel = getCard().getCardTerminal().getName();
		String pinLabel = getPinInfo().getLabel();
		String resettingPinLabel = getPinInfo().getResettingPinInfo()
				.getLabel();
		IMessage plainMsg;
		if (getPinInfo().getResettingPinInfo().isResetRetryCounterOnly()) {
			plainMsg = getMessage(
					"AbstractResetCredentialApp.pinDirectResetRetryCounter.promptSPE", terminalLabel, //$NON-NLS-1$
					pinLabel, resettingPinLabel);
		} else {
			IPinCodec codec = getPinInfo().getPinCodec();
			String minLength = String.valueOf(codec.getMinCharacters());
			String maxLength = String.valueOf(codec.getMaxCharacters());
			plainMsg = getMessage(
					"AbstractResetCredentialApp.pinDirectResetPinValue.promptSPE", terminalLabel, //$NON-NLS-1$
					pinLabel, resettingPinLabel, minLength, maxLength);
		}
		String code = getMsgPromptCodeAuthentication();
		// Every prompt builder wraps its text under the authentication prompt code, with this
		// application and the pin info as arguments.
		return MessageTools.createMessage(code, plainMsg, new Object[] { this, getPinInfo() });
	}

	/**
	 * Length limits come from the reset pin's codec, the one basicResetCredentialLiteral uses to
	 * encode the new pin.
	 */
	protected IMessage getMsgPromptNew(boolean securePinEntry) {
		String terminalLabel = getCard().getCardTerminal().getName();
		String pinLabel = getPinInfo().getLabel();
		IPinCodec codec = getPinInfo().getPinCodec();
		String minLength = String.valueOf(codec.getMinCharacters());
		String maxLength = String.valueOf(codec.getMaxCharacters());
		IMessage plainMsg;
		if (securePinEntry) {
			plainMsg = getMessage(
					"AbstractResetCredentialApp.pinNew.promptSPE", terminalLabel, pinLabel, //$NON-NLS-1$
					minLength, maxLength);
		} else {
			plainMsg = getMessage(
					"AbstractResetCredentialApp.pinNew.promptGUI", terminalLabel, pinLabel, //$NON-NLS-1$
					minLength, maxLength);
		}
		String code = getMsgPromptCodeAuthentication();
		return MessageTools.createMessage(code, plainMsg, new Object[] { this, getPinInfo() });
	}

	protected IMessage getMsgPromptRepeat(boolean securePinEntry) {
		String terminalLabel = getCard().getCardTerminal().getName();
		String pinLabel = getPinInfo().getLabel();
		IMessage plainMsg;
		if (securePinEntry) {
			plainMsg = getMessage(
					"AbstractResetCredentialApp.pinRepeat.promptSPE", terminalLabel, pinLabel); //$NON-NLS-1$
		} else {
			plainMsg = getMessage(
					"AbstractResetCredentialApp.pinRepeat.promptGUI", //$NON-NLS-1$
					terminalLabel, pinLabel);
		}
		String code = getMsgPromptCodeAuthentication();
		return MessageTools.createMessage(code, plainMsg, new Object[] { this, getPinInfo() });
	}

	protected IMessage getMsgPromptReset(boolean securePinEntry) {
		String terminalLabel = getCard().getCardTerminal().getName();
		String pinLabel = getPinInfo().getLabel();
		String resettingPinLabel = getPinInfo().getResettingPinInfo()
				.getLabel();
		IMessage plainMsg;
		if (securePinEntry) {
			plainMsg = getMessage("AbstractResetCredentialApp.pinReset.promptSPE", terminalLabel, //$NON-NLS-1$
					pinLabel, resettingPinLabel);
		} else {
			plainMsg = getMessage("AbstractResetCredentialApp.pinReset.promptGUI", terminalLabel, //$NON-NLS-1$
					pinLabel, resettingPinLabel);
		}
		String code = getMsgPromptCodeAuthentication();
		return MessageTools.createMessage(code, plainMsg, new Object[] { this, getPinInfo() });
	}

	/**
	 * Yields one message or three. Counter-only: the SPE reset prompt when indirect verify is
	 * supported, else the direct prompt. Otherwise the reset, new and repeat SPE prompts when
	 * indirect modify is supported, else a single direct prompt.
	 */
	protected IMessage[] getMsgPrompts() throws CardApplicationException {
		ArrayList<IMessage> messages = new ArrayList<IMessage>(3);
		if (getPinInfo().getResettingPinInfo().isResetRetryCounterOnly()) {
			if (getPinEntryApplication().supportsPinVerifyIndirect(
					getPinInfo().getResettingPinInfo().getPinCodec())) {
				messages.add(getMsgPromptReset(true));
			} else {
				messages.add(getMsgPromptDirect());
			}
		} else {
			if (getPinEntryApplication().supportsPinModifyIndirect(
					getPinInfo().getResettingPinInfo().getPinCodec())) {
				messages.add(getMsgPromptReset(true));
				messages.add(getMsgPromptNew(true));
				messages.add(getMsgPromptRepeat(true));
			} else {
				messages.add(getMsgPromptDirect());
			}
		}
		return messages.toArray(new IMessage[messages.size()]);
	}

	/**
	 * Titles ignore the securePinEntry flag; all three getMsgTitle methods return fixed keys.
	 */
	protected IMessage getMsgTitleNew(boolean securePinEntry) {
		return getMessage("AbstractResetCredentialApp.pinNew.title"); //$NON-NLS-1$
	}

	protected IMessage getMsgTitleRepeat(boolean securePinEntry) {
		return getMessage("AbstractResetCredentialApp.pinRepeat.title"); //$NON-NLS-1$
	}

	protected IMessage getMsgTitleReset(boolean securePinEntry) {
		return getMessage("AbstractResetCredentialApp.pinReset.title"); //$NON-NLS-1$
	}

	public Secret getNewPin() {
		return newPin;
	}

	public Secret getResettingPin() {
		return resettingPin;
	}

	protected boolean isP2ReferencesResettingPin() {
		return p2ReferencesResettingPin;
	}

	/**
	 * Checks pin-modify support for the resetting codec even when the reset is counter-only. A
	 * CardApplicationException while obtaining the pin entry application counts as unsupported, so
	 * resetCredential falls through to the enforce check or the GUI.
	 */
	@Override
	public boolean isSupportedSPE() {
		try {
			return getPinEntryApplication().supportsPinModify(
					getPinInfo().getResettingPinInfo().getPinCodec())
							&& !isDisableSPE();
		} catch (CardApplicationException e) {
			return false;
		}
	}

	/**
	 * Reset the credential's retry counter.
	 * <p>
	 * This method tries to decide, if a given credentialCode or secure PIN
	 * entry is to be used. If secure pin entry is activated somehow, we are
	 * done. Otherwise we have to layout a gui to get these values; This gui is
	 * layed out and evaluated. Of course this is almost always insecure in
	 * contrast to SPE.
	 * 
	 * @exception CardApplicationException
	 *                thrown on gui errors, authentication and card errors
	 */
	@Override
	public void resetCredential() throws CardApplicationException {
		// The transaction is begun here but not ended in this method.
		basicBeginTransaction();
		// The literal path needs both pins set, even for counter-only resets. For example, a
		// preset resetting pin with no new pin still leads to SPE or GUI prompting.
		if (!(CryptoTools.isEmpty(getResettingPin()) || CryptoTools.isEmpty(getNewPin()))) {
			basicResetCredentialLiteral(getResettingPin(), getNewPin());
		} else {
			// Secure entry is preferred. If it is unavailable but enforced, SpeRequiredException
			// is thrown instead of falling back to the GUI.
			if (isSupportedSPE()) {
				basicResetCredentialSpe();
			} else if (isEnforceSPE()) {
				throw new SpeRequiredException();
			} else {
				basicResetCredentialGui();
			}
		}
	}

	@Override
	public void setNewPin(Secret newPin) {
		this.newPin = newPin;
	}

	protected void setP2ReferencesResettingPin(boolean referencesResettingPin) {
		this.p2ReferencesResettingPin = referencesResettingPin;
	}

	@Override
	public void setResettingPin(Secret resettingPin) {
		this.resettingPin = resettingPin;
	}
}
