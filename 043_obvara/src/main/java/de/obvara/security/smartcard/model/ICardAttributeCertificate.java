/*
 * Joins the card certificate and X.509 attribute certificate interfaces, adding no members.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.certificate.IX509AttributeCertificate;

public interface ICardAttributeCertificate extends ICardCertificate, IX509AttributeCertificate {
}
