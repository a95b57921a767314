/*
 * Changes a PIN on the card by one of three routes chosen in changeCredential: literal old and new
 * values set by the caller, a pin-entry device that collects the values itself (SPE), or three
 * dialog prompts. Each route acts on the PIN held in the inherited pinInfo field, which the
 * same-value-for-all option rewrites in turn to each supported PIN before its change is sent. The
 * literal route verifies the old value unless the PIN is already verified, then sends a
 * change-reference-data command in explicit or old-and-new form. Prompt messages are built from
 * the terminal name, the PIN label and the codec's length limits, and the PIN values and flags
 * must be set before changeCredential is called.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardAuthenticationFailedException;
import de.obvara.security.smartcard.model.app.CardStatusCodeException;
import de.obvara.security.smartcard.model.app.SpeRequiredException;
import de.obvara.security.smartcard.model.cmd.ICmdChangeReferenceData;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.lang.LangTools;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.ArrayList;
import java.util.List;

/**
 * A common base class for applications implementing {@link IChangeCredentialApplication}
 * interface.
 */
public abstract class AbstractChangeCredentialApp extends AbstractCredentialApp implements IChangeCredentialApplication {
	
	@SuppressWarnings("hiding")
	private static final IMessageBundle Msg = PACKAGE.Messages;
	
	@SuppressWarnings("hiding")
	private static final ILogger Log = PACKAGE.Log;
	
	/**
	 * Apply the same values to each credential
	 */
	private boolean sameValueForAllPins = false;
	
	/**
	 * Set the old PIN value according to "changePin"
	 */
	private Secret oldPin;
	
	/**
	 * Set the new PIN value according to "changePin"
	 */
	private Secret newPin;
	
	/**
	 * Prompt for the old credential value demand according to SPE restrictions
	 */
	private boolean enterCurrentPin = true;
	
	/**
	 * Depending on the previously configured properties this operation will perform a pin
	 * modification trying an SPE sequence or a dialog.
	 * 
	 * @throws CardApplicationException
	 */
	protected void basicChangeCredentialGui() throws CardApplicationException {
		// All three dialog prompts are answered before any card command, so a mismatch between the
		// new value and its repetition aborts with nothing sent to the card.
		Secret oldSecret = queryPin(getMsgTitleOld(false), getMsgPromptOld(false));
		Secret newSecret = queryPin(getMsgTitleNew(false), getMsgPromptNew(false));
		Secret newSecret2 = queryPin(getMsgTitleRepeat(false), getMsgPromptRepeat(false));
		if (!LangTools.equals(newSecret, newSecret2)) {
			throw new CardAuthenticationFailedException(getMessage("AbstractChangeCredentialApp.error.PinMismatch").getString());
		}
		// setPinInfo overwrites the current pinInfo for each supported entry and leaves it on the
		// last one; the single old value entered is used for every PIN that still needs verifying.
		if (isSameValueForAllPins()) {
			IPinInfo[] pinInfos = getSupportedPinInfos();
			for (IPinInfo info : pinInfos) {
				setPinInfo(info);
				Log.log(Level.INFO, "set all pins to same value, changing pin " + getPinInfo().getLabel());
				basicChangeCredentialLiteral(oldSecret, newSecret);
			}
		}
		else {
			basicChangeCredentialLiteral(oldSecret, newSecret);
		}
	}
	
	/**
	 * Change the literal value of the pin with old secret value "oldSecret" to the new
	 * value "newSecret".
	 * 
	 * @throws CardApplicationException
	 */
	protected void basicChangeCredentialLiteral(Secret oldSecret, Secret newSecret) throws CardApplicationException {
		// Selecting the PIN's directory comes first, so both the verify and the change command are
		// sent with that DF current.
		getFileSystem().selectDf(getPinInfo().getDirectory(), false);
		if (!isVerified(getPinInfo())) {
			try {
				cmdVerify(getPinInfo(), oldSecret);
			}
			catch (CardStatusCodeException e) {
				// Status words 6984, 6985 and 6A80 from the verify are swallowed and the change
				// command is still sent; any other status, for example 0x63 0xC2, is rethrown
				// before any change is attempted.
				if (e.getSw1() == 0x69 && e.getSw2() == 0x84) {
					// reference data not usable
				}
				else if (e.getSw1() == 0x69 && e.getSw2() == 0x85) {
					// conditions of use not satisfied
				}
				else if (e.getSw1() == 0x6A && e.getSw2() == 0x80) {
					// incorrect parameters in data field
				}
				else {
					throw e;
				}
			}
		}
		ICmdChangeReferenceData command = getCommand(ICmdChangeReferenceData.class);
		// In explicit mode only the new value is encoded and sent, resting on the verification
		// above; otherwise both old and new values are encoded with the PIN's codec and sent in
		// one command.
		if (command.isExplicitModeSupported()) {
			cmdChangeCredential(getPinInfo(), newSecret);
		}
		else {
			cmdChangeCredential(getPinInfo(), getPinInfo().getPinCodec(), oldSecret, newSecret);
		}
	}
	
	/**
	 * Depending on the previously configured properties this operation will perform a pin
	 * change trying an SPE sequence with a dialog or purely in SPE mode (DIRECT).
	 * 
	 * @throws CardApplicationException
	 */
	protected void basicChangeCredentialSpe() throws CardApplicationException {
		// No PIN value is encoded here: the command is built from the codec's template, twice when
		// the current PIN must be entered and once otherwise, and the values come from the
		// pin-entry device when sendModifyRequest runs.
		getFileSystem().selectDf(getPinInfo().getDirectory(), false);
		IPinCodec pinCodec = getPinInfo().getPinCodec();
		RequestAPDU request;
		ICmdChangeReferenceData command = getCommand(ICmdChangeReferenceData.class);
		if (isEnterCurrentPin()) {
			request = command.create(getPinInfo().getReference(), pinCodec.getTemplate(), pinCodec.getTemplate());
		}
		else {
			request = command.create(getPinInfo().getReference(), pinCodec.getTemplate());
		}
		// Whether the device handles modification indirectly for this codec decides which prompt
		// set getMsgPrompts builds.
		boolean indirectMode = getPinEntryApplication().supportsPinModifyIndirect(getPinInfo().getPinCodec());
		ResponseAPDU response = getPinEntryApplication().sendModifyRequest(request, pinCodec, isEnterCurrentPin(), getMsgPrompts(indirectMode));
		getCardProduct().checkResponse(request, response);
	}
	
	@Override
	public void changeCredential() throws CardApplicationException {
		// The transaction is begun before any selection or PIN command, and ended on return when
		// it was not active before.
		boolean transactionBegun = !getCardConnection().isTransactionActive();
		basicBeginTransaction();
		try {
			// A non-empty newPin selects the literal route even when SPE is available; oldPin is
			// passed on unchanged.
			if (!CryptoTools.isEmpty(getNewPin())) {
				// new credential explicitly given by caller
				if (isSameValueForAllPins()) {
					IPinInfo[] pinInfos = getSupportedPinInfos();
					for (IPinInfo info : pinInfos) {
						setPinInfo(info);
						Log.log(Level.INFO, "set all pins to same value, changing pin " + getPinInfo().getLabel());
						basicChangeCredentialLiteral(getOldPin(), getNewPin());
					}
				}
				else {
					basicChangeCredentialLiteral(getOldPin(), getNewPin());
				}
			}
			else {
				// check amongst what's possible
				if (isSpeSupported()) {
					basicChangeCredentialSpe();
				}
				else {
					// Enforcement refuses the dialog only for a single PIN; with
					// sameValueForAllPins the dialog runs even when SPE is enforced, since the SPE
					// route is never taken for that case.
					if (isEnforceSPE() && !isSameValueForAllPins()) {
						throw new SpeRequiredException();
					}
					basicChangeCredentialGui();
				}
			}
		} finally {
			if (transactionBegun) {
				try {
					getCardConnection().endTransaction();
				} catch (CardException e) {
					// ignore, so that the change's own failure is not hidden
				}
			}
		}
	}
	
	/**
	 * Return only the {@link IPinInfo}s, which are eligible to change
	 */
	@Override
	protected IPinInfo[] filterPinInfos(IPinInfo[] familyArray) throws CardApplicationException {
		List<IPinInfo> candidates = new ArrayList<IPinInfo>();
		// Each PIN's state is read through an IPinStateApplication created on the same connection;
		// isFixed is tested first, so the state of a fixed PIN is never queried. Example: for a
		// fixed PIN, a changeable PIN and an unchangeable PIN the result has length 1.
		IPinStateApplication pinStateApplication = getCardProduct().createCardApplication(getCardConnection(), IPinStateApplication.class);
		for (IPinInfo pinInfo : familyArray) {
			if (!pinInfo.isFixed() && pinStateApplication.getPinState(pinInfo).isChangeable()) {
				candidates.add(pinInfo);
			}
		}
		return candidates.toArray(new IPinInfo[candidates.size()]);
	}
	
	/**
	 * The {@link ICardApplication} type implemented.
	 */
	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IChangeCredentialApplication.class;
	}
	
	@Override
	protected IMessageBundle getMessageBundle() {
		return Msg;
	}
	
	@Override
	protected String getMsgPromptCodePrefix() {
		return "ChangeCredentialApp";
	}
	
	/**
	 * @see #getMsgPromptNew(boolean)
	 */
	protected IMessage getMsgPromptDirect() {
		// Single prompt used in direct mode when the current PIN is entered, so one message covers
		// both entries; the codec limits are passed as strings, e.g. "4" and "8".
		String cardTerminal = getCard().getCardTerminal().getName();
		String label = getPinInfo().getLabel();
		IPinCodec pinCodec = getPinInfo().getPinCodec();
		String minCharacters = String.valueOf(pinCodec.getMinCharacters());
		String maxCharacters = String.valueOf(pinCodec.getMaxCharacters());
		IMessage message = getMessage("AbstractChangeCredentialApp.pinDirect.promptSPE", cardTerminal, label, minCharacters,
				maxCharacters);
		// The message takes its code from getMsgPromptCodeAuthentication and carries this
		// application and the current PinInfo as arguments.
		return MessageTools.createMessage(getMsgPromptCodeAuthentication(), message.getString(), new Object[] { this, getPinInfo() });
	}
	
	protected IMessage getMsgPromptNew(boolean custom) {
		String cardTerminal = getCard().getCardTerminal().getName();
		String label = getPinInfo().getLabel();
		IPinCodec pinCodec = getPinInfo().getPinCodec();
		String minCharacters = String.valueOf(pinCodec.getMinCharacters());
		String maxCharacters = String.valueOf(pinCodec.getMaxCharacters());
		IMessage message;
		// custom selects the SPE wording; getMsgPrompts always passes true and
		// basicChangeCredentialGui always passes false.
		if (custom) {
			message = getMessage("AbstractChangeCredentialApp.pinNew.promptSPE", cardTerminal, label, minCharacters, maxCharacters);
		}
		else {
			message = getMessage("AbstractChangeCredentialApp.pinNew.promptGUI", cardTerminal, label, minCharacters, maxCharacters);
		}
		return MessageTools.createMessage(getMsgPromptCodeAuthentication(), message.getString(), new Object[] { this, getPinInfo() });
	}
	
	protected IMessage getMsgPromptOld(boolean custom) {
		String cardTerminal = getCard().getCardTerminal().getName();
		String label = getPinInfo().getLabel();
		IMessage message;
		if (custom) {
			message = getMessage("AbstractChangeCredentialApp.pinOld.promptSPE", cardTerminal, label);
		}
		else {
			message = getMessage("AbstractChangeCredentialApp.pinOld.promptGUI", cardTerminal, label);
		}
		return MessageTools.createMessage(getMsgPromptCodeAuthentication(), message.getString(), new Object[] { this, getPinInfo() });
	}
	
	protected IMessage getMsgPromptRepeat(boolean custom) {
		String cardTerminal = getCard().getCardTerminal().getName();
		String label = getPinInfo().getLabel();
		IMessage message;
		if (custom) {
			message = getMessage("AbstractChangeCredentialApp.pinRepeat.promptSPE", cardTerminal, label);
		}
		else {
			message = getMessage("AbstractChangeCredentialApp.pinRepeat.promptGUI", cardTerminal, label);
		}
		return MessageTools.createMessage(getMsgPromptCodeAuthentication(), message.getString(), new Object[] { this, getPinInfo() });
	}
	
	protected IMessage[] getMsgPrompts(boolean isIndirect) throws CardApplicationException {
		// Indirect mode with the current PIN yields old, new and repeat (3 messages), indirect
		// without it yields new and repeat (2); direct mode yields one message, the combined
		// prompt when the current PIN is entered, otherwise the new-PIN prompt.
		ArrayList<IMessage> messages = new ArrayList<IMessage>(3);
		if (isIndirect) {
			if (isEnterCurrentPin()) {
				messages.add(getMsgPromptOld(true));
			}
			messages.add(getMsgPromptNew(true));
			messages.add(getMsgPromptRepeat(true));
		}
		else {
			if (isEnterCurrentPin()) {
				messages.add(getMsgPromptDirect());
			}
			else {
				messages.add(getMsgPromptNew(true));
			}
		}
		return messages.toArray(new IMessage[messages.size()]);
	}
	
	protected IMessage getMsgTitleNew(boolean custom) {
		return getMessage("AbstractChangeCredentialApp.pinNew.title");
	}
	
	protected IMessage getMsgTitleOld(boolean custom) {
		return getMessage("AbstractChangeCredentialApp.pinOld.title");
	}
	
	protected IMessage getMsgTitleRepeat(boolean custom) {
		// Reads Msg directly, while the other two title getters go through getMessage.
		return Msg.getMessage("AbstractChangeCredentialApp.pinRepeat.title");
	}
	
	public Secret getNewPin() {
		return newPin;
	}
	
	public Secret getOldPin() {
		return oldPin;
	}
	
	public boolean isEnterCurrentPin() {
		return enterCurrentPin;
	}
	
	@Override
	public boolean isSameValueForAllPins() {
		return sameValueForAllPins;
	}
	
	@Override
	protected boolean isSpeSupported() throws CardApplicationException {
		// All three conditions must hold; with sameValueForAllPins set, changes always use the
		// dialog or caller-supplied values.
		return getPinEntryApplication().supportsPinModify(getPinInfo().getPinCodec()) && !isDisableSPE() && !isSameValueForAllPins();
	}
	
	/**
	 * Only the SPE route reads this flag: false builds the command with just the new-value
	 * template and drops the old-PIN prompt, while the literal and dialog routes always use an old
	 * value.
	 */
	public void setEnterCurrentPin(boolean enterCurrentPin) {
		this.enterCurrentPin = enterCurrentPin;
	}
	
	@Override
	public void setNewPin(Secret newPin) {
		this.newPin = newPin;
	}
	
	@Override
	public void setOldPin(Secret oldPin) {
		this.oldPin = oldPin;
	}
	
	@Override
	public void setSameValueForAllPins(boolean sameValueForAllPins) {
		this.sameValueForAllPins = sameValueForAllPins;
	}
}
