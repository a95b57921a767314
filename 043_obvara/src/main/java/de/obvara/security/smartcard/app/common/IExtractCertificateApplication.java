/*
 * Lists certificates read from a card, either all of them or only those carrying a public key;
 * neither method declares a checked exception.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardCertificate;
import de.obvara.security.smartcard.model.ICardPublicKeyCertificate;

import java.util.List;

/**
 * An application for extracting certificates from a card.
 * 
 */
public interface IExtractCertificateApplication extends ICardApplication {

    public List<ICardCertificate> getCertificates();

    public List<ICardPublicKeyCertificate> getPublicKeyCertificates();

}
