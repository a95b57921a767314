/*
 * Builds a StandardCertificateValidator from functor args. It resolves the certificate through
 * CertificateProviderTools with the default CertificateProvider, then copies the reference date,
 * validity model and key purpose into the validator. ID is this class's name, and the declared
 * result type is ICertificateValidator.
 */
package com.rentatix.security.app.validation.standard;

import com.rentatix.security.app.validation.ICertificateValidator;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.security.app.validation.EnumKeyPurpose;
import de.obvara.security.app.validation.EnumValidityModel;
import de.obvara.security.certificate.provider.CertificateProvider;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Date;

public class StandardCertificateValidatorFactory extends CommonProcessorFactory {

	public static final String ID = StandardCertificateValidatorFactory.class
			.getName();

	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	protected CommonProcessor<IVSCertificate> basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		StandardCertificateValidator result = new StandardCertificateValidator(
				this);
		result.setCertificate(CertificateProviderTools.getCertificate(args,
				"certificate", CertificateProvider.get()));
		// The "referenceDate" arg must be a Date or absent; any other type fails the cast with
		// ClassCastException.
		result.setReferenceDate((Date) args.get("referenceDate"));

		// The validity model is read only when its arg is present, leaving the field null
		// otherwise; the key purpose below is read without that check and with no fallback value.
		if (args.get("validityModel") != null) {
			result.setValidityModel((EnumValidityModel) ArgTools.getEnumItem(args,
					EnumValidityModel.META, "validityModel"));
		}

		result.setKeyPurpose((EnumKeyPurpose) ArgTools.getEnumItem(args,
				EnumKeyPurpose.META, "keyPurpose"));
		return result;
	}

	@Override
	public Class getResultType() {
		return ICertificateValidator.class;
	}
}
