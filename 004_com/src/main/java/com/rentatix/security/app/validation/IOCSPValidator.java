/*
 * Marks processors that produce an OCSP validation result, taking certificate and reference date
 * arguments.
 */
package com.rentatix.security.app.validation;

import de.obvara.processor.model.IProcessor;
import de.obvara.security.validation.IVSOCSP;

public interface IOCSPValidator extends IProcessor<IVSOCSP> {
	public static final String ARG_CERTIFICATE = "certificate"; //$NON-NLS-1$

	public static final String ARG_REFERENCE_DATE = "referenceDate"; //$NON-NLS-1$
}
