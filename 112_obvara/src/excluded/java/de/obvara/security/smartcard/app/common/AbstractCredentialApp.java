package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.cmd.ICmdChangeReferenceData;
import de.obvara.security.smartcard.model.cmd.ICmdResetRetryCounter;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.message.IMessageBundle;

import java.security.GeneralSecurityException;

/**
 * A common base class for cardapplications that allow to set or reset retry counter and
 * retry value.
 */
public abstract class AbstractCredentialApp extends CardApplicationAdapter {
	
	@SuppressWarnings("hiding")
	private static final IMessageBundle Msg = PACKAGE.Messages;
	
	private IPinInfo pinInfo;
	
	/**
	 * Delegate to {@link ICmdChangeReferenceData#create(int, byte[], byte[])}.
	 * <p>
	 * The old and new secrets are encoded using <code>pinCodec</code> before they are
	 * transmitted to the card.
	 * 
	 * @param pinInfo
	 * @param pinCodec
	 * @param oldSecret
	 * @param newSecret
	 * 
	 * @return The response
	 * 
	 * @throws CardApplicationException
	 *           In case of errors
	 */
	protected ResponseAPDU cmdChangeCredential(IPinInfo pinInfo, IPinCodec pinCodec, Secret oldSecret, Secret newSecret)
			throws CardApplicationException {
		byte[] oldEncoded;
		byte[] newEncoded;
		try {
			// Both secrets are encoded before any command is built, so a codec failure sends
			// nothing to the card.
			oldEncoded = pinCodec.encode(oldSecret.getChars());
			newEncoded = pinCodec.encode(newSecret.getChars());
		}
		catch (GeneralSecurityException e) {
			// Codec errors are wrapped so that callers only deal with CardApplicationException.
			throw CardApplicationException.create(e);
		}
		ICmdChangeReferenceData cmd = getCommand(ICmdChangeReferenceData.class);
		int reference = pinInfo.getReference();
		// Both encoded values go into one change command; the card checks the old value itself.
		RequestAPDU request = cmd.create(reference, oldEncoded, newEncoded);
		return sendRequest(cmd, request);
	}
	
	/**
	 * Delegate to {@link ICmdChangeReferenceData#create(int, byte[])}.
	 * <p>
	 * The new reference value only needs to be encoded. The result is transmitted as
	 * binary data to the card.
	 * 
	 * @param pinInfo
	 * @param newSecret
	 * 
	 * @return The response
	 * 
	 * @throws CardApplicationException
	 *           In case of errors
	 */
	protected ResponseAPDU cmdChangeCredential(IPinInfo pinInfo, Secret newSecret) throws CardApplicationException {
		IPinCodec pinCodec = pinInfo.getPinCodec();
		byte[] newEncoded;
		try {
			// Only the new value is encoded; this form relies on the PIN already being verified.
			newEncoded = pinCodec.encode(newSecret.getChars());
		}
		catch (GeneralSecurityException e) {
			throw CardApplicationException.create(e);
		}
		ICmdChangeReferenceData cmd = getCommand(ICmdChangeReferenceData.class);
		int reference = pinInfo.getReference();
		RequestAPDU request = cmd.create(reference, newEncoded);
		return sendRequest(cmd, request);
	}
	
	/**
	 * @param pinInfo
	 * 
	 * @throws CardApplicationException
	 *           In case of errors
	 */
	protected ResponseAPDU cmdResetRetryCounter(IPinInfo pinInfo) throws CardApplicationException {
		ICmdResetRetryCounter cmd = getCommand(ICmdResetRetryCounter.class);
		int reference = pinInfo.getReference();
		RequestAPDU request = cmd.create(reference);
		return sendRequest(cmd, request);
	}
	
	/**
	 * @param pinInfo
	 * @param pin
	 * 
	 * @throws CardApplicationException
	 *           In case of errors
	 */
	protected ResponseAPDU cmdResetRetryCounter(IPinInfo pinInfo, byte[] pin) throws CardApplicationException {
		ICmdResetRetryCounter cmd = getCommand(ICmdResetRetryCounter.class);
		int reference = pinInfo.getReference();
		// The resetting code is sent with no new reference value, so the PIN value itself is left
		// unchanged.
		RequestAPDU request = cmd.createWithResettingCode(reference, pin);
		return sendRequest(cmd, request);
	}
	
	/**
	 * @param pinInfo
	 * @param pin
	 * @param newReference
	 * 
	 * @throws CardApplicationException
	 *           In case of errors
	 */
	protected ResponseAPDU cmdResetRetryCounter(IPinInfo pinInfo, byte[] pin, byte[] newReference) throws CardApplicationException {
		ICmdResetRetryCounter cmd = getCommand(ICmdResetRetryCounter.class);
		int reference = pinInfo.getReference();
		// Sends both the resetting code and the new reference value in one command.
		RequestAPDU request = cmd.create(reference, pin, newReference);
		return sendRequest(cmd, request);
	}
	
	/**
	 * This default implementation returns all {@link IPinInfo} in the given
	 * <code>pinInfos</code> array.<br>
	 * Subclasses may override to perform issuerspecific filtering.
	 * 
	 * @param pinInfos
	 * 
	 * @return An array of filtered {@link IPinInfo}.
	 * 
	 * @throws CardApplicationException
	 *           In case of errors
	 */
	protected IPinInfo[] filterPinInfos(IPinInfo[] pinInfos) throws CardApplicationException {
		return pinInfos;
	}
	
	/**
	 * Provide configured {@link IPinInfo} object to subclasses.
	 */
	@Override
	public IPinInfo getAuthenticationPinInfo() {
		return pinInfo;
	}
	
	@Override
	protected IMessageBundle getMessageBundle() {
		return Msg;
	}
	
	public IPinInfo getPinInfo() {
		return pinInfo;
	}
	
	public void setPinInfo(IPinInfo pinInfo) {
		this.pinInfo = pinInfo;
	}
}
