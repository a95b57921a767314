/*
 * Supplies the settings for a validation run: the date to test and whether that date is confirmed,
 * trusted and additional certificates, a CRL source, the key purpose, validity model, initial
 * policies, depth and extended validation data.
 */
package de.obvara.security.app.validation;

import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.crl.ICRLProvider;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.tools.attribute.IAttributeSupport;

import java.util.Date;
import java.util.Set;

public interface IValidationParameters extends IAttributeSupport {
	Date basicGetDateToTest();

	ICertificateProvider getAdditionalCerts();

	ICRLProvider getCRLProvider();

	Date getDateToTest();

	int getDepth();

	IExtendedValidationData getExtendedValidationData();

	Set<String> getInitialPolicies();

	EnumKeyPurpose getKeyPurpose();

	ICertificateProvider getTrustedCerts();

	EnumValidityModel getValidityModel();

	boolean isConfirmedDate();
}
