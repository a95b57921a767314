package de.obvara.security.smartcard.os.cardos;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.cmd.ICmdChangeReferenceData;
import de.obvara.security.smartcard.model.cmd.ICmdVerify;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.message.IMessage;

/**
 * A strategy to initialize the QES PIN credential via GUI or secure PIN
 * entry, unlocked using the QES transport PIN.
 * <br>
 * <br>
 * Targeted operating systems: Card OS
 */
public class InitializeCredentialSinglecardApp extends
		CardOsInitializeCredentialApp {

	@Override
	protected void basicInitializeCredentialLiteral(Secret pTransportPin,
			Secret pNewPin) throws CardApplicationException {

		// QES transport PIN
		IPinInfo piDfQes = getCardInfo().lookupPinInfo(
				"PIN.QES.Transport");

		getFileSystem().selectDf(piDfQes.getDirectory(), false);
		// The transport PIN is verified only if the card does not already report it verified.
		if (!isVerified(piDfQes)) {
			cmdVerify(piDfQes, pTransportPin);
		}

		cmdChangeCredential(getPinInfo(), pNewPin);

		// reset the PUK of the new PIN, failures are only logged
		try {
			// A failed PUK reset is logged and does not stop the PINs being marked as initialized.
			resetQSigPuk(getPinInfo());
		} catch (CardApplicationException e) {
			Log.error("Failed resetting QSig PUK:" + e.getLocalizedMessage(), e);
		}

		markPinsAsInitialized();

	}

	@Override
	protected void basicInitializeCredentialSpe() throws CardApplicationException {
		// QES transport PIN
		IPinInfo piDfQes = getCardInfo().lookupPinInfo(
				"PIN.QES.Transport");

		// only a PIN in the DF QES is handled here
		if (!piDfQes.getDirectory().equals(getPinInfo().getDirectory())) {
			return;
		}
		getFileSystem().selectDf(piDfQes.getDirectory(), false);

		// entering transport password
		IMessage[] messages = getMsgPrompts(true);
		//
		// verify the transport PIN with a Verify command.
		ICmdVerify cmdVerify = getCommand(ICmdVerify.class);
		RequestAPDU verifyTemplate = cmdVerify.create(piDfQes.getReference(),
				piDfQes.getPinCodec().getTemplate());
		// The transport PIN is entered on the PIN pad; only the first prompt is used for it.
		ResponseAPDU response = getPinEntryApplication().sendVerifyRequest(
				verifyTemplate, piDfQes.getPinCodec(), messages[0]);
		ICmdChangeReferenceData cmdModify = getCommand(ICmdChangeReferenceData.class);
		getCardProduct().checkResponse(verifyTemplate, response);

		// activate credential with a ChangeReferenceData command.
		RequestAPDU template = cmdModify.create(getPinInfo().getReference(),
				getPinInfo().getPinCodec().getTemplate());

		IMessage[] modifyMessages = new IMessage[2];
		// With more than two prompts, the two after the verify prompt are used for new and repeat;
		// otherwise the array is passed unchanged.
		if (messages.length > 2)
			System.arraycopy(messages, 1, modifyMessages, 0, 2);
		else
			modifyMessages = messages;

		response = getPinEntryApplication().sendModifyRequest(template,
				getPinInfo().getPinCodec(), false, modifyMessages);
		getCardProduct().checkResponse(template, response);

		// reset the PUK of the new PIN, failures are only logged
		try {
			resetQSigPuk(getPinInfo());
		} catch (CardApplicationException e) {
			Log.error("Failed resetting QSig PUK:" + e.getLocalizedMessage(), e);
		}

		markPinsAsInitialized();

	}

	protected void resetQSigPuk(IPinInfo credential)
			throws CardApplicationException {
		IPinInfo puk = credential.getResettingPinInfo();
		// Without a resetting PIN info no retry counter reset is sent.
		if (null != puk)
			cmdResetRetryCounter(puk);
	}

}
