/*
 * Determines a PIN's state in three stages. If the PIN's directory cannot be selected, the PIN is
 * not available. Otherwise its KeyD record, chosen by the keyd_index property, is read from EF
 * 0013, and a 0x8A element whose first byte is 0x23 means transport state. Failing that, cmdVerify
 * is called, and the status word of its response is mapped to locked, inactive, active with
 * retries, or unknown.
 */
package de.obvara.security.smartcard.product.signtrust.g3;

import de.obvara.security.smartcard.app.common.AbstractPinStateApp;
import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.common.PinStateActive;
import de.obvara.security.smartcard.common.PinStateInactive;
import de.obvara.security.smartcard.common.PinStateLocked;
import de.obvara.security.smartcard.common.PinStateNotAvailable;
import de.obvara.security.smartcard.common.PinStateTransport;
import de.obvara.security.smartcard.common.PinStateUnknown;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;

public class PinStateApp extends AbstractPinStateApp {

    public static final CardFilePath EF_KEYD = new CardFilePath("0013");

    public PinState getPinState(IPinInfo pinInfo) throws CardApplicationException {
        try {
            getFileSystem().selectDf(pinInfo.getDirectory(), false);
        } catch (Exception e2) {
            /*
             * If the directory is not available, we return PinStateNotAvailable.
             */
            return new PinStateNotAvailable(pinInfo);
        }
        try {
            // parseInt throws for a null or non-numeric keyd_index. The catch below then skips
            // only the transport check, not the whole method.
            int recordNo = Integer.parseInt(pinInfo.lookupProperty("keyd_index"));
            byte[] bytes = getFileSystem().readRecord(EF_KEYD, recordNo);
            if (bytes != null) {
                TlvTemplate template = Iso7816BerElement.parseTemplate(bytes, 0, bytes.length);
                TlvElement element = template.getElementTagged(0x8a);
                if (element != null) {
                    byte[] content = element.getValue();
                    if (content != null && content.length > 0) {
                        // Only the first value byte is compared. A missing 0x8A element or any
                        // other value goes on to the status-word check.
                        if (content[0] == 0x23) {
                            return new PinStateTransport(pinInfo);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // in case of exception we do not have PinStateTransport
        }
        ResponseAPDU resp = cmdVerify(pinInfo);
        // we compute the PinState based on the SW
        int sw1 = resp.getSw1();
        int sw2 = resp.getSw2();

        // 0x6983 and 0x6984 are tested before the 0x63Cx retry form. Anything else, such as
        // 0x9000, is reported as unknown.
        if (sw1 == 0x69 && sw2 == 0x83) {
            // Authentification method blocked
            return new PinStateLocked(pinInfo);
        } else if (sw1 == 0x69 && sw2 == 0x84) {
            // Referenced data invalidated
            return new PinStateInactive(pinInfo);
        } else if (sw1 == 0x63 && (sw2 & 0xF0) == 0xC0) {
            // Verification failed with retry
            int retryCount = (sw2 & 0x0F);
            // The low nibble of SW2 is the retry count: 0x63C2 gives active with 2 retries, while
            // 0x63C0 gives locked.
            if (retryCount == 0) {
                return new PinStateLocked(pinInfo);
            }
            return new PinStateActive(pinInfo, retryCount);
        } else {
            // other cases are unknown, transport has been handled before
            return new PinStateUnknown(pinInfo);
        }
    }
}
