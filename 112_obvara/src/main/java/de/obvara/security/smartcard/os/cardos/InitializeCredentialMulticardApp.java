/*
 * Initializes the global PIN and the QES PIN of a Card OS card, each after verifying its own
 * transport PIN with the same transport secret. initializeCredential chooses the path: given new
 * PINs go straight to the literal path; otherwise it uses secure PIN entry, throws when SPE is
 * enforced but unsupported, or shows GUI prompts that collect both new PINs and then call the
 * literal path. The literal and SPE paths return early when the QES transport PIN state reads
 * inactive. They order the two PIN infos by reference, change the global PIN before the QES PIN,
 * and only then mark the PINs as initialized.
 */
package de.obvara.security.smartcard.os.cardos;

import de.obvara.security.smartcard.app.filesystem.CardFileNotFoundException;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.environment.SmartcardEnvironment;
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
import de.obvara.tools.string.CharacterTools;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A strategy to initialize the credentials via GUI or secure PIN entry.
 * 
 * <br>
 * 
 * This strategy handles the initialization of two PIN credential
 * references: the global PIN and the QES PIN. Both are unlocked using the
 * transport PIN.
 * <br>
 * <br>
 * Targeted operating systems: Card OS
 */
public class InitializeCredentialMulticardApp extends
		CardOsInitializeCredentialApp {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	protected void basicInitializeCredentialsGui() throws CardApplicationException {
		// detect if module is reference pin for global context or DF QES
		Iterator<IPinInfo> itPinInfo = getSupportedPinInfos().iterator();
		// getSupportedPinInfos must yield at least two entries; a shorter collection makes next()
		// throw NoSuchElementException.
		IPinInfo pinRefGlobal = itPinInfo.next();
		IPinInfo pinRefQSig = itPinInfo.next();

		// A reference above 0x80 marks the QES PIN. With 0x81 first and 0x01 second the pair is
		// swapped, while a reference of exactly 0x80 stays as the global PIN.
		if (pinRefGlobal.getReference() > 0x80) {
			// swap credentials
			IPinInfo temp = pinRefGlobal;
			pinRefGlobal = pinRefQSig;
			pinRefQSig = temp;
		}

		// enter transport pin
		Secret transportPin = getTransportPin(null);
		// The transport PIN is taken from the card file first; the user is asked for it only when
		// none is found there.
		if (CryptoTools.isEmpty(transportPin)) {
			IMessage title = getMsgTitleTransport(false);
			IMessage prompt = getMsgPromptTransport(false);
			transportPin = queryPin(title, prompt);
		}

		// 1. enter global pin
		setPinInfo(pinRefGlobal);
		IMessage title = getMsgTitleNew(false);
		IMessage prompt = getMsgPromptNew(false);
		Secret newPinGlobal = queryPin(title, prompt);
		// repeat
		title = getMsgTitleRepeat(false);
		prompt = getMsgPromptRepeat(false);
		Secret repeatPin = queryPin(title, prompt);

		// A mismatch aborts before anything is written to the card, and a mismatch on the global
		// PIN aborts before the QES prompts.
		if (!LangTools.equals(newPinGlobal, repeatPin)) {
			throw new CardAuthenticationFailedException(getMessage(
					"AbstractInitializeCredentialApp.error.PinMismatch")
					.getString());
		}

		// 2. enter QES pin
		setPinInfo(pinRefQSig);
		title = getMsgTitleNew(false);
		prompt = getMsgPromptNew(false);
		Secret newPinQES = queryPin(title, prompt);
		// repeat
		title = getMsgTitleRepeat(false);
		prompt = getMsgPromptRepeat(false);
		repeatPin = queryPin(title, prompt);

		if (!LangTools.equals(newPinQES, repeatPin)) {
			throw new CardAuthenticationFailedException(getMessage(
					"AbstractInitializeCredentialApp.error.PinMismatch")
					.getString());
		}

		// The order matters because the literal path reads index 0 as the global PIN and index 1
		// as the QES PIN.
		basicInitializeCredentialsLiteral(transportPin, new Secret[] {
				newPinGlobal, newPinQES });
	}

	protected void basicInitializeCredentialsLiteral(Secret pTransportPin,
			Secret[] pNewPins) throws CardApplicationException {

		// When the transport PIN is inactive nothing is changed or marked, so PINs collected by
		// the GUI path are not used.
		if (!isQSigTransportPinActive()) {
			return;
		}

		// enter transport pin
		Secret transportPin = pTransportPin;
		// A passed secret wins; otherwise only the card file is tried, with no user prompt, and a
		// missing value is an error.
		if (CryptoTools.isEmpty(transportPin)) {
			transportPin = getTransportPin(null);
			if (CryptoTools.isEmpty(transportPin)) {
				throw new CardApplicationException("No transport PIN provided");
			}
		}

		// detect if module is reference pin for global context or DF QES
		Iterator<IPinInfo> itPinInfo = getSupportedPinInfos().iterator();
		IPinInfo pinRefGlobal = itPinInfo.next();
		IPinInfo pinRefQSig = itPinInfo.next();
		if (pinRefGlobal.getReference() > 0x80) {
			// swap credentials
			IPinInfo temp = pinRefGlobal;
			pinRefGlobal = pinRefQSig;
			pinRefQSig = temp;
		}

		// An exception from either step skips markPinsAsInitialized, so the transport PIN state
		// still reads active, though the global PIN may already have been changed.
		initializeGlobalPin(transportPin, pNewPins[0], pinRefGlobal);
		initializeQSigPin(transportPin, pNewPins[1], pinRefQSig);

		markPinsAsInitialized();
	}

	protected void basicInitializeCredentialsSpe() throws CardApplicationException {

		if (!isQSigTransportPinActive()) {
			return;
		}

		// enter transport pin
		Secret transportPin = getTransportPin(null);
		// Secure PIN entry takes the transport PIN only from the card file, never from a prompt.
		if (CryptoTools.isEmpty(transportPin)) {
			throw new CardApplicationException("No transport PIN provided");
		}

		// detect if module is reference pin for global context or DF QES
		Iterator<IPinInfo> itPinInfo = getSupportedPinInfos().iterator();
		IPinInfo credGlobal = itPinInfo.next();
		IPinInfo credQSig = itPinInfo.next();
		if (credGlobal.getReference() > 0x80) {
			// swap credentials
			IPinInfo temp = credGlobal;
			credGlobal = credQSig;
			credQSig = temp;
		}

		// Each step verifies its transport PIN from host memory, then sends a CHANGE REFERENCE
		// DATA template to the PIN pad together with the new and repeat prompts.
		speInitializeGlobalPin(credGlobal, transportPin);
		speInitializeQSigPin(credQSig, transportPin);

		markPinsAsInitialized();
	}

	/**
	 * The prompt arguments are, in order: PIN label, terminal name, minimum length, maximum length
	 * and SPE timeout.
	 */
	protected String[] getMsgPromptArgs(IPinInfo credential) {
		String cardTerminalName = getCard().getCardTerminal().getName();
		String minSize = String.valueOf(credential.getPinCodec()
				.getMinCharacters());
		String maxSize;
		// The displayed maximum is capped at 16, so a codec maximum of 12 gives "12" and one of 20
		// gives "16".
		if (credential.getPinCodec().getMaxCharacters() < 16) {
			maxSize = String
					.valueOf(credential.getPinCodec().getMaxCharacters());
		} else {
			maxSize = "16";
		}
		return new String[] { credential.getLabel(), cardTerminalName, minSize,
				maxSize,
				String.valueOf(SmartcardEnvironment.get().getSpeTimeout()) };
	}

	/**
	 * Each prompt pairs the localized text with the authentication message code and a context made
	 * of this application and getPinInfo().
	 */
	protected IMessage getMsgPromptDirect(String[] commonMsgArgs) {
		IMessage plainMsg = Msg.getMessage(
				"InitializeCredentialMulticardApp.initializePinDirect",
				(Object[]) commonMsgArgs);
		String code = getMsgPromptCodeAuthentication();
		return MessageTools.createMessage(code, plainMsg, new Object[] { this,
				getPinInfo() });
	}

	protected IMessage getMsgPromptNew(String[] commonMsgArgs) {
		IMessage plainMsg = Msg
				.getMessage(
						"InitializeCredentialMulticardApp.initializePinIndirectEnterNewPin",
						(Object[]) commonMsgArgs);
		String code = getMsgPromptCodeAuthentication();
		return MessageTools.createMessage(code, plainMsg, new Object[] { this,
				getPinInfo() });
	}

	protected IMessage getMsgPromptRepeat(String[] commonMsgArgs) {
		IMessage plainMsg = Msg
				.getMessage(
						"InitializeCredentialMulticardApp.initializePinIndirectEnterRepeatNewPin",
						(Object[]) commonMsgArgs);
		String code = getMsgPromptCodeAuthentication();
		return MessageTools.createMessage(code, plainMsg, new Object[] { this,
				getPinInfo() });
	}

	/**
	 * Direct entry needs one prompt; indirect entry needs the new-PIN prompt and then the repeat
	 * prompt.
	 */
	protected IMessage[] getMsgPrompts(IPinInfo credential, boolean direct) {
		ArrayList<IMessage> messages = new ArrayList<IMessage>(3);
		String[] commonMsgArgs = getMsgPromptArgs(credential);
		if (direct) {
			messages.add(getMsgPromptDirect(commonMsgArgs));
		} else {
			messages.add(getMsgPromptNew(commonMsgArgs));
			messages.add(getMsgPromptRepeat(commonMsgArgs));
		}
		return messages.toArray(new IMessage[messages.size()]);
	}

	/**
	 * @return The clear text transport password read from the card or
	 *         <code>null</code>
	 * @throws CardApplicationException
	 */
	protected Secret getTransportPin(IPinInfo pinRef)
			throws CardApplicationException {
		// Reads the transport PIN stored as bytes in EF.GLOBAL_TRANSPORT_PIN and hides it as
		// characters; a missing file yields null, and other read failures propagate.
		try {
			CardFileSelector fsEfGlobalTransportPin = getCardInfo()
					.lookupFileSelector("EF.GLOBAL_TRANSPORT_PIN");
			byte[] transportPin = getFileSystem().readBinary(
					fsEfGlobalTransportPin);
			return Secret.hide(CharacterTools.toCharArray(transportPin));
		} catch (CardFileNotFoundException e) {
			return null;
		}
	}

	@Override
	public void initializeCredential() throws CardApplicationException {
		// Given new PINs take precedence over secure PIN entry, even on a reader that supports it.
		if (getNewPins() != null) {
			basicInitializeCredentialsLiteral(getTransportPin(), getNewPins());
		} else if (isSupportedSPE()) {
			basicInitializeCredentialsSpe();
		} else if (isEnforceSPE()) {
			throw new SpeRequiredException();
		} else {
			basicInitializeCredentialsGui();
		}
	}

	private void initializeGlobalPin(Secret transportPin, Secret newGlobalPIN,
			IPinInfo pinRefGlobal) throws CardApplicationException {
		// global transport PIN
		IPinInfo piGlobalTransport = getCardInfo().lookupPinInfo(
				"PIN.Global.Transport");
		// The transport PIN's DF is selected first so that the verify targets it, and the verify
		// is skipped when isVerified reports it already done.
		getFileSystem().selectDf(piGlobalTransport.getDirectory(), false);
		if (!isVerified(piGlobalTransport)) {
			cmdVerify(piGlobalTransport, transportPin);
		}
		// The change comes after the verify, so it runs with the transport PIN already verified.
		cmdChangeCredential(pinRefGlobal, newGlobalPIN);
	}

	protected void initializeQSigPin(Secret transportPin, Secret newQSigPIN,
			IPinInfo pinRefQSig) throws CardApplicationException {
		// QES transport PIN
		IPinInfo piDfQes = getCardInfo().lookupPinInfo(
				"PIN.QES.Transport");
		// Same select, verify and change order as the global step, but for the QES transport PIN's
		// DF.
		getFileSystem().selectDf(piDfQes.getDirectory(), false);
		if (!isVerified(piDfQes)) {
			cmdVerify(piDfQes, transportPin);
		}
		cmdChangeCredential(pinRefQSig, newQSigPIN);
	}

	protected void speInitializeGlobalPin(IPinInfo pinInfo, Secret transportPin)
			throws CardApplicationException {
		// global transport PIN
		IPinInfo piGlobalTransport = getCardInfo().lookupPinInfo(
				"PIN.Global.Transport");
		// The transport PIN is verified from host memory; only the new PIN goes through the PIN
		// pad.
		getFileSystem().selectDf(piGlobalTransport.getDirectory(), false);
		if (!isVerified(piGlobalTransport)) {
			cmdVerify(piGlobalTransport, transportPin);
		}

		// entering credential
		IMessage[] messages = getMsgPrompts(pinInfo, false);

		// activate credential with a ChangeReferenceData command.
		IPinCodec pinCodec = pinInfo.getPinCodec();
		ICmdChangeReferenceData cmdModify = getCommand(ICmdChangeReferenceData.class);
		// The codec's template with the target reference is passed to sendModifyRequest together
		// with the prompts, and the reply is checked by checkResponse.
		RequestAPDU template = cmdModify.create(pinInfo.getReference(),
				pinCodec.getTemplate());
		ResponseAPDU response = getPinEntryApplication().sendModifyRequest(
				template, pinCodec, false, messages);
		getCardProduct().checkResponse(template, response);
	}

	protected void speInitializeQSigPin(IPinInfo pinInfo, Secret transportPin)
			throws CardApplicationException {
		// QES transport PIN
		IPinInfo piDfQes = getCardInfo().lookupPinInfo(
				"PIN.QES.Transport");
		// Same as the global SPE step, but for the QES transport PIN and its DF.
		getFileSystem().selectDf(piDfQes.getDirectory(), false);
		if (!isVerified(piDfQes)) {
			cmdVerify(piDfQes, transportPin);
		}

		// entering credential
		IMessage[] messages = getMsgPrompts(pinInfo, false);

		// activate credential with a ChangeReferenceData command.
		IPinCodec pinCodec = pinInfo.getPinCodec();
		ICmdChangeReferenceData cmdModify = getCommand(ICmdChangeReferenceData.class);
		RequestAPDU template = cmdModify.create(pinInfo.getReference(),
				pinCodec.getTemplate());
		ResponseAPDU response = getPinEntryApplication().sendModifyRequest(
				template, pinCodec, false, messages);
		getCardProduct().checkResponse(template, response);
	}
}
