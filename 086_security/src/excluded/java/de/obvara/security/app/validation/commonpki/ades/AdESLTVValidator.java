/*
 * Walks a validation state and scores how well it meets long-term validation needs, returning a
 * fresh VSAdESLTV. The result starts at 0 and is only raised through increaseState calls from a
 * walker that is built anew on each call and writes into that local result. Each defined
 * certificate that needs revocation data adds 2 when it has neither a usable OCSP state nor a
 * usable CRL state. Each CRL or OCSP request adds 2 when it has no origin and 3 when its origin is
 * external. Certificate paths are walked from the leaf up the issuer chain instead of through
 * their composite certificates.
 */
package de.obvara.security.app.validation.commonpki.ades;

import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.common.ValidationStateWalker;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.standard.validation.VSAdESLTV;
import de.obvara.security.validation.IVSAdESLTV;
import de.obvara.security.validation.IVSCRLRequest;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.security.validation.IVSOCSPRequest;
import de.obvara.security.validation.IVSRevocation;
import de.obvara.security.validation.IVSRevocationRequest;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

/** Check AdES-LTV requirements. */
public class AdESLTVValidator {
	@SuppressWarnings("unused")
	private final static IMessageBundle Msg = PACKAGE.Messages;
	private final static ILogger Log = PACKAGE.Log;
	/**
	 * Copied onto every result by validate; the no-argument constructor uses 0.
	 */
	private final int severity;

	/** Create a new instance of {@link AdESLTVValidator}. */
	public AdESLTVValidator() {
		this(0);
	}

	/**
	 * Create a new instance of {@link AdESLTVValidator}.
	 * <p>
	 * The state produced by the validator will get the provided (escalation)
	 * severity.
	 * </p>
	 * 
	 * @param severity
	 *            The (escalation) severity for the produced state.
	 */
	public AdESLTVValidator(int severity) {
		super();
		this.severity = severity;
	}

	/**
	 * The (escalation) severity for the produced state.
	 * 
	 * @return The (escalation) severity for the produced state.
	 */
	public int getSeverity() {
		return severity;
	}

	public IVSAdESLTV validate(IValidationState state,
			IValidationParameters parameters) {
		if (Log.isLoggable(Level.TRACE)) {
			Log.trace("Validating LTV requirements...");
		}
		final VSAdESLTV result = new VSAdESLTV(state.getValidationTarget(), 0);
		result.setSeverity(getSeverity());
		ValidationStateWalker walker = new ValidationStateWalker() {
			@Override
			protected void basicVisit(IVSCertificate anonymous) {
				if (!anonymous.isUndefined()) {
					if (needsRevocationCheck(anonymous.getX509Certificate())) {
						IVSRevocation revocationState = anonymous
								.getOCSPState();
						// OCSP state is tried first and CRL state is used only as a fallback, so
						// either one being defined avoids the penalty.
						if (revocationState == null
								|| revocationState.isUndefined()) {
							revocationState = anonymous.getCRLState();
						}
						if (revocationState == null
								|| revocationState.isUndefined()) {
							result.increaseState(2);
						}
					}
				}
				super.basicVisit(anonymous);
			}

			protected void checkRevocationRequest(
					IVSRevocationRequest revocationRequest) {
				// A request with an internal origin adds nothing.
				if (revocationRequest.getOrigin() == null) {
					result.increaseState(2);
				} else {
					if (revocationRequest.getOrigin().isExternal()) {
						result.increaseState(3);
					}
				}
			}

			protected boolean needsRevocationCheck(
					IX509Certificate certificate) {
				// Null certificates, self-signed ones and those carrying the extension below need
				// no revocation data.
				if (certificate == null) {
					return false;
				}
				if (CertificateTools.isSelfSigned(certificate)) {
					return false;
				}
				// TODO use def from library
				if (certificate.getExtensionValue("1.3.6.1.5.5.7.48.1.5") != null) { //$NON-NLS-1$
					return false;
				}
				return true;
			}

			@Override
			public void visit(final IVSCertificatePath certificatePathState) {
				// don't visit the (composite) certificates in a path
				IX509Certificate trustAnchor = certificatePathState
						.getTrustAnchor();
				// Stops at the trust anchor or at a missing issuer, so the anchor is never scored;
				// for leaf, intermediate and anchor, only leaf and intermediate are visited.
				for (IX509Certificate certificate = certificatePathState
						.getCertPath().getLeafCertificate(); (certificate != null)
						&& !certificate.equals(trustAnchor);
				certificate = certificatePathState.getCertPath()
						.getIssuerCertificate(certificate)) {
					visit(certificatePathState
							.getCertificateState(certificate));
				}
			}

			@Override
			public void visit(IVSCRLRequest revocationRequest) {
				// The request is scored before the default walker handling runs.
				checkRevocationRequest(revocationRequest);
				super.visit(revocationRequest);
			}

			@Override
			public void visit(IVSOCSPRequest revocationRequest) {
				checkRevocationRequest(revocationRequest);
				super.visit(revocationRequest);
			}
		};
		walker.visit(state);
		return result;
	}

}
