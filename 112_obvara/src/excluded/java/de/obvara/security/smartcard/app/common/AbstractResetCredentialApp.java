/*
 * Resets a blocked smart-card PIN by means of a second, resetting PIN, either only clearing the
 * retry counter or also setting a new value. resetCredential chooses between three paths. A
 * literal path uses PINs given through the setters. A secure-PIN-entry path lets the reader
 * collect the codes. A GUI path queries the user and then calls the literal path. Whether the
 * command addresses the PIN itself or its resetting PIN comes from the p2ReferencesResettingPin
 * flag, read in configure, and the prompt builders serve both the GUI queries and the reader
 * prompt array.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.CommonPinCodec;
import de.obvara.security.smartcard.common.IPinCodec;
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

public abstract class AbstractResetCredentialApp extends AbstractCredentialApp
		implements IResetCredentialApplication {

	/**
	 * Name of the boolean configuration attribute that configure reads into
	 * p2ReferencesResettingPin.
	 */
	static final public String EA_P2_REFERENCES_RESETTING_PIN = "p2ReferencesResettingPin"; //$NON-NLS-1$
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Secret resettingPin;

	private Secret newPin;

	/**
	 * When true, the directory select and the command reference use the resetting PIN's info
	 * instead of the PIN being reset; false unless configuration sets it.
	 */
	private boolean p2ReferencesResettingPin = false;

	protected void basicResetCredentialGui() throws CardApplicationException {
		// The resetting PIN is always asked for; new PIN and confirmation are asked only when the
		// reset also sets a new value.
		Secret oldPin = queryPin(getMsgTitleReset(false),
				getMsgPromptReset(false));
		IPinInfo resettingPinInfo = getPinInfo().getResettingPinInfo();
		// Stays null for a counter-only reset, where basicResetCredentialLiteral never reads it.
		Secret newPin = null;
		Secret newPinConfirmation = null;
		if (!resettingPinInfo.isResetRetryCounterOnly()) {
			newPin = queryPin(getMsgTitleNew(false), getMsgPromptNew(false));
			newPinConfirmation = queryPin(getMsgTitleRepeat(false),
					getMsgPromptRepeat(false));
			// A mismatch throws before any reset command is sent to the card.
			if (!LangTools.equals(newPin, newPinConfirmation)) {
				throw new CardAuthenticationFailedException(getMessage(
						"AbstractResetCredentialApp.error.PinMismatch") //$NON-NLS-1$
						.getString());
			}
		}
		basicResetCredentialLiteral(oldPin, newPin);
	}

	protected void basicResetCredentialLiteral(Secret disabledPin, Secret newPin)
			throws CardApplicationException {
		IPinInfo resettingPinInfo = getPinInfo().getResettingPinInfo();
		IPinInfo pinInfo = getPinInfo();
		// The target pin info decides which directory is selected and which reference the command
		// carries, while the resetting PIN's codec always encodes the disabled code.
		if (isP2ReferencesResettingPin()) {
			pinInfo = resettingPinInfo;
		}
		getFileSystem().selectDf(pinInfo.getDirectory(), false);
		try {
			if (resettingPinInfo.isResetRetryCounterOnly()) {
				cmdResetRetryCounter(pinInfo, resettingPinInfo.getPinCodec()
						.encode(disabledPin.getChars()));
			} else {
				// The new value is encoded with the codec of the PIN being reset, not that of the
				// target pin info, so swapping the reference leaves the new PIN's format
				// unchanged.
				cmdResetRetryCounter(pinInfo, resettingPinInfo.getPinCodec()
						.encode(disabledPin.getChars()), getPinInfo()
						.getPinCodec().encode(newPin.getChars()));
			}
		} catch (GeneralSecurityException e) {
			// Encoding failures surface as a CardApplicationException like any other card error.
			throw CardApplicationException.create(e);
		}
	}

	protected void basicResetCredentialSpe() throws CardApplicationException {
		IPinInfo resettingPinInfo = getPinInfo().getResettingPinInfo();
		IPinInfo pinInfo = getPinInfo();
		if (isP2ReferencesResettingPin()) {
			pinInfo = resettingPinInfo;
		}
		getFileSystem().selectDf(pinInfo.getDirectory(), false);
		ICmdResetRetryCounter cmd = getCommand(ICmdResetRetryCounter.class);
		// A counter-only reset sends only the resetting code, so it goes to the reader as a verify
		// entry with the first prompt; getMsgPrompts always returns at least one entry.
		if (resettingPinInfo.isResetRetryCounterOnly()) {
			RequestAPDU request = cmd.createWithResettingCode(
					pinInfo.getReference(), resettingPinInfo.getPinCodec()
							.getTemplate());
			IMessage[] prompts = getMsgPrompts();
			ResponseAPDU response = getPinEntryApplication()
					.sendVerifyRequest(request,
							resettingPinInfo.getPinCodec(), prompts[0]);
			getCardProduct().checkResponse(request, response);
		} else {
			RequestAPDU request = cmd.create(pinInfo.getReference(),
					resettingPinInfo.getPinCodec().getTemplate(),
					getPinInfo().getPinCodec().getTemplate());
			IMessage[] prompts = getMsgPrompts();
			// the resetting pin tells min..max. So we go for this one ....
			CommonPinCodec modifyCodec = (CommonPinCodec) pinInfo
					.getPinCodec().clone();
			// The reader's length limits are widened to cover both PINs: the smaller minimum and
			// the larger maximum win, e.g. a 6..8 target codec with an 8..12 resetting codec gives
			// 6..12.
			if (resettingPinInfo.getPinCodec().getMinCharacters() < modifyCodec
					.getMinCharacters()) {
				modifyCodec.setMinCharacters(resettingPinInfo.getPinCodec()
						.getMinCharacters());
			}
			if (resettingPinInfo.getPinCodec().getMaxCharacters() > modifyCodec
					.getMaxCharacters()) {
				modifyCodec.setMaxCharacters(resettingPinInfo.getPinCodec()
						.getMaxCharacters());
			}
			// The flag is always true here because the resetting code is always entered together
			// with the new PIN.
			ResponseAPDU response = getPinEntryApplication().sendModifyRequest(
					request, modifyCodec, true, prompts);
			getCardProduct().checkResponse(request, response);
		}
	}

	@Override
	public void configure(IElement config) throws ConfigurationException {
		super.configure(config);

		// The current flag value serves as default, so a configuration without the attribute
		// leaves it unchanged.
		setP2ReferencesResettingPin(ElementTools.getBoolean(config,
				EA_P2_REFERENCES_RESETTING_PIN, isP2ReferencesResettingPin()));
	}

	@Override
	protected IPinInfo[] filterPinInfos(IPinInfo[] pinInfos)
			throws CardApplicationException {
		List<IPinInfo> result = new ArrayList<IPinInfo>();
		IPinStateApplication pinState = (IPinStateApplication) getCardProduct()
				.createCardApplication(getCardConnection(),
						IPinStateApplication.class);
		for (IPinInfo pinInfo : pinInfos) {
			// A PIN is offered only when it is resettable and has a resetting PIN that can
			// currently be verified; PINs without resetting info are dropped, and an empty input
			// yields an empty array.
			if (pinState.getPinState(pinInfo).isResettable()) {
				IPinInfo resettingPinInfo = pinInfo.getResettingPinInfo();
				if ((resettingPinInfo != null)
						&& pinState.getPinState(resettingPinInfo).isVerifiable()) {
					result.add(pinInfo);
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
	 * Single combined prompt for readers without indirect support; it names the terminal, the PIN
	 * and the resetting PIN, and, when a new value is set, the new PIN's length range.
	 */
	protected IMessage getMsgPromptDirect() {
		String terminalName = getCard().getCardTerminal().getName();
		String pinName = getPinInfo().getLabel();
		String resetName = getPinInfo().getResettingPinInfo().getLabel();

		IMessage msg_en_us;
		if (getPinInfo().getResettingPinInfo().isResetRetryCounterOnly()) {
			msg_en_us = getMessage(
					"AbstractResetCredentialApp.pinDirectResetRetryCounter.promptSPE", terminalName, //$NON-NLS-1$
					pinName, resetName);
		} else {
			IPinCodec pinPolicy = getPinInfo().getPinCodec();
			String min = String.valueOf(pinPolicy.getMinCharacters());
			String max = String.valueOf(pinPolicy.getMaxCharacters());
			msg_en_us = getMessage(
					"AbstractResetCredentialApp.pinDirectResetPinValue.promptSPE", terminalName, pinName, //$NON-NLS-1$
					resetName, min, max);
		}
		return MessageTools.createMessage(getMsgPromptCodeAuthentication(),
				msg_en_us.getString(), new Object[] { this, getPinInfo() });
	}

	protected IMessage getMsgPromptNew(boolean signal) {
		String terminalName = getCard().getCardTerminal().getName();
		String pinName = getPinInfo().getLabel();
		IPinCodec pinCodec = getPinInfo().getPinCodec();
		String min = String.valueOf(pinCodec.getMinCharacters());
		String max = String.valueOf(pinCodec.getMaxCharacters());

		IMessage msg_en_us = null;
		if (signal) {
			msg_en_us = getMessage(
					"AbstractResetCredentialApp.pinNew.promptSPE", //$NON-NLS-1$
					terminalName, pinName, min, max);
		} else {
			msg_en_us = getMessage(
					"AbstractResetCredentialApp.pinNew.promptGUI", //$NON-NLS-1$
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
					"AbstractResetCredentialApp.pinRepeat.promptSPE", //$NON-NLS-1$
					terminalName, pinName);
		} else {
			msg_en_us = getMessage(
					"AbstractResetCredentialApp.pinRepeat.promptGUI", //$NON-NLS-1$
					terminalName, pinName);
		}
		return MessageTools.createMessage(getMsgPromptCodeAuthentication(),
				msg_en_us.getString(), new Object[] { this, getPinInfo() });
	}

	protected IMessage getMsgPromptReset(boolean signal) {
		String terminalName = getCard().getCardTerminal().getName();
		String pinName = getPinInfo().getLabel();
		String resetName = getPinInfo().getResettingPinInfo().getLabel();

		IMessage msg_en_us = null;
		if (signal) {
			msg_en_us = getMessage(
					"AbstractResetCredentialApp.pinReset.promptSPE", //$NON-NLS-1$
					terminalName, pinName, resetName);
		} else {
			msg_en_us = getMessage(
					"AbstractResetCredentialApp.pinReset.promptGUI", //$NON-NLS-1$
					terminalName, pinName, resetName);
		}
		return MessageTools.createMessage(getMsgPromptCodeAuthentication(),
				msg_en_us.getString(), new Object[] { this, getPinInfo() });
	}

	protected IMessage[] getMsgPrompts() throws CardApplicationException {
		ArrayList<IMessage> result = new ArrayList<IMessage>(3);
		// For a counter-only reset the choice rests on indirect verify support, otherwise on
		// indirect modify support, both checked against the resetting PIN's codec; without support
		// one direct prompt replaces the separate ones.
		if (getPinInfo().getResettingPinInfo().isResetRetryCounterOnly()) {
			if (getPinEntryApplication().supportsPinVerifyIndirect(
					getPinInfo().getResettingPinInfo().getPinCodec())) {
				result.add(getMsgPromptReset(true));
			} else {
				result.add(getMsgPromptDirect());
			}
		} else {
			if (getPinEntryApplication().supportsPinModifyIndirect(
					getPinInfo().getResettingPinInfo().getPinCodec())) {
				result.add(getMsgPromptReset(true));
				result.add(getMsgPromptNew(true));
				result.add(getMsgPromptRepeat(true));
			} else {
				result.add(getMsgPromptDirect());
			}
		}
		return result.toArray(new IMessage[result.size()]);
	}

	protected IMessage getMsgTitleNew(boolean signal) {
		return getMessage("AbstractResetCredentialApp.pinNew.title"); //$NON-NLS-1$
	}

	protected IMessage getMsgTitleRepeat(boolean signal) {
		return getMessage("AbstractResetCredentialApp.pinRepeat.title"); //$NON-NLS-1$
	}

	/**
	 * As with the other titles, the signal flag is ignored.
	 */
	protected IMessage getMsgTitleReset(boolean signal) {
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

	@Override
	protected boolean isSpeSupported() throws CardApplicationException {
		// Checked against the resetting PIN's codec, since that code is what the reader collects
		// in both SPE variants.
		return getPinEntryApplication().supportsPinModify(
				getPinInfo().getResettingPinInfo().getPinCodec())
				&& !isDisableSPE();
	}

	@Override
	public void resetCredential() throws CardApplicationException {
		basicBeginTransaction();
		// The literal path needs both PINs, even for a counter-only reset that never encodes the
		// new one; if either is empty the reader or GUI path runs instead.
		if (!(CryptoTools.isEmpty(getResettingPin()) || CryptoTools
				.isEmpty(getNewPin()))) {
			basicResetCredentialLiteral(getResettingPin(), getNewPin());
		} else if (isSpeSupported()) {
			basicResetCredentialSpe();
		} else {
			// Enforced SPE stops here before the GUI asks for anything.
			if (isEnforceSPE()) {
				throw new SpeRequiredException();
			}
			basicResetCredentialGui();
		}
	}

	@Override
	public void setNewPin(Secret newPin) {
		this.newPin = newPin;
	}

	protected void setP2ReferencesResettingPin(boolean p2ReferencesResettingPin) {
		this.p2ReferencesResettingPin = p2ReferencesResettingPin;
	}

	@Override
	public void setResettingPin(Secret resettingPin) {
		this.resettingPin = resettingPin;
	}
}
