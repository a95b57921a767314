/*
 * Chooses the signature appearance from the label text. A non-empty label gives a simple text
 * appearance. An empty label gives a certificate-based appearance built from the first certificate
 * in the digest signer's path, with four render flags deciding which certificate details are
 * drawn. When there is no label and no certificate, createAppearanceCreator returns null. The
 * flags default to true and are normally set by DefaultDecoratorFactory from arguments.
 */
package com.rentatix.security.method.pdf.signing;

import de.obvara.pdf.app.appearance.IAppearanceCreator;
import de.obvara.pdf.signature.appearance.CertificateAppearanceCreator;
import de.obvara.pdf.signature.appearance.SimpleAppearanceCreator;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.info.X509PublicKeyInfo;
import de.obvara.tools.string.StringTools;

public class DefaultDecorator extends CommonSignatureDecorator {
	/**
	 * Argument keys read by DefaultDecoratorFactory to set the matching render flags.
	 */
	public static final String ARG_RENDER_SIGNERNAME = "renderSignername"; //$NON-NLS-1$

	public static final String ARG_RENDER_SIGNER = "renderSigner"; //$NON-NLS-1$

	public static final String ARG_RENDER_ISSUER = "renderIssuer"; //$NON-NLS-1$

	public static final String ARG_RENDER_DATE = "renderDate"; //$NON-NLS-1$

	/**
	 * All flags start true, so certificate appearances show every part unless one is turned off.
	 */
	private boolean renderSignerName = true;

	private boolean renderSigner = true;

	private boolean renderIssuer = true;

	private boolean renderDate = true;

	@Override
	protected IAppearanceCreator createAppearanceCreator() {
		IAppearanceCreator appearanceCreator = null;
		// Signature label text; if empty, render certificate info instead
		String template = getText();
		if (StringTools.isEmpty(template)) {
			// The signer's certificate path; only its first entry is used for rendering.
			IX509PublicKeyCertificate certs[] = getDigestSigner().getCertificatePath();
			IX509PublicKeyCertificate signerCert = null;
			if (certs == null || certs.length == 0) {
				// the signer doesn't have a certificate. We have nothing to do => simple signature...
			} else {
				signerCert = certs[0];
			}
			// Without a certificate, appearanceCreator stays null, and that null is what callers
			// receive.
			if (signerCert != null) {
				X509PublicKeyInfo pki = new X509PublicKeyInfo(signerCert);
				CertificateAppearanceCreator certAppearanceCreator = new CertificateAppearanceCreator(pki);
				certAppearanceCreator.setEmbedFonts(isEmbedFonts());
				certAppearanceCreator.setRenderDate(isRenderDate());
				certAppearanceCreator.setRenderIssuer(isRenderIssuer());
				certAppearanceCreator.setRenderSigner(isRenderSigner());
				certAppearanceCreator.setRenderSignerName(isRenderSignerName());
				appearanceCreator = certAppearanceCreator;
			}
		} else {
			// Both branches apply the embed-fonts setting, but the render flags affect only the
			// certificate appearance.
			SimpleAppearanceCreator simpleAppearanceCreator = new SimpleAppearanceCreator(template);
			simpleAppearanceCreator.setEmbedFonts(isEmbedFonts());
			appearanceCreator = simpleAppearanceCreator;
		}
		return appearanceCreator;
	}

	public boolean isRenderDate() {
		return this.renderDate;
	}

	public boolean isRenderIssuer() {
		return this.renderIssuer;
	}

	public boolean isRenderSigner() {
		return this.renderSigner;
	}

	public boolean isRenderSignerName() {
		return this.renderSignerName;
	}

	public void setRenderDate(boolean renderDate) {
		this.renderDate = renderDate;
	}

	public void setRenderIssuer(boolean renderIssuer) {
		this.renderIssuer = renderIssuer;
	}

	public void setRenderSigner(boolean renderSigner) {
		this.renderSigner = renderSigner;
	}

	public void setRenderSignerName(boolean renderSignerName) {
		this.renderSignerName = renderSignerName;
	}
}
