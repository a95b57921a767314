package de.obvara.security.smartcard.model;

import de.obvara.security.certificate.CertificateUsage;
import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.app.filesystem.CardFileTools;

/**
 * Where a certificate lives on a card (file selector) and what it is good for.
 */
public class CardCertificateInfo implements ICardCertificateInfo {

	private final String id;

	private final CardFileSelector selector;

	private final CertificateUsage certificateUsage;

	public CardCertificateInfo(String id, CardFileSelector selector, CertificateUsage certificateUsage) {
		super();
		this.id = id;
		this.selector = selector;
		// Null usage becomes UNKNOWN, so getCertificateUsage never returns null.
		this.certificateUsage = certificateUsage == null ? CertificateUsage.UNKNOWN : certificateUsage;
	}

	public CardCertificateInfo(String id, String path, CertificateUsage certificateUsage) {
		this(id, new CardFilePath(path), certificateUsage);
	}

	@Override
	public CertificateUsage getCertificateUsage() {
		return certificateUsage;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public CardFileSelector getSelector() {
		return selector;
	}

	@Override
	public ICardCertificateInfo relocate(CardFileSelector dir) {
		// Returns a new info with the selector resolved against dir; id and usage are kept and
		// this object is unchanged.
		return new CardCertificateInfo(getId(), CardFileTools.resolve(dir, getSelector()), getCertificateUsage());
	}

	@Override
	public String toString() {
		return "certificate " + id + " at " + selector + " (" + certificateUsage + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
