package de.obvara.stage.report.model;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVTCertificate;

/**
 * The signer certificate of a signature, with the name of its owner.
 */
public class SignerCertificate extends Certificate {

	/** The subject of the certificate, empty when there is none */
	public String ownerName;

	public SignerCertificate(IVSCertificate certificateState) {
		super(certificateState);
		this.ownerName = "";
		// Without a validation target the owner name stays empty.
		IVTCertificate certState = (IVTCertificate) certificateState.getValidationTarget();
		if (certState != null) {
			IX509Certificate certificate = (IX509Certificate) certState.getImpl();
			// A certificate without a subject also keeps the empty name.
			if (certificate.getSubjectX500Principal() != null) {
				this.ownerName = certificate.getSubjectX500Principal().toString();
			}
		}
	}
}
