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
 * Support class for authentication related functions.
 * 
 */
abstract public class AbstractCredentialApp extends CardApplicationAdapter {

	/**
	 * Holds the PIN all cmd methods and subclasses act on; callers set it before issuing commands.
	 */
	private final static IMessageBundle Msg = PACKAGE.Messages;

	/** current PIN instance for commands */
	private IPinInfo pinInfo;

	public AbstractCredentialApp() {
		super();
	}

	/**
	 * Generate the {@link ICmdChangeReferenceData} APDU containing both the
	 * old and the new secret and send it.
	 * 
	 * @param pinInfo
	 *            The {@link IPinInfo} of the secret to set.
	 * 
	 * @param pinCodec
	 *            The {@link IPinCodec} used to encode both secrets.
	 * 
	 * @param secret
	 *            The old secret.
	 * @param newSecret
	 *            The new secret to set
	 * 
	 * @return the response APDU.
	 * 
	 * @throws CardApplicationException
	 */
	protected ResponseAPDU cmdChangeCredential(final IPinInfo pinInfo,
			final IPinCodec pinCodec, final Secret secret, Secret newSecret)
			throws CardApplicationException {
		// Both secrets are encoded with the given codec, which may differ from the PIN's own
		// codec.
		byte[] secretBlock;
		byte[] newSecretBlock;
		try {
			secretBlock = pinCodec.encode(secret.getChars());
			newSecretBlock = pinCodec.encode(newSecret.getChars());
		} catch (GeneralSecurityException e) {
			// A codec failure, for example a length outside the codec's limits, is wrapped so
			// callers only handle CardApplicationException.
			throw CardApplicationException.create(e);
		}
		ICmdChangeReferenceData cmd = getCommand(ICmdChangeReferenceData.class);
		RequestAPDU req = cmd.create(pinInfo.getReference(), secretBlock,
				newSecretBlock);
		return sendRequest(cmd, req);
	}

	/**
	 * Generate the {@link ICmdChangeReferenceData} APDU containing only the
	 * new secret and send it.
	 * <p>
	 * The new secret is encoded with the {@link IPinCodec} of the given
	 * {@link IPinInfo}.
	 * 
	 * @param pinInfo
	 *            The {@link IPinInfo} of the secret to set.
	 * 
	 * @param newSecret
	 *            The new secret to be set.
	 * 
	 * @return The response APDU.
	 * 
	 * @throws CardApplicationException
	 */
	protected ResponseAPDU cmdChangeCredential(final IPinInfo pinInfo,
			Secret newSecret) throws CardApplicationException {
		RequestAPDU req;
		// Only the new secret is sent, so the card must already consider the PIN verified.
		IPinCodec pinCodec = pinInfo.getPinCodec();
		byte[] newSecretBlock;
		try {
			newSecretBlock = pinCodec.encode(newSecret.getChars());
		} catch (GeneralSecurityException e) {
			throw CardApplicationException.create(e);
		}
		ICmdChangeReferenceData cmd = getCommand(ICmdChangeReferenceData.class);
		req = cmd.create(pinInfo.getReference(), newSecretBlock);
		return sendRequest(cmd, req);
	}

	/**
	 * Reset without resetting code; the card decides whether that is permitted.
	 */
	protected ResponseAPDU cmdResetRetryCounter(IPinInfo pinInfo)
			throws CardApplicationException {
		ICmdResetRetryCounter cmd = getCommand(ICmdResetRetryCounter.class);
		RequestAPDU req = cmd.create(pinInfo.getReference());
		return sendRequest(cmd, req);
	}

	protected ResponseAPDU cmdResetRetryCounter(IPinInfo pinInfo,
			byte[] resettingCodeEncoded) throws CardApplicationException {
		ICmdResetRetryCounter cmd = getCommand(ICmdResetRetryCounter.class);
		RequestAPDU req = cmd.createWithResettingCode(pinInfo.getReference(),
				resettingCodeEncoded);
		return sendRequest(cmd, req);
	}

	protected ResponseAPDU cmdResetRetryCounter(IPinInfo pinInfo,
			byte[] resettingCodeEncoded, byte[] newSecretEncoded)
			throws CardApplicationException {
		ICmdResetRetryCounter cmd = getCommand(ICmdResetRetryCounter.class);
		RequestAPDU req = cmd.create(pinInfo.getReference(),
				resettingCodeEncoded, newSecretEncoded);
		return sendRequest(cmd, req);
	}

	/**
	 * Filter the <code>pinInfos</code> for the ones usable with this
	 * application.
	 * 
	 * @param pinInfos
	 * 
	 * @return An array of {@link IPinInfo} which can be used with this
	 *         application. Returns the initial array if not overwritten.
	 * 
	 * @throws CardApplicationException
	 *             if an error occurs.
	 * 
	 */
	protected IPinInfo[] filterPinInfos(IPinInfo[] pinInfos)
			throws CardApplicationException {
		// Default keeps every PIN; subclasses narrow the list.
		return pinInfos;
	}

	@Override
	public IPinInfo getAuthenticationPinInfo() {
		return getPinInfo();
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
