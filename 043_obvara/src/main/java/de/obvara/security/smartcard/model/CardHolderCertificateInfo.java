/*
 * Describes a card holder certificate on a smart card as references rather than loaded data: the
 * certificate location plus its private key, PIN, attribute certificates and CA certificates. Both
 * constructors end in the selector-based one, which turns null certificate arrays into empty ones.
 * relocate builds a new instance whose references are resolved against a given directory and
 * leaves this one unchanged.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.certificate.CertificateUsage;
import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.app.filesystem.CardFileTools;

public class CardHolderCertificateInfo extends CardCertificateInfo implements ICardHolderCertificateInfo {

	private final ICardCertificateInfo[] attributeCertificateInfos;

	private final ICardCertificateInfo[] caCertificateInfos;

	private final IPrivateKeyInfo privateKeyInfo;

	private final IPinInfo pinInfo;

	/**
	 * Null attribute or CA arrays become empty arrays, so the getters and relocate can loop over
	 * them without null checks. A non-null array is stored as passed.
	 */
	public CardHolderCertificateInfo(String name, CardFileSelector pCertPath,
			CertificateUsage pCertificateUse, IPrivateKeyInfo privateKeyInfo,
			IPinInfo pinInfo, ICardCertificateInfo[] pAttributeCertPaths,
			ICardCertificateInfo[] pCaCertificatePaths) {
		super(name, pCertPath, pCertificateUse);
		this.privateKeyInfo = privateKeyInfo;
		this.pinInfo = pinInfo;
		attributeCertificateInfos = pAttributeCertPaths == null ? new ICardCertificateInfo[0]
				: pAttributeCertPaths;
		caCertificateInfos = pCaCertificatePaths == null ? new ICardCertificateInfo[0]
				: pCaCertificatePaths;
	}

	public CardHolderCertificateInfo(String name, String certPath,
			CertificateUsage certificateUse, IPrivateKeyInfo privateKeyInfo,
			IPinInfo pinInfo, ICardCertificateInfo[] pAttributeCertPaths,
			ICardCertificateInfo[] pCaCertificatePaths) {
		// Wraps the path string in a CardFilePath and delegates to the selector constructor.
		this(name, new CardFilePath(certPath), certificateUse, privateKeyInfo,
				pinInfo, pAttributeCertPaths, pCaCertificatePaths);
	}

	public ICardCertificateInfo[] getAttributeCertificateInfos() {
		return attributeCertificateInfos;
	}

	public ICardCertificateInfo[] getCACertificateInfos() {
		return caCertificateInfos;
	}

	public IPinInfo getPinInfo() {
		return pinInfo;
	}

	public IPrivateKeyInfo getPrivateKeyInfo() {
		return privateKeyInfo;
	}

	@Override
	public CardHolderCertificateInfo relocate(CardFileSelector dir) {
		CardFileSelector tempCertPath = getSelector();
		tempCertPath = CardFileTools.resolve(dir, tempCertPath);
		IPrivateKeyInfo tempPrivateKeyInfo = getPrivateKeyInfo().relocate(dir);
		ICardCertificateInfo[] tempAttributeCertPaths = new ICardCertificateInfo[getAttributeCertificateInfos().length];
		for (int i = 0; i < getAttributeCertificateInfos().length; i++) {
			ICardCertificateInfo info = getAttributeCertificateInfos()[i];
			tempAttributeCertPaths[i] = info.relocate(dir);
		}
		ICardCertificateInfo[] tempCACertPaths = new ICardCertificateInfo[getCACertificateInfos().length];
		for (int i = 0; i < getCACertificateInfos().length; i++) {
			ICardCertificateInfo info = getCACertificateInfos()[i];
			tempCACertPaths[i] = info.relocate(dir);
		}
		return new CardHolderCertificateInfo(getId(), tempCertPath,
				getCertificateUsage(), tempPrivateKeyInfo, getPinInfo(),
				tempAttributeCertPaths, tempCACertPaths);
	}

}
