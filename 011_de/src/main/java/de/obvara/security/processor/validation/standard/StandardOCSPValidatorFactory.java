/*
 * Creates StandardOCSPValidator processors from args, taking the certificate directly from the
 * "certificate" arg and the reference date from "referenceDate". getResultType reports
 * IOCSPValidator as the produced type.
 */
package de.obvara.security.processor.validation.standard;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.processor.validation.IOCSPValidator;
import de.obvara.tools.date.DateEnvironment;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

import java.util.Date;

/**
 * The default factory for {@link IOCSPValidator}.
 * 
 * 
 */
public class StandardOCSPValidatorFactory extends CommonProcessorFactory {

	@SuppressWarnings("hiding")
	public static final String ID = StandardOCSPValidatorFactory.class
			.getName();

	@SuppressWarnings("unused")
	private static final IMessageBundle Msg = de.obvara.security.processor.validation.standard.PACKAGE.Messages;

	@Override
	protected CommonProcessor basicCreateInstance(IArgs args) {
		StandardOCSPValidator validator = new StandardOCSPValidator(this);
		// Unlike the certificate validator factory, there is no CertificateProvider lookup: the
		// arg must already hold an IX509Certificate. A missing one leads to the error state in
		// basicRun.
		IX509Certificate cert = (IX509Certificate) args.get("certificate"); //$NON-NLS-1$
		validator.setCertificate(cert);
		Date referenceDate = (Date) args.get("referenceDate"); //$NON-NLS-1$
		// A missing reference date falls back to DateEnvironment's current time, so the OCSP check
		// is made for the moment of creation.
		if (referenceDate == null) {
			referenceDate = DateEnvironment.get().now();
		}
		validator.setReferenceDate(referenceDate);
		return validator;
	}

	@SuppressWarnings("unchecked")
	public Class getResultType() {
		return IOCSPValidator.class;
	}
}
