package de.obvara.stage.report.model;

import de.obvara.security.validation.IVSCertificate;

/**
 * An attribute certificate attached to a signature.
 */
public class AttributeCertificate extends Certificate {

	/**
	 * Adds nothing to Certificate; the type only marks its role in the report.
	 */
	public AttributeCertificate(IVSCertificate certificateState) {
		super(certificateState);
	}
}
