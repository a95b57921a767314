/*
 * Reports a card's label and serial number. The label depends on a qualified-signature restriction
 * that initialize() fetches once from the card product over the card connection.
 */
package de.obvara.security.smartcard.product.signtrust.g2;

import de.obvara.security.smartcard.app.common.AbstractCardStateApp;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.starcos.v32.Starcos32Tools;
import de.obvara.tools.hex.HexTools;

import jakarta.annotation.PostConstruct;

public class CardStateApp extends AbstractCardStateApp {

    private int qSigRestriction;

    @Override
    public String getLabel() {
        // A restriction of 1 or 100 selects its own label. Any other value, including -1, falls
        // back to the default label.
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
        // An empty serial yields "00" instead of an empty string.
        if (serial.length > 0) {
            return HexTools.bytesToHexString(serial);
        }
        return "00";
    }

    @Override
    @PostConstruct
    public void initialize() throws CardApplicationException {
        // The base initialization runs before the restriction is fetched. After that, the value
        // changes only through setqSigRestriction.
        super.initialize();
        qSigRestriction = this.getCardProduct().getQSigRestriction(getCardConnection());
    }

    public void setqSigRestriction(int qSigRestriction) {
        this.qSigRestriction = qSigRestriction;
    }

}
