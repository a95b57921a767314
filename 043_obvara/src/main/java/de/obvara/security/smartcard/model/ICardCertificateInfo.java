/*
 * Describes a card certificate by id, usage and file selector; relocate takes another selector and
 * returns an ICardCertificateInfo.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.certificate.CertificateUsage;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;

public interface ICardCertificateInfo {

	CertificateUsage getCertificateUsage();

	String getId();

	CardFileSelector getSelector();

	ICardCertificateInfo relocate(CardFileSelector selector);

}
