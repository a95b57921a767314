/*
 * Fixes the inherited QES certificate review to the QES_Basic profile by returning it from
 * getValidityPolicy, while both constructors simply pass through to QESCertificateReviewer.
 */
package de.obvara.security.app.validation.commonpki.qes.basic;

import de.obvara.security.app.validation.commonpki.qes.CommonPKIProfile;
import de.obvara.security.app.validation.commonpki.qes.QESCertificateReviewer;

/**
 * Simple {@link CommonPKIProfile#QES_Basic QES_Basic} reviewer, calling only
 * the basic reviewer.
 */
public class QESBasicCertificateReviewer extends QESCertificateReviewer {

	public QESBasicCertificateReviewer() {
		super();
	}

	/**
	 * QESBasicValidationContextDecorator calls this form with the severity it reads from its
	 * decoration arguments.
	 */
	public QESBasicCertificateReviewer(int maxSeverity) {
		super(maxSeverity);
	}

	@Override
	protected CommonPKIProfile getValidityPolicy() {
		return CommonPKIProfile.QES_Basic;
	}
}
