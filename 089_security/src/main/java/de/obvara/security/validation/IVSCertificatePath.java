/*
 * Validation state of a whole certificate path, exposing the path, trust anchor and trust base,
 * the validation model, the chaining result and per-certificate states, either as a list or looked
 * up by certificate.
 */
package de.obvara.security.validation;

import de.obvara.security.certificate.ITrustBase;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificatePath;

import java.util.List;

public interface IVSCertificatePath extends IValidationState {

	public IVSCertificate getCertificateState(IX509Certificate certificate);

	public List<IVSCertificate> getCertificateStates();

	public IX509CertificatePath getCertPath();

	public IX509Certificate getTrustAnchor();

	public ITrustBase getTrustBase();

	public String getValidationModel();

	public boolean isChainingOk();
}
