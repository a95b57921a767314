/*
 * Base class that gives every smartcard certificate provider the fixed label "Smartcard".
 */
package de.obvara.security.smartcard.certificate;

import de.obvara.security.certificate.common.CommonCertificateProvider;

public abstract class CommonSmartcardCertificateProvider extends
		CommonCertificateProvider {

	@Override
	public String getLabel() {
		return "Smartcard";
	}

}
