/*
 * Offers every public key certificate that the card's certificate-extraction application returns,
 * with no filtering, as candidates for principals. It names the application type the base selector
 * works with and reads the certificates from an application of that type.
 */
package de.obvara.security.device.smartcard.device;

import de.obvara.security.smartcard.app.common.IExtractCertificateApplication;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardPublicKeyCertificate;

import java.util.List;

public class PrincipalSelectorAllCertificates extends CommonPrincipalSelector {

	public PrincipalSelectorAllCertificates(SmartcardDevice device) {
		super(device);
		created();
	}

	@Override
	public Class<? extends ICardApplication> getCardApplicationType() {
		return IExtractCertificateApplication.class;
	}

	@Override
	protected List<ICardPublicKeyCertificate> selectCertificates(
			ICardApplication app) {
		// The cast holds as long as the application passed in is of the type returned by
		// getCardApplicationType.
		return ((IExtractCertificateApplication) app)
				.getPublicKeyCertificates();
	}

}
