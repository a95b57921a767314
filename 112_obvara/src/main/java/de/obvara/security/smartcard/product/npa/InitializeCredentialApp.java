/*
 * Sets up a new PIN on the card through a secure PIN entry device (SPE). First PACE is run with
 * the eID PIN. Then the QSig PIN and its private key are terminated before the generic SPE
 * initialization, or, for the eID PIN, a reset-retry-counter modify request goes through the PIN
 * entry application. initializeCredential is the entry point: it needs SPE support and always
 * calls basicBeginTransaction before any credential step.
 */
package de.obvara.security.smartcard.product.npa;

import de.obvara.security.smartcard.app.common.AbstractInitializeCredentialApp;
import de.obvara.security.smartcard.app.common.IPinStateApplication;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.SpeRequiredException;
import de.obvara.security.smartcard.model.cmd.ICmdResetRetryCounter;
import de.obvara.security.smartcard.model.cmd.ICmdTerminate;
import de.obvara.security.smartcard.os.npa.CmdTerminate;
import de.obvara.tools.message.IMessage;
import de.obvara.tr3110.pace.IPaceApplication;
import de.obvara.tr3110.pace.PaceTools;

public class InitializeCredentialApp extends AbstractInitializeCredentialApp {

	@Override
	protected void basicBeginTransaction() throws CardApplicationException {
		// Both values are passed unchanged to every PACE run in this method; for the eID PIN both
		// stay null.
		String chatId;
		byte[] discretionaryData;
		if ("PIN.QSIG".equals(getPinInfo().getId())) {
			chatId = "0.4.0.127.0.7.3.1.2.3";
			discretionaryData = IPaceApplication.DD_SIGNATURE_TERMINAL;
		} else if ("PIN.PIN".equals(getPinInfo().getId())) {
			chatId = null;
			discretionaryData = null;
		} else {
			// Any other PIN id stops here, so later steps only ever see PIN.QSIG or PIN.PIN.
			throw new CardApplicationException("only QSig or eID PINs supported");
		}

		// PACE always authenticates with the eID PIN, even when the QSig PIN is being initialized;
		// the QSig case only adds the chat id and signature terminal data.
		IPinInfo pinPinInfo = getCardInfo().lookupPinInfo(
				"PIN.PIN");
		if (isPinSuspended(pinPinInfo)) {
			// a suspended PIN must be resumed by a PACE run with the CAN first
			IPinInfo pinCanInfo = getCardInfo().lookupPinInfo("PIN.CAN");
			PaceTools.establishPaceChannel(getCardConnection(), getPinInfo()
					.getDirectory(), pinCanInfo, null, chatId, discretionaryData);
		}
		// This run happens in every case, after the CAN run when one was needed.
		PaceTools.establishPaceChannel(getCardConnection(), getPinInfo()
				.getDirectory(), pinPinInfo, null, chatId, discretionaryData);

		// The superclass step runs only after both PACE calls succeeded; an exception from either
		// skips it.
		super.basicBeginTransaction();
	}

	protected void basicInitializeCredentialQSig()
			throws CardApplicationException {
		getFileSystem().selectDf(getPinInfo().getDirectory(), false);
		// The PIN is terminated before its key, and both commands follow the selection of the
		// PIN's directory.
		terminatePinQes();
		terminatePrKeyQes();

		super.basicInitializeCredentialSpe();
	}

	protected void basicInitializeCredentialSpePin()
			throws CardApplicationException {
		getFileSystem().selectDf(getPinInfo().getDirectory(), false);
		IPinCodec pinCodec = getPinInfo().getPinCodec();
		ICmdResetRetryCounter cmdReset = getCommand(ICmdResetRetryCounter.class);
		// The request is built from the codec's template rather than from a real PIN value, and is
		// handed to the PIN entry application together with the codec.
		RequestAPDU template = cmdReset.createWithNewReferenceData(
				getPinInfo().getReference(), pinCodec.getTemplate());
		ResponseAPDU response = getPinEntryApplication()
				.sendModifyRequest(template, pinCodec, isEnterCurrentPin(),
						getMsgPrompts(false));
		// checkResponse judges the card's status against the request that produced it.
		getCardProduct().checkResponse(template, response);
	}

	@Override
	protected IMessage[] getMsgPrompts(boolean indirect)
			throws CardApplicationException {
		// indirect is ignored: the new and repeat prompts are always built with true.
		return new IMessage[] { getMsgPromptNew(true), getMsgPromptRepeat(true) };
	}

	public void initializeCredential() throws CardApplicationException {
		// Without SPE support nothing is sent and SpeRequiredException is thrown.
		if (isSupportedSPE()) {
			basicBeginTransaction();
			if ("PIN.QSIG".equals(getPinInfo().getId())) {
				basicInitializeCredentialQSig();
			} else {
				basicInitializeCredentialSpePin();
			}
		} else {
			throw new SpeRequiredException();
		}
	}

	public boolean isEnterCurrentPin() {
		// always new
		return false;
	}

	private boolean isPinSuspended(IPinInfo pinInfo)
			throws CardApplicationException {
		// A separate pin state application is created on the same card connection to read the
		// state.
		IPinStateApplication pinStateApp = getCardProduct()
				.createCardApplication(getCardConnection(),
						IPinStateApplication.class);
		PinState pinState = pinStateApp.getPinState(pinInfo);
		// Only a retry count of exactly 1 counts; a count of 0 or 3 returns false and skips the
		// CAN run.
		return (pinState.getRetries() == 1);
	}

	private void terminatePinQes() throws CardApplicationException {
		CmdTerminate cmd = (CmdTerminate) getCommand(ICmdTerminate.class);
		RequestAPDU req = cmd.createTerminatePin(getPinInfo().getReference());
		sendRequest(cmd, req);
	}

	private void terminatePrKeyQes() throws CardApplicationException {
		CmdTerminate cmd = (CmdTerminate) getCommand(ICmdTerminate.class);
		// 132 is a fixed key reference, independent of the PIN info.
		RequestAPDU req = cmd.createTerminateKey(132);
		sendRequest(cmd, req);
	}
}
