package de.obvara.pdf.signature.appearance;

import de.obvara.security.certificate.info.IPublicKeyInfo;
import de.obvara.tools.enumeration.common.EnumHAlign;
import de.obvara.tools.enumeration.common.EnumScaleWhen;
import de.obvara.tools.enumeration.common.EnumVAlign;
import de.obvara.tools.enumeration.common.LayoutOptions;

import java.util.Date;

/**
 * A signature appearance showing the signer's certificate: signer name, subject, issuer and
 * signing date, each of which can be switched off.
 */
public class CertificateAppearanceCreator extends
		TextBasedAppearanceCreator<CertificateElement> {

	public CertificateAppearanceCreator(IPublicKeyInfo keyInfo) {
		super();
		LayoutOptions layoutOptions = new LayoutOptions();
		layoutOptions.setHorizontalAlignment(EnumHAlign.LEFT);
		layoutOptions.setVerticalAlignment(EnumVAlign.TOP);
		// Certificate text is shrunk to fit but never enlarged, keeps its proportions and is
		// anchored at the top left.
		layoutOptions.setScaleWhen(EnumScaleWhen.TOOBIG);
		layoutOptions.setScaleProportional(true);
		// the appearance is created at signing time
		setText(new CertificateElement(keyInfo, new Date(), layoutOptions));
	}

	public void setRenderDate(boolean renderDate) {
		getText().setIncludeDate(renderDate);
	}

	public void setRenderIssuer(boolean renderIssuer) {
		getText().setIncludeKeyInfoIssuer(renderIssuer);
	}

	public void setRenderSigner(boolean renderSigner) {
		// The signer switch controls the subject of the key info; the signer name has its own
		// switch.
		getText().setIncludeKeyInfoSubject(renderSigner);
	}

	public void setRenderSignerName(boolean renderSignerName) {
		getText().setIncludeSignerName(renderSignerName);
	}
}
