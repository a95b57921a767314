/*
 * Creates StandardCertificateValidator processors configured from args. The certificate is
 * resolved from the "certificate" arg through CertificateProviderTools with the current
 * CertificateProvider, and referenceDate, validityModel and keyPurpose are copied over.
 * getResultType reports ICertificateValidator as the produced type.
 */
package de.obvara.security.processor.validation.standard;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.security.app.validation.EnumKeyPurpose;
import de.obvara.security.app.validation.EnumValidityModel;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.provider.CertificateProvider;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.processor.validation.ICertificateValidator;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Date;

/**
 * The default factory for {@link ICertificateValidator}.
 * 
 * 
 */
public class StandardCertificateValidatorFactory extends
		CommonProcessorFactory {

	@SuppressWarnings("hiding")
	public static final String ID = StandardCertificateValidatorFactory.class
			.getName();

	@SuppressWarnings("unused")
	private static final IMessageBundle Msg = de.obvara.security.processor.validation.standard.PACKAGE.Messages;

	@Override
	protected CommonProcessor<IVSCertificate> basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		StandardCertificateValidator validator = new StandardCertificateValidator(
				this);
		IX509Certificate cert = CertificateProviderTools.getCertificate(args,
				"certificate", CertificateProvider.get()); //$NON-NLS-1$
		validator.setCertificate(cert);
		// No default is applied here, unlike the OCSP factory, so a missing referenceDate reaches
		// the validation parameters as null. A value that is not a Date fails with
		// ClassCastException.
		validator.setReferenceDate((Date) args.get("referenceDate")); //$NON-NLS-1$
		// validityModel is converted only when the arg is present; otherwise the validator's field
		// stays null.
		if (args.get("validityModel") != null) { //$NON-NLS-1$
			validator
					.setValidityModel((EnumValidityModel) ArgTools
							.getEnumItem(args, EnumValidityModel.META,
									"validityModel")); //$NON-NLS-1$
		}
		// No default item is passed, unlike the signature container validator factory, and
		// whatever getEnumItem returns is set as is.
		EnumKeyPurpose keyPurpose = (EnumKeyPurpose) ArgTools.getEnumItem(
				args, EnumKeyPurpose.META, "keyPurpose"); //$NON-NLS-1$
		validator.setKeyPurpose(keyPurpose);
		return validator;
	}

	@SuppressWarnings("unchecked")
	public Class getResultType() {
		return ICertificateValidator.class;
	}
}
