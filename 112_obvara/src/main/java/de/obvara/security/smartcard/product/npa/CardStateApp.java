/*
 * Gives NPA card state details: issuer, label, manufacturer and serial number. These come from the
 * PKCS#15 token info located through NPATools. Missing or empty values are replaced by an empty
 * string or by the inherited label. A missing serial number falls back to EF.GDO at a fixed path,
 * whose value is returned as hex, or "00" when that is unavailable.
 */
package de.obvara.security.smartcard.product.npa;

import de.obvara.security.smartcard.app.common.AbstractCardStateApp;
import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.Pkcs15Structure;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.tlv.common.TlvElement;

import java.io.IOException;

/**
 * Implementation of a CardStateApplication for the NPA
 */
public class CardStateApp extends AbstractCardStateApp {

    /**
     * Fixed path to EF.GDO, used instead of a card-info lookup.
     */
    private final static CardFilePath EF_GDO = new CardFilePath("3F00:2F02");

    public CardStateApp() {
        super();
    }

    public String getGDOSerialNumber() throws CardApplicationException {
        try {
            byte[] gdo = getFileSystem().readBinaryCached(EF_GDO);
            // Two bytes or fewer cannot hold a tag, a length and a value byte, so they give "00".
            if (gdo.length <= 2) {
                return "00";
            }
            TlvElement element = Iso7816BerElement.parseElement(gdo, 0,
                    gdo.length);
            if (element == null) {
                return "00";
            }
            byte[] serialNumber = element.getValue();
            return HexTools.bytesToHexString(serialNumber);
        } catch (CardApplicationException e) {
            // EF.GDO not readable
            return "00";
        } catch (IOException e) {
            throw CardApplicationException.create(e);
        }
    }

    public String getIssuer() throws CardApplicationException {
        String issuer = null;
        Pkcs15Structure cardInfo = NPATools.lookupPkcs15(getCardConnection());
        if (cardInfo != null) {
            issuer = cardInfo.getP15TokenInfo().getIssuer();
        }
        // Both null and empty issuers give "", so callers never get null.
        if (StringTools.isEmpty(issuer)) {
            return "";
        }
        return issuer;
    }

    @Override
    public String getLabel() throws CardApplicationException {
        String label = null;
        Pkcs15Structure cardInfo = NPATools.lookupPkcs15(getCardConnection());
        if (cardInfo != null) {
            label = cardInfo.getP15TokenInfo().getLabel();
        }
        // Without a token label, the inherited label is used.
        if (StringTools.isEmpty(label)) {
            return super.getLabel();
        }
        return label;
    }

    public String getManufacturer() {
        String manufacturer = null;
        Pkcs15Structure cardInfo = NPATools.lookupPkcs15(getCardConnection());
        if (cardInfo != null) {
            manufacturer = cardInfo.getP15TokenInfo().getManufacturerID();
        }
        if (StringTools.isEmpty(manufacturer)) {
            return "";
        }
        return manufacturer;
    }

    public String getSerialNumber() throws CardApplicationException {
        String serialNumber = null;
        Pkcs15Structure cardInfo = NPATools.lookupPkcs15(getCardConnection());
        if (cardInfo != null) {
            serialNumber = cardInfo.getP15TokenInfo().getSerialNumber();
        }
        // The EF.GDO fallback may itself return "00", so the result is never null.
        if (StringTools.isEmpty(serialNumber)) {
            // fall back to the serial number in EF.GDO
            serialNumber = getGDOSerialNumber();
        }
        return serialNumber;
    }

}
