/*
 * Changes NPA PIN values through a PIN pad with secure PIN entry. changeCredential first requires
 * SPE support, then basicBeginTransaction opens the PACE channel the PIN needs. For PIN.QSIG it
 * sends CHANGE REFERENCE DATA, where the old and new PIN are both entered. For PIN.PIN it sends
 * RESET RETRY COUNTER, where only the new PIN is entered. The command must follow the channel
 * set-up, and ids other than PIN.QSIG and PIN.PIN are rejected before any channel is opened.
 */
package de.obvara.security.smartcard.product.npa;

import de.obvara.security.smartcard.app.common.AbstractChangeCredentialApp;
import de.obvara.security.smartcard.app.common.IPinStateApplication;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.SpeRequiredException;
import de.obvara.security.smartcard.model.cmd.ICmdChangeReferenceData;
import de.obvara.security.smartcard.model.cmd.ICmdResetRetryCounter;
import de.obvara.tr3110.pace.IPaceApplication;
import de.obvara.tr3110.pace.PaceTools;

/**
 * Implementation of a change credential application for the NPA
 */
public class ChangeCredentialApp extends AbstractChangeCredentialApp {

    public ChangeCredentialApp() {
    }

    @Override
    protected void basicBeginTransaction() throws CardApplicationException {
        // create secure messaging channel
        String chatId = null;
        byte[] discretionaryData = null;
        IPinInfo pacePinInfo;
        // PIN.QSIG needs a signature-terminal PACE channel built with the CAN.
        if (CardProduct.PIN_QSIG.equals(getPinInfo().getId())) {
            // PIN.QSIG is changed via a PACE channel for the signature
            // terminal, established with the CAN
            chatId = "0.4.0.127.0.7.3.1.2.3";
            discretionaryData = IPaceApplication.DD_SIGNATURE_TERMINAL;
            pacePinInfo = getCardInfo().lookupPinInfo(
                    CardProduct.PIN_CAN);
        } else if (CardProduct.PIN_PIN.equals(getPinInfo().getId())) {
            // PIN.PIN is changed via a PACE channel with the PIN itself; a
            // suspended PIN is resumed via the CAN first
            pacePinInfo = getCardInfo().lookupPinInfo(
                    CardProduct.PIN_PIN);
            // A suspended PIN.PIN is first resumed through a CAN channel in the PIN's directory,
            // and then PACE is run again with the PIN itself.
            if (isPinSuspended()) {
                IPinInfo canPinInfo = getCardInfo().lookupPinInfo(
                        CardProduct.PIN_CAN);
                PaceTools.establishPaceChannel(getCardConnection(),
                        getPinInfo().getDirectory(), canPinInfo, null, null,
                        null);
            }
        } else {
            // Thrown before any PACE channel is opened.
            throw new CardApplicationException(
                    "only QSig or eID PINs supported");
        }
        // For PIN.PIN, chatId and discretionaryData stay null, so only the PIN's own channel is
        // requested.
        PaceTools.establishPaceChannel(getCardConnection(),
                getPinInfo().getDirectory(), pacePinInfo, null, chatId,
                discretionaryData);
        // The inherited transaction start runs only after the channel exists.
        super.basicBeginTransaction();
    }

    protected void basicChangeCredentialSpeEid()
            throws CardApplicationException {
        // The PIN's DF must be selected before the command refers to the PIN by its reference.
        getFileSystem().selectDf(getPinInfo().getDirectory(), false);
        IPinCodec pinCodec = getPinInfo().getPinCodec();
        ICmdResetRetryCounter cmdReset = getCommand(ICmdResetRetryCounter.class);
        // The template carries only the new PIN, so the reader is told not to ask for the current
        // one.
        RequestAPDU template = cmdReset.createWithNewReferenceData(
                getPinInfo().getReference(), pinCodec.getTemplate());
        setEnterCurrentPin(false);
        // Whether the reader supports indirect PIN modify selects the prompt messages passed with
        // the request.
        boolean indirect = getPinEntryApplication().supportsPinModifyIndirect(
                getPinInfo().getPinCodec());
        ResponseAPDU response = getPinEntryApplication()
                .sendModifyRequest(template, pinCodec, isEnterCurrentPin(),
                        getMsgPrompts(indirect));
        // The card's response is checked against the template that was sent.
        getCardProduct().checkResponse(template, response);
    }

    protected void basicChangeCredentialSpeQSig()
            throws CardApplicationException {
        getFileSystem().selectDf(getPinInfo().getDirectory(), false);
        IPinCodec pinCodec = getPinInfo().getPinCodec();

        ICmdChangeReferenceData cmdModify = getCommand(ICmdChangeReferenceData.class);
        // The PIN template appears twice because the command carries both the current and the new
        // PIN.
        RequestAPDU template = cmdModify.create(getPinInfo().getReference(),
                pinCodec.getTemplate(), pinCodec.getTemplate());
        setEnterCurrentPin(true);
        boolean indirect = getPinEntryApplication().supportsPinModifyIndirect(
                getPinInfo().getPinCodec());
        ResponseAPDU response = getPinEntryApplication()
                .sendModifyRequest(template, pinCodec, isEnterCurrentPin(),
                        getMsgPrompts(indirect));
        getCardProduct().checkResponse(template, response);
    }

    public void changeCredential() throws CardApplicationException {
        // Without SPE support, SpeRequiredException is thrown and no channel is opened.
        if (isSupportedSPE()) {
            basicBeginTransaction();
            // Any other id that gets this far is PIN.PIN, since basicBeginTransaction rejects
            // every other id.
            if (CardProduct.PIN_QSIG.equals(getPinInfo().getId())) {
                basicChangeCredentialSpeQSig();
            } else {
                basicChangeCredentialSpeEid();
            }
        } else {
            throw new SpeRequiredException();
        }
    }

    private boolean isPinSuspended() throws CardApplicationException {
        IPinStateApplication pinStateApp = getCardProduct()
                .createCardApplication(getCardConnection(),
                        IPinStateApplication.class);
        PinState pinState = pinStateApp.getPinState(getPinInfo());
        // Exactly one remaining retry counts as suspended; three retries would not, and zero would
        // not either.
        return pinState.getRetries() == 1;
    }

}
