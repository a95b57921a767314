/*
 * Timestamp counterpart of the basic reviewers, pinning the validity policy to QES_Basic and
 * forwarding an optional maximum severity to QESTimestampReviewer.
 */
package de.obvara.security.app.validation.commonpki.qes.basic;

import de.obvara.security.app.validation.commonpki.qes.CommonPKIProfile;
import de.obvara.security.app.validation.commonpki.qes.QESTimestampReviewer;

public class QESBasicTimestampReviewer extends QESTimestampReviewer {

	public QESBasicTimestampReviewer() {
		super();
	}

	public QESBasicTimestampReviewer(int maxSeverity) {
		super(maxSeverity);
	}

	@Override
	protected CommonPKIProfile getValidityPolicy() {
		return CommonPKIProfile.QES_Basic;
	}
}
