/*
 * Reports a card's label and serial number. The label is chosen from a qualified-signature
 * restriction that initialize() caches from the card product.
 */
package de.obvara.security.smartcard.product.signtrust.g3;

import de.obvara.security.smartcard.app.common.AbstractCardStateApp;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.starcos.v32.Starcos32Tools;
import de.obvara.tools.hex.HexTools;

import jakarta.annotation.PostConstruct;

public class CardStateApp extends AbstractCardStateApp {

    private int qSigRestriction;

    @Override
    public String getLabel() {
        // The values 1 and 100 have their own labels; every other value, such as -1, gets the
        // default label.
        switch (qSigRestriction) {
        case 1:
            return "Signtrust Card";
        case 100:
            return "Signtrust M-Card 100";
        default:
            return "Signtrust M-Card";
        }
    }

    public int getqSigRestriction() {
        return qSigRestriction;
    }

    public String getSerialNumber() throws CardApplicationException {
        byte[] serial = Starcos32Tools.getSerialNumber(getCardProduct(), getCardConnection());
        // An empty serial number is reported as "00".
        if (serial.length > 0) {
            return HexTools.bytesToHexString(serial);
        }
        return "00";
    }

    @Override
    @PostConstruct
    public void initialize() throws CardApplicationException {
        // Fetched once after base initialization; setqSigRestriction can override it later.
        super.initialize();
        qSigRestriction = this.getCardProduct().getQSigRestriction(getCardConnection());
    }

    public void setqSigRestriction(int qSigRestriction) {
        this.qSigRestriction = qSigRestriction;
    }

}
