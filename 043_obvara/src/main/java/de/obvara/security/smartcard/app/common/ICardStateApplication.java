/*
 * Read access to a card's identifying data: firmware and hardware versions, ICCSN, issuer, label,
 * name and serial number; every call may fail with CardApplicationException.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.common.ICCSN;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * An application handling runtime state of a card
 * 
 */
public interface ICardStateApplication extends ICardApplication {

    String getFirmwareVersion() throws CardApplicationException;

    String getHardwareVersion() throws CardApplicationException;

    ICCSN getICCSN() throws CardApplicationException;

    String getIssuer() throws CardApplicationException;

    String getLabel() throws CardApplicationException;

    String getName() throws CardApplicationException;

    String getSerialNumber() throws CardApplicationException;

    /**
     * Tests a given serial number against the card and returns only the outcome, not the card's
     * own number.
     */
    boolean matchSerialNumber(String serialNumber) throws CardApplicationException;

}
