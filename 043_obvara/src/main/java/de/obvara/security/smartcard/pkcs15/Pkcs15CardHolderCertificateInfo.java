/*
 * Adds to the card-holder certificate description the identifier of the PKCS#15 certificate object
 * it came from. It also keeps the certificate usage in a field of its own, which the overridden
 * getter reports.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.security.certificate.CertificateUsage;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.model.CardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardCertificateInfo;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.IPrivateKeyInfo;

public class Pkcs15CardHolderCertificateInfo extends CardHolderCertificateInfo {

	/**
	 * Set once by the constructor and never changed afterwards; it holds whatever identifier the
	 * caller passed, null included.
	 */
	private final Identifier certObjId;

	private CertificateUsage certificateUsage;

	public Pkcs15CardHolderCertificateInfo(String id, Identifier pCertObjId,
			CardFileSelector pCertPath, CertificateUsage pCertificateUse,
			IPrivateKeyInfo privateKeyInfo, IPinInfo pinInfo,
			ICardCertificateInfo[] pAttributeCertPaths,
			ICardCertificateInfo[] pCaCertChainPaths) {
		super(id, pCertPath, pCertificateUse, privateKeyInfo, pinInfo,
				pAttributeCertPaths, pCaCertChainPaths);
		setCertificateUsage(pCertificateUse);
		certObjId = pCertObjId;
	}

	/**
	 * Returns this class's own field, not anything the superclass keeps, so a later
	 * setCertificateUsage call changes what this getter reports.
	 */
	@Override
	public CertificateUsage getCertificateUsage() {
		return certificateUsage;
	}

	public Identifier getCertObjId() {
		return certObjId;
	}

	public void setCertificateUsage(CertificateUsage certificateUsage) {
		this.certificateUsage = certificateUsage;
	}

}
