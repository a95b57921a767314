/*
 * Walks a validation state tree and gathers the certificates, CRLs and OCSP responses found in it
 * into an ExtendedValidationData. collect() runs a ValidationStateWalker whose overrides add items
 * to three sets and log warnings about missing validation, revocation or trust anchor information.
 * A depth counter tracks nesting inside timestamp states, and isActive weighs it against the two
 * collect flags. The sets persist across calls, so a second collect() adds to the same data.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.standard.validation.ExtendedValidationData;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.security.validation.IVSCRL;
import de.obvara.security.validation.IVSCRLRequest;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.security.validation.IVSOCSP;
import de.obvara.security.validation.IVSOCSPRequest;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default implementation of {@link CommonValidationDataCollector}.
 * <p>
 * Data will be collected based on the validation state of a
 * signatureContainerEntry or a signature.
 *
 */
public class EntryStateValidationDataCollector extends
		CommonValidationDataCollector {
	private static final Logger Log = LoggerFactory
			.getLogger(EntryStateValidationDataCollector.class);

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private final IValidationState state;

	/**
	 * Number of timestamp visits currently open during the walk; zero means the walker is outside
	 * every timestamp.
	 */
	private int timestampContext = 0;

	/**
	 * Sets drop duplicates, so an item reached through several paths is stored once, as judged by
	 * its equals and hashCode.
	 */
	private final Set<IX509CRL> crls = new HashSet<>();

	private final Set<IOCSPResponse> ocsps = new HashSet<>();

	private final Set<IX509PublicKeyCertificate> certificates = new HashSet<>();

	public EntryStateValidationDataCollector(IValidationState state) {
		this.state = state;
	}

	@Override
	public IExtendedValidationData collect() throws IOException {
		collect(getState());
		return createExtendedValidationData();
	}

	protected void collect(IValidationState state) {

		ValidationStateWalker walker = new ValidationStateWalker() {
			@Override
			protected void basicVisit(IVSCertificate state) {
				// When inactive, the certificate is neither collected nor warned about, and its
				// children are not walked because super.basicVisit is never reached.
				if (!isActive()) {
					return;
				}
				/*
				 * collect the validated certificate
				 */
				if (state.getValidationTarget() != null) {
					IX509Certificate certificate = (IX509Certificate) state
							.getValidationTarget().getImpl();
					// Only public-key certificates are kept; any other certificate target is left
					// out.
					if (certificate instanceof IX509PublicKeyCertificate) {
						getCertificates().add(
								(IX509PublicKeyCertificate) certificate);
					}
				}
				if (state.isUndefined()) {
					Log.warn(
							"No validation information for {} available.", getCertificateLabel(state)); //$NON-NLS-1$
				}
				IVSOCSP ocspState = state.getOCSPState();
				IVSCRL crlState = state.getCRLState();
				// A null OCSP or CRL state counts as undefined, so the warning needs neither
				// source to hold a defined result.
				if ((ocspState == null || ocspState.isUndefined()) && (crlState == null || crlState.isUndefined())) {
					if (needsRevocationCheck(state.getX509Certificate())) {
						Log.warn(
								"No revocation information for {} available.", getCertificateLabel(state)); //$NON-NLS-1$
					}
				}
				super.basicVisit(state);
			}

			protected String getCertificateLabel(IVSCertificate state) {
				final String unknown = "<unknown>"; //$NON-NLS-1$
				if (state == null) {
					return unknown;
				}
				IX509Certificate certificate = state.getX509Certificate();
				if (certificate == null) {
					return unknown;
				}
				return CertificateTools.getSubjectLabel(certificate);
			}

			// Example: a self-signed root gives false, an issued certificate carrying the nocheck
			// extension gives false, and any other non-null certificate gives true.
			protected boolean needsRevocationCheck(IX509Certificate certificate) {
				if (certificate == null) {
					return false;
				}
				if (CertificateTools.isSelfSigned(certificate)) {
					return false;
				}
				/*
				 * check for the OCSP nocheck extension
				 */
				byte[] nocheck = certificate
						.getExtensionValue("1.3.6.1.5.5.7.48.1.5"); //$NON-NLS-1$
				if (nocheck != null) {
					return false;
				}
				return true;
			}

			@Override
			public void visit(IVSCertificate state) {
				// With the signer-depth option set, basicVisit runs directly instead of the
				// inherited visit.
				if (getValidationDataOptions().isAddRevocationInfoDepthSigner()) {
					basicVisit(state);
				} else {
					super.visit(state);
				}
			}

			@Override
			public void visit(IVSCertificatePath state) {
				// Warns when there is no trust anchor and the path is missing or its root is not
				// self-signed; the walk goes on either way.
				if (state.getTrustAnchor() == null
						&& (state.getCertPath() == null || !CertificateTools
								.isSelfSigned(state.getCertPath()
										.getRootCertificate()))) {
					Log.warn("Not validated up to trust anchor."); //$NON-NLS-1$
				}
				super.visit(state);
			}

			@Override
			public void visit(IVSCRLRequest state) {
				// CRL and OCSP requests pass the same three checks: type option on, request valid,
				// walker active; failing any one also skips everything below the request.
				if (!getValidationDataOptions().isAddRevocationInfoTypeCrl()) {
					return;
				}
				if (!state.isValid()) {
					return;
				}
				if (!isActive()) {
					return;
				}
				IX509CRL crl = state.getCRL();
				if (crl != null) {
					getCrls().add(crl);
				}
				super.visit(state);
			}

			@Override
			public void visit(IVSOCSPRequest state) {
				if (!getValidationDataOptions().isAddRevocationInfoTypeOcsp()) {
					return;
				}
				if (!state.isValid()) {
					return;
				}
				if (!isActive()) {
					return;
				}
				IOCSPResponse response = state.getResponse();
				if (response != null) {
					getOcsps().add(response);
				}
				super.visit(state);
			}

			@Override
			public void visit(IVSTimestamp state) {
				try {
					// Decremented in finally, so the depth stays balanced even if a nested visit
					// throws.
					timestampContext++;
					super.visit(state);
				} finally {
					timestampContext--;
				}
			}

		};
		walker.visit(getState());
	}

	protected IExtendedValidationData createExtendedValidationData() {
		Set<IX509CRL> crls = getCrls();
		Set<IOCSPResponse> ocsps = getOcsps();
		Set<IX509PublicKeyCertificate> certificates = getCertificates();

		return new ExtendedValidationData(crls.toArray(new IX509CRL[crls
				.size()]), ocsps.toArray(new IOCSPResponse[ocsps.size()]),
				certificates.toArray(new IX509PublicKeyCertificate[certificates
						.size()]));
	}

	protected Set<IX509PublicKeyCertificate> getCertificates() {
		return certificates;
	}

	protected Set<IX509CRL> getCrls() {
		return crls;
	}

	protected Set<IOCSPResponse> getOcsps() {
		return ocsps;
	}

	public IValidationState getState() {
		return state;
	}

	protected boolean isActive() {
		// Example: with signature data on and timestamp data off, nodes at depth 0 are collected
		// and nodes at depth 1 or more are not.
		if (isCollectSignatureData() && timestampContext == 0) {
			return true;
		}
		if (isCollectTimestampData() && timestampContext > 0) {
			return true;
		}
		return false;
	}

}
