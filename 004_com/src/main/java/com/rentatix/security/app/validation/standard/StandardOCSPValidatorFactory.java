/*
 * Creates StandardOCSPValidator instances from creation args, reading the certificate under
 * "certificate" and the reference date under "referenceDate". getResultType reports IOCSPValidator
 * as the produced type.
 */
package com.rentatix.security.app.validation.standard;

import com.rentatix.security.app.validation.IOCSPValidator;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.tools.date.DateEnvironment;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

import java.util.Date;

public class StandardOCSPValidatorFactory extends CommonProcessorFactory {

	public static final String ID = StandardOCSPValidatorFactory.class.getName();

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public StandardOCSPValidatorFactory() {
		super();
	}

	@Override
	protected CommonProcessor basicCreateInstance(IArgs args) {
		StandardOCSPValidator validator = new StandardOCSPValidator(this);
		// A missing certificate passes through as null, which makes the validator store its
		// status-3 abort state when run.
		validator.setCertificate((IX509Certificate) args.get("certificate")); //$NON-NLS-1$
		Date date = (Date) args.get("referenceDate"); //$NON-NLS-1$
		// A missing date is replaced by the current time at creation, so a validator run later
		// still checks against the moment it was built.
		if (date == null) {
			date = DateEnvironment.get().now();
		}
		validator.setReferenceDate(date);
		return validator;
	}

	@Override
	public Class getResultType() {
		return IOCSPValidator.class;
	}

}
