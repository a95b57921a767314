/*
 * Signature-entry counterpart of the basic certificate reviewer: it pins the validity policy to
 * QES_Basic and forwards the optional maximum severity to QESSignatureEntryReviewer unchanged.
 */
package de.obvara.security.app.validation.commonpki.qes.basic;

import de.obvara.security.app.validation.commonpki.qes.CommonPKIProfile;
import de.obvara.security.app.validation.commonpki.qes.QESSignatureEntryReviewer;

public class QESBasicSignatureEntryReviewer extends QESSignatureEntryReviewer {

	public QESBasicSignatureEntryReviewer() {
		super();
	}

	public QESBasicSignatureEntryReviewer(int maxSeverity) {
		super(maxSeverity);
	}

	@Override
	protected CommonPKIProfile getValidityPolicy() {
		return CommonPKIProfile.QES_Basic;
	}
}
