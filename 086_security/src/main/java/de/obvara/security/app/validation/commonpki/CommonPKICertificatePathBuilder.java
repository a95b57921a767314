package de.obvara.security.app.validation.commonpki;

import de.obvara.security.app.validation.ICertificatePathBuilder;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.common.X509CertificatePath;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.standard.StandardCertificateProviderTools;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSCertificatePath;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Builds issuer chains depth-first, starting from the certificate being validated and walking
 * towards a trust anchor. Every path that chains, whether trusted or not, is collected, and
 * buildCertificatePath then picks the one with the lowest state.
 */
public class CommonPKICertificatePathBuilder implements ICertificatePathBuilder {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * When set, the search ends at the first certificate found in the trusted store, even if it is
	 * not self-signed. Turning this on also turns on acceptIntermediateTrustAnchor.
	 */
	private boolean stopOnIntermediateTrustAnchor = false;

	private boolean acceptIntermediateTrustAnchor = false;

	/**
	 * Counts every certificate in the path, including the starting one. Once a path reaches this
	 * size it is recorded as incomplete instead of being extended.
	 */
	private int maxPathLength = 10;

	/**
	 * Only an invalid state is rejected here. Warning states and the "not checked" state are
	 * accepted.
	 */
	protected boolean acceptState(IVSCertificatePath certificatePath) {
		if (certificatePath.isInvalid()) {
			return false;
		}
		return true;
	}

	/**
	 * Starting with certificate, build a valid certificates path to one of the
	 * trust anchors.
	 * <p>
	 * To do this, get all possible issuing certificates from the certificate
	 * provider and inspect them for either being valid trust anchors or being
	 * valid intermediate certification authorities.
	 * <p>
	 * Valid, in this context, means the corresponding certificate passes
	 * through validation and does not output an invalid state.
	 * <p>
	 * The paths that successfully validate self signed certificates are stored
	 * in the result paths.
	 * 
	 * @param certificate
	 *            The certificate to start validation from.
	 * @param parameters
	 *            The parameters to be used for checking.
	 * @param resultPath
	 *            The aggregator that is filled with all possible results at the
	 *            end of validation.
	 * @return A boolean value indicating if the certificates path to be checked
	 *         turns out to be valid.
	 */
	protected boolean buildAndValidateCertPath(IX509Certificate certificate,
			IValidationParameters parameters, List<IX509Certificate> path,
			List<IVSCertificatePath> resultPath) {
		// avoid loops
		if (CertificateTools.containsCertificate(certificate, path)) {
			return false;
		}
		// build the current path of checked certificates
		List<IX509Certificate> currentPath = new ArrayList<>();
		// The candidate goes in front of the path built so far. The list therefore runs from the
		// candidate issuer at index 0 down to the starting certificate at the end.
		currentPath.add(certificate);
		currentPath.addAll(path);

		// for root (trust anchor)
		if (CertificateTools.isSelfSigned(certificate)) {
			// first check if complete path chains - if not, abort
			IVSCertificatePath certificatePath = validateCertificatePath(
					currentPath, parameters);
			// A self-signed certificate that does not chain is dropped without being recorded, so
			// a wrong root candidate leaves no entry in resultPath.
			if (!certificatePath.isChainingOk()) {
				return false;
			}
			VSCertificatePath vsCertificatePath = new VSCertificatePath(
					certificatePath);
			// check if it is a valid trust anchor
			IX509Certificate trustAnchor = null;
			// The loop starts at index 0 (the root) and walks towards the end certificate,
			// overwriting trustAnchor on each match. The trusted certificate kept is therefore the
			// one nearest the starting certificate.
			if (isAcceptIntermediateTrustAnchor()) {
				// check if *any* is a known trust anchor
				for (Iterator<IX509Certificate> it = currentPath.iterator(); it
						.hasNext();) {
					IX509Certificate current = it.next();

					IX509Certificate current2 = StandardCertificateProviderTools
							.lookupStoredCertificate(
									parameters.getTrustedCerts(), current);
					if (current2 != null) { // is trusted
						trustAnchor = current2;
					}
				}
			} else {
				// check only the root certificate
				IX509Certificate root = vsCertificatePath.getCertPath()
						.getRootCertificate();
				IX509Certificate current2 = StandardCertificateProviderTools
						.lookupStoredCertificate(parameters.getTrustedCerts(),
								root);
				if (current2 != null) { // is trusted
					trustAnchor = current2;
				}
			}
			boolean success = false;
			if (trustAnchor == null) { // root is not trusted
				// An untrusted root still gets recorded, with its state raised by 2, so it can
				// serve as a fallback if no trusted path is found.
				vsCertificatePath.increaseState(IValidationState.STATE_UNKNOWN);
				vsCertificatePath
						.addMessage(CommonValidationMessages
								.ERROR_CERTIFICATE_PATH_UNTRUSTED_ROOT());
			} else { // is trusted
				vsCertificatePath.setTrustAnchor(trustAnchor);
				success = acceptState(vsCertificatePath);
			}
			// record the path
			resultPath.add(0, vsCertificatePath);
			return success;
		}

		// for *all* certificates: check whether it is a trust anchor
		if (isStopOnIntermediateTrustAnchor()) {
			IX509Certificate trustAnchor = StandardCertificateProviderTools
					.lookupStoredCertificate(parameters.getTrustedCerts(),
							certificate);
			if (trustAnchor != null) { // is trusted
				// first check if complete path chains - if not, abort
				IVSCertificatePath certPath = validateCertificatePath(
						currentPath, parameters);
				if (!certPath.isChainingOk()) {
					return false;
				}
				// path is valid
				VSCertificatePath vsCertPath = new VSCertificatePath(certPath);
				vsCertPath.setTrustAnchor(trustAnchor);
				resultPath.add(0, vsCertPath);
				return true;
			}
		}

		// Example: with the default of 10, a ninth issuer is still explored, but a tenth
		// certificate ends the search. That path is recorded as untrusted, and only if it chains.
		if (currentPath.size() >= getMaxPathLength()) {
			IVSCertificatePath certPath = validateIncompleteCertificatePath(
					currentPath, parameters);
			if (certPath.isChainingOk()) {
				resultPath.add(certPath);
			}
			return false;
		}

		// This is true only if some issuer branch ended in an accepted trust anchor. A false
		// result means no issuer was found, or every issuer branch failed.
		boolean tried = doBuildAndValidateCertPath(certificate, parameters,
				currentPath, resultPath);
		if (!tried) {
			// no more superior certificates found, try with this one as last
			// intermediate
			if (isAcceptIntermediateTrustAnchor()) {
				IX509Certificate trustAnchor = StandardCertificateProviderTools
						.lookupStoredCertificate(
								parameters.getTrustedCerts(), certificate);
				if (trustAnchor != null) { // is trusted
					IVSCertificatePath certPath = validateCertificatePath(
							currentPath, parameters);
					if (!certPath.isChainingOk()) {
						return false;
					}
					// path is valid
					VSCertificatePath vsCertPath = new VSCertificatePath(
							certPath);
					vsCertPath.setTrustAnchor(trustAnchor);
					resultPath.add(0, vsCertPath);
					return true;
				}
			}
			// did not find chain, create an invalid status for this one
			IVSCertificatePath certPath = validateIncompleteCertificatePath(
					currentPath, parameters);
			// Recorded only if the partial path chains and no path to a trust anchor, even an
			// invalid one, was recorded. This gives a non-empty result that carries the
			// untrusted-root message.
			if (certPath.isChainingOk()
					&& resultPath.stream().noneMatch(p -> p.getTrustAnchor() != null)) {
				resultPath.add(certPath);
			}
		}
		return tried;
	}

	/**
	 * Recursively collect valid certificate paths for the certificates in
	 * issuers using {@link #buildAndValidateCertPath(IX509Certificate, IValidationParameters, List, List)}
	 * 
	 * @param issuers
	 *            The collection of certificates to evaluate.
	 * @param parameters
	 *            The validation parameters to use.
	 * @param path
	 *            The chained path of certificates already tried.
	 * @param resultPath
	 *            The aggregator used for storing valid results.
	 * @return <code>true</code> In case any valid certificate path could be
	 *         found, <code>false</code> else.
	 */
	protected boolean buildAndValidateIssuers(
			Collection<IX509Certificate> issuers,
			IValidationParameters parameters, List<IX509Certificate> path,
			List<IVSCertificatePath> resultPath) {
		// Stops at the first issuer that yields an accepted trusted path; after an invalid one the
		// remaining candidates are explored.
		for (Iterator<IX509Certificate> it = issuers.iterator(); it.hasNext();) {
			IX509Certificate issuer = it.next();
			if (buildAndValidateCertPath(issuer, parameters, path, resultPath)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Build and validate a possible certification path starting with
	 * certificate.
	 * <p>
	 * This is done by collecting all possible certificate paths by building
	 * chained paths and validating them. From all possible results, that one
	 * with the smallest number of problems is selected and returned.
	 */
	@Override
	public synchronized IVSCertificatePath buildCertificatePath(
			IX509Certificate certificate, IValidationParameters parameters) {
		if (Log.isLoggable(Level.TRACE)) {
			Log.trace("Validating certificate path...");
		}

		List<IVSCertificatePath> collectedPaths = new ArrayList<>();
		buildAndValidateCertPath(certificate, parameters,
				new ArrayList<IX509Certificate>(), collectedPaths);

		if (collectedPaths.isEmpty()) {
			// no path found at all: there is no certificate chain to be found
			// that terminates in a trust anchor
			// return an invalid result
			VSCertificatePath certificatePath = new VSCertificatePath(null, IValidationState.STATE_UNKNOWN);
			certificatePath
					.addMessage(CommonValidationMessages
							.ERROR_CERTIFICATE_PATH_DOES_NOT_CHAIN());
			return certificatePath;
		} else {
			// down select paths, ignoring those in state -1 (not checked)
			return collectedPaths.stream()
					.reduce((path1, path2) -> {
						// Paths in state -1 lose to any other path. If every path is -1, the first
						// one is returned. Among the others, the lowest state wins, and on equal
						// states the earlier path is kept.
						if (path2.getState() == IValidationState.STATE_UNDEFINED) {
							return path1;
						}
						if (path1.getState() == IValidationState.STATE_UNDEFINED) {
							return path2;
						}
						if (path1.getState() > path2.getState()) {
							return path2;
						} else {
							return path1;
						}
					})
					.get();
		}
	}

	/**
	 * Try to build a certificates path using the certificate's
	 * authorityKeyIdentifier etc first looking in a trusted certificate
	 * provider, and then in another.
	 * 
	 * @param certificate
	 *            The certificate to build the chained path for.
	 * @param parameters
	 *            The set of parameter to be used while checking.
	 * @param path
	 *            The path of certificates already checked.
	 * @param resultPath
	 *            The aggregator that is filled with all possible results at the
	 *            end of validation.
	 * @return A boolean value showing whether or not the chained path was
	 *         successfully tried.
	 */
	protected boolean doBuildAndValidateCertPath(IX509Certificate certificate,
			IValidationParameters parameters, List<IX509Certificate> path,
			List<IVSCertificatePath> resultPath) {
		// Trusted certificates are searched before additional certificates, so issuers from the
		// trusted store are explored first.
		IX509CertificateFilter[] filter = CertificateTools
				.createIssuerSelectors(certificate);
		// look for valid issuers in trusted certificates
		if (buildAndValidateIssuers(
				lookupCertificates(parameters.getTrustedCerts(), filter),
				parameters, path, resultPath))
			return true;
		// look for valid issuers in additional certificates
		if (buildAndValidateIssuers(
				lookupCertificates(parameters.getAdditionalCerts(), filter),
				parameters, path, resultPath))
			return true;
		// if all certificate lookup strategies fail -> return false
		return false;
	}

	public int getMaxPathLength() {
		return maxPathLength;
	}

	public boolean isAcceptIntermediateTrustAnchor() {
		return acceptIntermediateTrustAnchor;
	}

	public boolean isStopOnIntermediateTrustAnchor() {
		return stopOnIntermediateTrustAnchor;
	}

	/**
	 * A support method that collects valid certificates provided by
	 * certificates_source following the filter rules from selectors in the
	 * given order. <br>
	 * When <b>all</b> selectors have been processed and <b>no</b> certificates
	 * have been found, an <b>emptyset</b> is returned. Else, the certificates
	 * found in the run yielding the first iterator that returns valid data is
	 * returned.
	 * 
	 * @param certificates_source
	 *            The source to get the certificates from.
	 * @param selectors
	 *            The rules to filter out the provided certificates.
	 */
	protected Collection<IX509Certificate> lookupCertificates(
			ICertificateProvider certificates_source,
			IX509CertificateFilter[] selectors) {
		// will be set to the first useful result
		Set<IX509Certificate> result = null;
		// used to collect the possible certificates for each selector
		Iterator foundCertificates = null;

		// Selectors are tried in array order, and null entries are skipped. The first selector
		// that finds anything decides the result. If there are no selectors, all are null, or
		// nothing matches, an empty set is returned.
		for (int i = 0; i < selectors.length; i++) {
			if (selectors[i] == null) {
				// skip empty test conditions
				continue;
			}
			// collect all possible valid certificates from the given source
			foundCertificates = certificates_source
					.lookupCertificates(selectors[i]);
			// add the form each set to a bulk set to be created and returned
			result = new HashSet<>();
			// The HashSet removes any duplicates the provider returns for one selector.
			while (foundCertificates.hasNext()) {
				result.add((IX509Certificate) foundCertificates.next());
			}
			// if the run based on last parametrization yieldes a valid set, we
			// can return the results.
			if (!result.isEmpty()) {
				return result;
			}
		}
		// return empty set since no valid since all parametrizations where
		// tried
		// without success
		return Collections.emptySet();
	}

	public void setAcceptIntermediateTrustAnchor(
			boolean acceptIntermediateTrustAnchor) {
		this.acceptIntermediateTrustAnchor = acceptIntermediateTrustAnchor;
	}

	public void setMaxPathLength(int maxPathLength) {
		this.maxPathLength = maxPathLength;
	}

	public void setStopOnIntermediateTrustAnchor(
			boolean stopOnIntermediateTrustAnchor) {
		this.stopOnIntermediateTrustAnchor = stopOnIntermediateTrustAnchor;

		// Switching stopOnIntermediateTrustAnchor off leaves acceptIntermediateTrustAnchor
		// unchanged.
		if (stopOnIntermediateTrustAnchor) {
			// we only can trust if it is also accepted
			setAcceptIntermediateTrustAnchor(true);
		}
	}

	protected IVSCertificatePath validateCertificatePath(
			List<IX509Certificate> currentPath, IValidationParameters parameters) {
		X509CertificatePath certificatePath = new X509CertificatePath(
				currentPath);
		// Validation is delegated to the path validator of the current ValidationContext.
		return ValidationContext.get().getCertificatePathValidator()
				.validateCertificatePath(certificatePath, parameters);
	}

	protected IVSCertificatePath validateIncompleteCertificatePath(
			List<IX509Certificate> currentPath, IValidationParameters parameters) {
		VSCertificatePath certPath = new VSCertificatePath(
				validateCertificatePath(currentPath, parameters));
		// the path does not end in a trust anchor
		certPath.increaseState(IValidationState.STATE_UNKNOWN);
		certPath.addMessage(CommonValidationMessages
				.ERROR_CERTIFICATE_PATH_UNTRUSTED_ROOT());
		return certPath;
	}

}
