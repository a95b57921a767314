/*
 * Sets a smart-card PIN for the first time, replacing a transport PIN held on the card.
 * initializeCredential picks one of three paths. A literal change runs when a new PIN was supplied
 * through setNewPin. A secure-PIN-entry (SPE) path lets the reader collect the digits. A GUI path
 * asks the user and then reuses the literal path. The transport PIN is either a static value from
 * the pin info, which suppresses any prompt for it, or entered by the user, and the title and
 * prompt builders feed both the GUI queries and the reader prompt array.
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

public abstract class AbstractInitializeCredentialApp extends
		AbstractCredentialApp implements IInitializeCredentialApplication {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Transport PIN supplied by the caller through setTransportPin; initializeCredential hands it
	 * to the literal path only when a new PIN has also been set.
	 */
	private Secret transportPin;

	/**
	 * New PIN supplied by the caller; when it is empty, initializeCredential falls back to reader
	 * or GUI entry.
	 */
	private Secret newPin;

	/**
	 * Stored by setNewPins and returned as given by getNewPins.
	 */
	private Secret[] newPins;

	protected void basicInitializeCredentialGui()
			throws CardApplicationException {
		// Stays null when the pin info carries a static transport value, because
		// basicInitializeCredentialLiteral substitutes that value for the login anyway.
		Secret login = null;
		if (isTransportPinEntryRequired()) {
			login = queryPin(getMsgTitleTransport(false),
					getMsgPromptTransport(false));
		}
		Secret newPin = queryPin(getMsgTitleNew(false), getMsgPromptNew(false));
		// The second entry must match the first; a mismatch throws before any change command is
		// sent to the card.
		if (!LangTools.equals(newPin, queryPin(getMsgTitleRepeat(false),
				getMsgPromptRepeat(false)))) {
			throw new CardAuthenticationFailedException(getMessage(
					"AbstractInitializeCredentialApp.error.PinMismatch") //$NON-NLS-1$
					.getString());
		}
		basicInitializeCredentialLiteral(login, newPin);
	}

	protected void basicInitializeCredentialLiteral(Secret login, Secret newPin)
			throws CardApplicationException {
		// The pin's directory is selected before the change command so that the PIN reference is
		// addressed within that DF.
		getFileSystem().selectDf(getPinInfo().getDirectory(), false);
		// isEnterCurrentPin returns true exactly when no static transport value exists, so with
		// the base implementations this branch is taken; the one-argument change below runs only
		// if a subclass overrides isEnterCurrentPin or isTransportPinEntryRequired.
		if (isEnterCurrentPin() || getTransportPinStatic() != null) {
			if (getTransportPinStatic() != null) {
				// A static transport value overrides whatever login was passed in.
				login = Secret.hide(getTransportPinStatic());
			}
			cmdChangeCredential(getPinInfo(), getTransportPinCodec(), login,
					newPin);
		} else {
			cmdChangeCredential(getPinInfo(), newPin);
		}
	}

	protected void basicInitializeCredentialSpe()
			throws CardApplicationException {
		CommonPinCodec transportPinCodec = getTransportPinCodec();
		ICmdChangeReferenceData cmd = getCommand(ICmdChangeReferenceData.class);
		RequestAPDU request;
		// Two templates build a change command carrying the old and the new PIN, one template a
		// command carrying only the new PIN; in both cases the templates come from the transport
		// codec.
		if (isEnterCurrentPin() || getTransportPinStatic() != null) {
			request = cmd.create(getPinInfo().getReference(),
					transportPinCodec.getTemplate(),
					transportPinCodec.getTemplate());
		} else {
			request = cmd.create(getPinInfo().getReference(),
					transportPinCodec.getTemplate());
		}
		// Indirect modify support decides between separate reader prompts for each entry and a
		// single combined prompt, as built by getMsgPrompts.
		IMessage[] prompts = getMsgPrompts(getPinEntryApplication()
				.supportsPinModifyIndirect(transportPinCodec));
		getFileSystem().selectDf(getPinInfo().getDirectory(), false);
		ResponseAPDU response = getPinEntryApplication().sendModifyRequest(
				request, transportPinCodec, isEnterCurrentPin(), prompts);
		getCardProduct().checkResponse(request, response);
	}

	@Override
	protected IPinInfo[] filterPinInfos(IPinInfo[] pinInfos)
			throws CardApplicationException {
		List<IPinInfo> result = new ArrayList<IPinInfo>();
		// The pin state is read through a separate card application created on the same card
		// connection.
		IPinStateApplication pinState = (IPinStateApplication) getCardProduct()
				.createCardApplication(getCardConnection(),
						IPinStateApplication.class);
		for (IPinInfo pinInfo : pinInfos) {
			PinState state = pinState.getPinState(pinInfo);
			// Fixed PINs are skipped, as are PINs whose state does not allow initialization; an
			// empty input yields an empty array.
			if (!pinInfo.isFixed() && state.isInitializable()) {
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
		return "InitializeCredentialApp"; //$NON-NLS-1$
	}

	/**
	 * Single prompt for readers that cannot show one prompt per entry; it names the terminal, the
	 * PIN and its length range, and, when the user must type it, the transport PIN and its length.
	 */
	protected IMessage getMsgPromptDirect() throws CardApplicationException {
		String terminalName = getCard().getCardTerminal().getName();
		String pinName = getPinInfo().getLabel();
		IPinCodec pinPolicy = getPinInfo().getPinCodec();
		String min = String.valueOf(pinPolicy.getMinCharacters());
		String max = String.valueOf(pinPolicy.getMaxCharacters());

		String tPinName = getPinInfo().getTransportLabel();
		String tMin = String.valueOf(getPinInfo().getTransportLength());

		IMessage msg_en_us = null;
		if (isTransportPinEntryRequired()) {
			msg_en_us = getMessage(
					"AbstractInitializeCredentialApp.pinDirectEnterTransport.promptSPE", //$NON-NLS-1$
					terminalName, pinName, min, max, tPinName, tMin);
		} else {
			msg_en_us = getMessage(
					"AbstractInitializeCredentialApp.pinDirectStaticTransport.promptSPE", terminalName, pinName, //$NON-NLS-1$
					min, max);
		}
		// The localized text is wrapped into a message under the authentication prompt code,
		// carrying this app and the pin info as arguments.
		return MessageTools.createMessage(getMsgPromptCodeAuthentication(),
				msg_en_us.getString(), new Object[] { this, getPinInfo() });
	}

	/**
	 * signal selects the reader (SPE) wording over the GUI wording; both carry the new PIN's
	 * length range from the pin codec.
	 */
	protected IMessage getMsgPromptNew(boolean signal) {
		String terminalName = getCard().getCardTerminal().getName();
		String pinName = getPinInfo().getLabel();
		IPinCodec pinCodec = getPinInfo().getPinCodec();
		String min = String.valueOf(pinCodec.getMinCharacters());
		String max = String.valueOf(pinCodec.getMaxCharacters());

		IMessage msg_en_us = null;
		if (signal) {
			msg_en_us = getMessage(
					"AbstractInitializeCredentialApp.pinNew.promptSPE", //$NON-NLS-1$
					terminalName, pinName, min, max);
		} else {
			msg_en_us = getMessage(
					"AbstractInitializeCredentialApp.pinNew.promptGUI", //$NON-NLS-1$
					terminalName, pinName, min, max);
		}
		return MessageTools.createMessage(getMsgPromptCodeAuthentication(),
				msg_en_us.getString(), new Object[] { this, getPinInfo() });
	}

	protected IMessage getMsgPromptRepeat(boolean signal) {
		String terminalName = getCard().getCardTerminal().getName();
		String pinName = getPinInfo().getLabel();

		IMessage msg_en_us = null;
		if (signal) {
			msg_en_us = getMessage(
					"AbstractInitializeCredentialApp.pinRepeat.promptSPE", //$NON-NLS-1$
					terminalName, pinName);
		} else {
			msg_en_us = getMessage(
					"AbstractInitializeCredentialApp.pinRepeat.promptGUI", //$NON-NLS-1$
					terminalName, pinName);
		}
		return MessageTools.createMessage(getMsgPromptCodeAuthentication(),
				msg_en_us.getString(), new Object[] { this, getPinInfo() });
	}

	/**
	 * With signal set the array holds the transport prompt (only when the user must enter it),
	 * then the new and repeat prompts, so two or three entries; otherwise it holds just the direct
	 * prompt.
	 */
	protected IMessage[] getMsgPrompts(boolean signal)
			throws CardApplicationException {
		ArrayList<IMessage> result = new ArrayList<IMessage>(3);
		if (signal) {
			if (isTransportPinEntryRequired()) {
				result.add(getMsgPromptTransport(true));
			}
			result.add(getMsgPromptNew(true));
			result.add(getMsgPromptRepeat(true));
		} else {
			result.add(getMsgPromptDirect());
		}
		return result.toArray(new IMessage[result.size()]);

	}

	protected IMessage getMsgPromptTransport(boolean signal) {
		String terminalName = getCard().getCardTerminal().getName();
		String pinName = getPinInfo().getTransportLabel();
		String min = String.valueOf(getPinInfo().getTransportLength());

		IMessage msg_en_us = null;
		if (signal) {
			msg_en_us = getMessage(
					"AbstractInitializeCredentialApp.pinTransport.promptSPE", //$NON-NLS-1$
					terminalName, pinName, min);
		} else {
			msg_en_us = getMessage(
					"AbstractInitializeCredentialApp.pinTransport.promptGUI", //$NON-NLS-1$
					terminalName, pinName, min);
		}
		return MessageTools.createMessage(getMsgPromptCodeAuthentication(),
				msg_en_us.getString(), new Object[] { this, getPinInfo() });
	}

	/**
	 * The signal flag does not change the title.
	 */
	protected IMessage getMsgTitleNew(boolean signal) {
		return getMessage("AbstractInitializeCredentialApp.pinNew.title"); //$NON-NLS-1$
	}

	protected IMessage getMsgTitleRepeat(boolean signal) {
		return Msg.getMessage("AbstractInitializeCredentialApp.pinRepeat.title"); //$NON-NLS-1$
	}

	protected IMessage getMsgTitleTransport(boolean signal) {
		String pinName = getPinInfo().getTransportLabel();
		String pinLength = String.valueOf(getPinInfo().getTransportLength());

		return getMessage("AbstractInitializeCredentialApp.pinTransport.title",//$NON-NLS-1$
				pinName, pinLength);
	}

	public Secret getNewPin() {
		return newPin;
	}

	public Secret[] getNewPins() {
		return newPins;
	}

	public Secret getTransportPin() {
		return transportPin;
	}

	protected CommonPinCodec getTransportPinCodec()
			throws CardApplicationException {
		// Cloned so the pin info's own codec keeps its limits when the minimum is adjusted below.
		CommonPinCodec result = (CommonPinCodec) getPinInfo()
				.getPinCodec().clone();
		// in theory you could have a transport pin of 8-8 and a new pin of 4-6
		// this should survive ...
		if (getPinInfo().getTransportLength() != -1) {
			result.setMinCharacters(getPinInfo().getTransportLength());
		}
		return result;
	}

	/**
	 * A null result, whether from a missing pin info or from the pin info itself, means the user
	 * must enter the transport PIN.
	 */
	protected char[] getTransportPinStatic() throws CardApplicationException {
		if (getPinInfo() == null) {
			return null;
		}
		return getPinInfo().getTransportValue();
	}

	@Override
	public void initializeCredential() throws CardApplicationException {
		// The transaction is begun before any path selects a file or sends a command.
		basicBeginTransaction();
		// A supplied new PIN wins over reader and GUI entry; only the new PIN is checked, and the
		// literal path replaces the transport PIN with the static value if one exists.
		if (!CryptoTools.isEmpty(getNewPin())) {
			basicInitializeCredentialLiteral(getTransportPin(), getNewPin());
		} else if (isSpeSupported()) {
			basicInitializeCredentialSpe();
		} else if (isEnforceSPE()) {
			throw new SpeRequiredException();
		} else {
			basicInitializeCredentialGui();
		}
	}

	public boolean isEnterCurrentPin() throws CardApplicationException {
		return isTransportPinEntryRequired();
	}

	@Override
	protected boolean isSpeSupported() throws CardApplicationException {
		// Reader entry counts as supported only if the reader can modify a PIN with this codec and
		// SPE is not disabled.
		return getPinEntryApplication().supportsPinModify(
				getPinInfo().getPinCodec())
				&& !isDisableSPE();
	}

	protected boolean isTransportPinEntryRequired()
			throws CardApplicationException {
		return getTransportPinStatic() == null;
	}

	@Override
	public void setNewPin(Secret newPin) {
		this.newPin = newPin;
	}

	@Override
	public void setNewPins(Secret[] newPins) {
		this.newPins = newPins;
	}

	@Override
	public void setTransportPin(Secret transportPin) {
		this.transportPin = transportPin;
	}
}
