/*
 * Walks an existing validation state tree and gathers the certificates, CRLs and OCSP responses it
 * references into one extended validation data object. An anonymous walker adds to three hash sets
 * owned by the collector, so equal items are kept once. A nesting counter tracks whether the walk
 * is inside timestamp validation. isActive combines that counter with the signature and timestamp
 * flags, while the revocation type and depth settings filter what is gathered. collect fills the
 * sets first and then copies them into arrays.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.RevocationInfoDepth;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.standard.validation.ExtendedValidationData;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.security.validation.IVSCRLRequest;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSOCSPRequest;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * A validation state related implementation of
 * {@link de.obvara.security.app.validation.IValidationDataCollector}.
 * 
 */
public class EntryStateValidationDataCollector extends CommonValidationDataCollector {

	@SuppressWarnings("unused")
	private static final ILogger Log = PACKAGE.Log;

	@SuppressWarnings("unused")
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * The root that the walker starts from; it is fixed at construction.
	 */
	private final IValidationState state;

	// use a counter as multiple nestings (no further check) might occur
	private int timestampContext = 0;

	/**
	 * The sets live as long as the collector, so a second collect call adds to the results of the
	 * first rather than starting empty.
	 */
	private final Set<IX509CRL> crls = new HashSet<>();

	private final Set<IOCSPResponse> ocsps = new HashSet<>();

	private final Set<IX509PublicKeyCertificate> certificates = new HashSet<>();

	public EntryStateValidationDataCollector(IValidationState state) {
		super();
		this.state = state;
	}

	@Override
	public IExtendedValidationData collect() throws IOException {
		collect(getState());
		return createExtendedValidationData();
	}

	protected void collect(IValidationState state) {
		new ValidationStateWalker() {

			@Override
			protected void basicVisit(IVSCertificate cert) {
				// Certificates in an inactive context return before the walker's default handling,
				// so nothing below them is visited.
				if (!isActive()) {
					return;
				}

				if (cert.getValidationTarget() != null) {
					IX509Certificate x509 = (IX509Certificate) cert.getValidationTarget().getImpl();
					// Only public key certificates are kept; other kinds of validation target are
					// ignored.
					if (x509 instanceof IX509PublicKeyCertificate) {
						getCertificates().add((IX509PublicKeyCertificate) x509);
					}
				}
				super.basicVisit(cert);
			}

			@Override
			public void visit(IVSCertificate cert) {
				// only inspect the signer certificate...
				if (getRevocationInfoDepth() == RevocationInfoDepth.SIGNER) {
					// With SIGNER depth only this node is handled, and the walker's full
					// certificate visit is skipped.
					basicVisit(cert);
				} else {
					super.visit(cert);
				}
			}

			@Override
			public void visit(IVSCRLRequest request) {
				// Disabled revocation types and invalid requests contribute nothing and are not
				// descended into.
				if (!getRevocationInfoType().isCrl()) {
					return;
				}
				if (!request.isValid()) {
					return;
				}
				if (!isActive()) {
					return;
				}

				IX509CRL crl = request.getCRL();
				if (crl != null) {
					getCrls().add(crl);
				}
				super.visit(request);
			}

			@Override
			public void visit(IVSOCSPRequest request) {
				// Applies the same filters as for CRLs, using the OCSP flag of the type.
				if (!getRevocationInfoType().isOcsp()) {
					return;
				}
				if (!request.isValid()) {
					return;
				}
				if (!isActive()) {
					return;
				}

				IOCSPResponse ocsp = request.getResponse();
				if (ocsp != null) {
					getOcsps().add(ocsp);
				}
				super.visit(request);
			}

			@Override
			public void visit(IVSTimestamp state) {
				// Incrementing inside try/finally keeps the counter balanced even if visiting
				// throws, so later nodes are not wrongly treated as part of a timestamp.
				try {
					timestampContext++;
					super.visit(state);
				} finally {
					timestampContext--;
				}
			}
		}.visit(getState());
	}

	/**
	 * The array order follows HashSet iteration, not the order of the tree.
	 */
	protected IExtendedValidationData createExtendedValidationData() {
		Set<IX509CRL> crls = getCrls();
		Set<IOCSPResponse> ocsps = getOcsps();
		Set<IX509PublicKeyCertificate> certificates = getCertificates();
		return new ExtendedValidationData(crls.toArray(new IX509CRL[crls.size()]),
				ocsps.toArray(new IOCSPResponse[ocsps.size()]),
				certificates.toArray(new IX509PublicKeyCertificate[certificates.size()]));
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

	/**
	 * Example: with signature data on and timestamp data off, a node at counter 0 is active and
	 * one at counter 1 is not. With both flags off nothing is active, and collect yields empty
	 * arrays.
	 */
	protected boolean isActive() {
		if (isCollectSignatureData() && timestampContext == 0) {
			return true;
		}
		if (isCollectTimestampData() && timestampContext > 0) {
			return true;
		}
		return false;
	}
}
