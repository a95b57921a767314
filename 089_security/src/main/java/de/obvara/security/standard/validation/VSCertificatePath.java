package de.obvara.security.standard.validation;

import de.obvara.security.certificate.ITrustBase;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificatePath;
import de.obvara.security.certificate.TrustBaseTools;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.security.validation.IValidationState;
import de.obvara.security.validation.IValidationTarget;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.string.PrettyPrinter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The state of a validation for a certificate path.
 * 
 */
public class VSCertificatePath extends CommonValidationState implements
		IVSCertificatePath {

	public static IVSCertificatePath createInvalid(IMessage message) {
		// Creates an invalid state whose target wraps a null path, so getCertPath() returns null
		// rather than the target being absent.
		VSCertificatePath state = new VSCertificatePath((IX509CertificatePath) null,
				STATE_INVALID);
		state.addMessage(ValidationMessage.createError(message));
		return state;
	}

	public static IVSCertificatePath createInvalid(String message) {
		VSCertificatePath state = new VSCertificatePath((IX509CertificatePath) null,
				STATE_INVALID);
		state.addMessage(ValidationMessage.createError(message));
		return state;
	}

	private Map<IX509Certificate, IVSCertificate> certificateStates;

	private IX509Certificate trustAnchor;

	private String validationModel;

	private boolean chainingOk;

	/**
	 * Create a certificate path state as a copy of another one.
	 */
	public VSCertificatePath(IVSCertificatePath state) {
		super(state);

	}

	public VSCertificatePath(IX509CertificatePath path) {
		super(new DefaultValidationTarget(path));
	}

	public VSCertificatePath(IX509CertificatePath path, int state) {
		super(new DefaultValidationTarget(path), state);
	}

	/**
	 * States without a target are silently dropped and do not affect this path's state. A second
	 * state for the same certificate replaces the first but both have raised the level.
	 */
	public void addCertificateState(IVSCertificate certificateState) {
		IValidationTarget target = certificateState.getValidationTarget();
		if (target == null) {
			return;
		}
		IX509Certificate certificate = (IX509Certificate) target.getImpl();
		basicGetCertificateStates().put(certificate, certificateState);
		increaseState(certificateState);
	}

	/**
	 * The map holding the certificate verification results.
	 * 
	 * @return The map managing the certificate states.
	 */
	protected Map<IX509Certificate, IVSCertificate> basicGetCertificateStates() {
		if (certificateStates == null) {
			// Created lazily; LinkedHashMap keeps the insertion order, which
			// getCertificateStates() relies on for path order.
			certificateStates = new LinkedHashMap<IX509Certificate, IVSCertificate>();
		}
		return certificateStates;
	}

	@Override
	protected void copy(IValidationState state) {
		// Copying goes through addCertificateState, so each copied certificate state raises this
		// state's level again after the super copy.
		super.copy(state);
		IVSCertificatePath pathState = (IVSCertificatePath) state;
		List<IVSCertificate> states = pathState.getCertificateStates();
		if (states != null) {
			for (IVSCertificate certState : states) {
				addCertificateState(certState);
			}
		}
		this.trustAnchor = pathState.getTrustAnchor();
		this.validationModel = pathState.getValidationModel();
		this.chainingOk = pathState.isChainingOk();
	}

	@Override
	public IVSCertificate getCertificateState(IX509Certificate certificate) {
		return basicGetCertificateStates().get(certificate);
	}

	/**
	 * The results for the single certificates.
	 * 
	 * @return All the {@link IVSCertificate certificate verification results}
	 *         contained in the certificate path.
	 */
	@Override
	public List<IVSCertificate> getCertificateStates() {
		// Returns a new list each call; changing it does not alter the stored states.
		return new ArrayList<IVSCertificate>(basicGetCertificateStates()
				.values());
	}

	/**
	 * The certificate path we are verifying
	 * 
	 * @return The certificate path we are verifying
	 */
	@Override
	public IX509CertificatePath getCertPath() {
		if (getValidationTarget() == null) {
			return null;
		}
		return (IX509CertificatePath) getValidationTarget().getImpl();
	}

	/**
	 * The trust anchor (if any) of the certificate path
	 * 
	 * @return The trust anchor of the certificate path
	 */
	@Override
	public IX509Certificate getTrustAnchor() {
		return trustAnchor;
	}

	/**
	 * The trust base the trust anchor is embedded in or null, if no trust
	 * anchor has been found for the path.
	 * 
	 * @return The trust base the trust anchor is embedded in
	 */
	@Override
	public ITrustBase getTrustBase() {
		IX509Certificate trustAnchor = getTrustAnchor();
		if (trustAnchor == null) {
			return null;
		}
		// The trust base is looked up from the anchor on each call rather than stored.
		return TrustBaseTools.getTrustBase(trustAnchor);
	}

	/**
	 * The validation model used.
	 * 
	 * @return The validation model used.
	 */
	@Override
	public String getValidationModel() {
		return validationModel;
	}

	/**
	 * Is the chaining of this certificate path ok?
	 * 
	 * @return True, if the chaining of the certificate path is ok.
	 */
	@Override
	public boolean isChainingOk() {
		return chainingOk;
	}

	@Override
	public boolean isRecoverable() {
		// A recoverable path must be unknown, have a trust anchor, and consist only of recoverable
		// certificate states; an empty path with an anchor counts as recoverable.
		if (!isUnknown()) {
			return false;
		}
		// if no trust anchor could be found, we have a problem
		if (getTrustAnchor() == null) {
			return false;
		}
		for (IVSCertificate certificateState : getCertificateStates()) {
			if (!isRecoverable(certificateState)) {
				return false;
			}
		}
		return true;
	}

	public void setChainingOk(boolean chainingOk) {
		this.chainingOk = chainingOk;
	}

	public void setTrustAnchor(IX509Certificate trustedCert) {
		this.trustAnchor = trustedCert;
	}

	public void setValidationModel(String validationModel) {
		this.validationModel = validationModel;
	}

	@Override
	public void toString(PrettyPrinter printer) {
		super.toString(printer);
		printer.appendMember("certificateStates", getCertificateStates(), null);
	}
}
