/*
 * Gathers revocation data (OCSP responses and CRLs) for the signer and attribute certificates a
 * subclass supplies, and wraps it as extended validation data. collect() builds a certificate path
 * for each certificate, walks it, and for each certificate that needs a check tries OCSP first,
 * then CRL, recording the outcome in a map keyed by certificate. The map's non-null values become
 * the revocationInfo list, which getCRLs and getOCSPs split by type when
 * createExtendedValidationData builds the result. The options choose which lookup types run and
 * how much of each path is covered, and failOnError turns a certificate with no data into an
 * IOException.
 */
package de.obvara.security.method.cms.validation;

import de.obvara.security.app.validation.ICRLService;
import de.obvara.security.app.validation.ICertificatePathBuilder;
import de.obvara.security.app.validation.IOCSPService;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.IValidationDataCollector;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificatePath;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.X509CertificatePath;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.signature.ValidationDataOptions;
import de.obvara.security.standard.validation.ExtendedValidationData;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.security.validation.IVSCRL;
import de.obvara.security.validation.IVSCRLRequest;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.security.validation.IVSOCSP;
import de.obvara.security.validation.IVSOCSPRequest;
import de.obvara.security.validation.ValidationEnvironment;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses supply the signer, attribute and additional certificates; all lookup and selection
 * logic stays here.
 */
abstract public class ValidationDataCollector implements
		IValidationDataCollector {

	private static final Logger Log = LoggerFactory
			.getLogger(ValidationDataCollector.class);

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private ValidationDataOptions validationDataOptions = ValidationDataOptions.SIGNER;

	private boolean failOnError = false;

	private long maxSize = -1;

	/**
	 * Null until collect() or setRevocationInfo runs; getCRLs and getOCSPs iterate it, so
	 * createExtendedValidationData needs one of those first.
	 */
	private List<Object> revocationInfo;

	protected ValidationDataCollector() {
		super();
	}

	@Override
	public IExtendedValidationData collect() throws IOException {
		// Keys mark every certificate already visited during this run, across all input
		// certificates and recursive signer checks; values hold the CRL or OCSP response found, or
		// null when none was.
		Map<IX509Certificate, Object> result = new HashMap<IX509Certificate, Object>();
		IArgs contextArgs = Args.create();
		// One context with empty arguments serves every lookup of this run, so all OCSP and CRL
		// queries go through the same services.
		IValidationContext context = ValidationEnvironment.get()
				.getValidationContextFactory()
				.createValidationContext(contextArgs);
		List<IX509Certificate> allCerts = new ArrayList<IX509Certificate>();
		allCerts.addAll(Arrays.asList(getSignerCertificates()));
		allCerts.addAll(Arrays.asList(getAttributeCertificates()));
		for (IX509Certificate cert : allCerts) {
			collectRevocationInfo(cert, context, result);
		}
		// Equal values are kept once (per their equals), e.g. one CRL recorded for several
		// certificates from the same issuer; list order is not preserved.
		Set<Object> revocationInfo = new HashSet<Object>();
		for (Object value : result.values()) {
			if (value != null) {
				revocationInfo.add(value);
			}
		}
		setRevocationInfo(new ArrayList<Object>(revocationInfo));
		return createExtendedValidationData();
	}

	protected void collectRevocationInfo(IX509Certificate cert,
			IValidationContext context, Map<IX509Certificate, Object> result)
			throws IOException {
		IX509CertificatePath certificatePath = getCertificatePath(cert);
		List<IX509Certificate> currentPathElements = new ArrayList<IX509Certificate>();
		// With depth "all" every index from 1 is checked; otherwise only the highest index. For a
		// path of size 3: depth all checks i=1,2,3; otherwise only i=3.
		int startIndex = 1;
		if (!getValidationDataOptions().isAddRevocationInfoDepthAll()) {
			startIndex = certificatePath.size();
		}
		for (int i = 1; i <= certificatePath.size(); i++) {
			IX509Certificate certificate = certificatePath.getCertificate(i);
			currentPathElements.add(certificate);
			if (i >= startIndex) {
				if (requiresRevocationCheck(certificate)) {
					// The prefix of elements 1..i is passed as the path, so the check for the
					// certificate at i uses a path ending at that position.
					IX509CertificatePath currentPath = new X509CertificatePath(
							currentPathElements);
					collectRevocationInfo(currentPath, context, result);
				}
			}
		}
	}

	protected void collectRevocationInfo(IX509CertificatePath certificatePath,
			IValidationContext context, Map<IX509Certificate, Object> result)
			throws IOException {
		IX509Certificate leafCertificate = certificatePath.getLeafCertificate();
		if (result.containsKey(leafCertificate)) {
			// we already visited this certificate
			return;
		}
		// Marking the certificate before querying stops recursion through an OCSP or CRL signer
		// certificate from revisiting it; the null stays if nothing is found and collect() drops
		// it.
		result.put(leafCertificate, null);
		if (getValidationDataOptions().isAddRevocationInfoTypeOcsp()) {
			IOCSPService ocspService = context.getOCSPService();
			try {
				ValidationParameters parameters = new ValidationParameters();
				IVSOCSP ocspState = ocspService.validateCertificate(
						leafCertificate, certificatePath, parameters);
				// An IOException from the lookup or from the selection is caught below and leads
				// to the CRL attempt; other exceptions propagate.
				IVSOCSPRequest requestState = getBestOCSPRequestState(ocspState);
				// If only an invalid fallback state was found, OCSP gave no usable data and the
				// CRL attempt follows.
				if (!requestState.isValid()) {
					throw new IOException("no valid OCSP response"); //$NON-NLS-1$
				}
				// With depth "all", the responder's certificate gets its own path walk; the return
				// skips the CRL branch.
				result.put(leafCertificate, requestState.getResponse());
				if (getValidationDataOptions().isAddRevocationInfoDepthAll()) {
					IX509Certificate ocspSignerCert = requestState
							.getCertificateState().getX509Certificate();
					if (ocspSignerCert != null) {
						// make sure we do the revocation check in case of
						// "all"
						collectRevocationInfo(ocspSignerCert, context, result);
					}
				}
				return;
			} catch (IOException e) {
				Log.debug(e.getMessage(), e);
			}
		}
		if (getValidationDataOptions().isAddRevocationInfoTypeCrl()) {
			ICRLService crlService = context.getCRLService();
			try {
				ValidationParameters parameters = new ValidationParameters();
				// Unlike the OCSP branch, the CRL lookup gets the environment's CRL provider
				// through the parameters.
				parameters.setCRLProvider(ValidationEnvironment.get()
						.getCRLProvider());
				IVSCRL crlState = crlService.validateCertificate(
						certificatePath.getLeafCertificate(), certificatePath,
						parameters);
				IVSCRLRequest crlRequestState = getBestCRLRequestState(crlState);
				// An invalid fallback state is accepted here, unlike for OCSP: its CRL, which may
				// be null, is stored and the method returns, so the failOnError check is not
				// reached.
				result.put(leafCertificate, crlRequestState.getCRL());
				if (getValidationDataOptions().isAddRevocationInfoDepthAll()) {
					IX509Certificate crlSignerCert = crlRequestState
							.getCertificateState().getX509Certificate();
					if (crlSignerCert != null) {
						// make sure we do the revocation check in case of
						// "all"
						collectRevocationInfo(crlSignerCert, context, result);
					}
				}
				return;
			} catch (IOException e) {
				Log.debug(e.getMessage(), e);
			}
		}
		// Reached only when every enabled lookup failed or none was enabled; otherwise the null
		// entry stays and this certificate adds nothing.
		if (isFailOnError()) {
			// stop processing and signal an error as required
			throw new IOException("revocation info unavailable");
		}
	}

	protected IExtendedValidationData createExtendedValidationData() {
		List<IX509CRL> crls = getCRLs();
		List<IOCSPResponse> ocsps = getOCSPs();
		// The certificate array is always empty; only CRLs and OCSP responses are carried.
		return new ExtendedValidationData(crls.toArray(new IX509CRL[crls
				.size()]), ocsps.toArray(new IOCSPResponse[ocsps.size()]),
				new IX509PublicKeyCertificate[] {});
	}

	/**
	 * Passed to the path builder as extra candidate certificates for building paths.
	 */
	abstract protected List<IX509Certificate> getAdditionalCertificates()
			throws IOException;

	abstract protected IX509Certificate[] getAttributeCertificates()
			throws IOException;

	/**
	 * Select a CRL request state from crlState: the first valid one holding a
	 * CRL, otherwise the first invalid one.
	 * 
	 * @param crlState
	 * @return The selected request state
	 * @throws IOException
	 *             if no request state is available
	 */
	protected IVSCRLRequest getBestCRLRequestState(IVSCRL crlState)
			throws IOException {
		if ((crlState == null) || crlState.isUndefined()) {
			String msg = Msg.getString("ValidationDataCollector.ErrorNoCRLAvailable"); //$NON-NLS-1$
			throw new IOException(msg);
		}
		IVSCRLRequest fallbackCRL = null;
		List<IVSCRLRequest> requestStates = crlState.getRequestStates();
		// A valid state without a CRL is skipped and never becomes the fallback. States [invalid
		// A, valid without CRL B, valid C] give C; [invalid A, valid without CRL B] give A; [valid
		// without CRL B] alone throws.
		for (IVSCRLRequest requestState : requestStates) {
			if (requestState.isValid()) {
				// just pick the first valid CRL
				if (requestState.getCRL() != null) {
					return requestState;
				}
			} else {
				if (fallbackCRL == null) {
					fallbackCRL = requestState;
				}
			}
		}
		if (fallbackCRL != null) {
			return fallbackCRL;
		}
		String msg = Msg.getString("ValidationDataCollector.ErrorNoCRLAvailable"); //$NON-NLS-1$
		throw new IOException(msg);
	}

	/**
	 * Select an OCSP request state from ocspState: the first valid one holding
	 * a response, otherwise the first invalid one.
	 * 
	 * @param ocspState
	 * @return The selected request state
	 * @throws IOException
	 *             if no request state is available
	 */
	protected IVSOCSPRequest getBestOCSPRequestState(IVSOCSP ocspState)
			throws IOException {
		if ((ocspState == null) || ocspState.isUndefined()) {
			String msg = Msg
					.getString("ValidationDataCollector.ErrorOCSPRequestNotMade"); //$NON-NLS-1$
			throw new IOException(msg);
		}
		IVSOCSPRequest fallbackRequestState = null;
		List<IVSOCSPRequest> requestStates = ocspState.getRequestStates();
		// Same selection as for CRLs: the first valid state with a response wins, else the first
		// invalid one, else an IOException.
		for (IVSOCSPRequest requestState : requestStates) {
			if (requestState.isValid()) {
				// just pick the first valid OCSP response
				if (requestState.getResponse() != null) {
					return requestState;
				}
			} else {
				if (fallbackRequestState == null) {
					fallbackRequestState = requestState;
				}
			}
		}
		if (fallbackRequestState != null) {
			return fallbackRequestState;
		}
		String msg = Msg
				.getString("ValidationDataCollector.ErrorOCSPRequestNotMade"); //$NON-NLS-1$
		throw new IOException(msg);
	}

	protected IX509CertificatePath getCertificatePath(
			final IX509Certificate leafCertificate) throws IOException {
		IArgs args = Args.create();
		// Path building runs without CRL or OCSP checks in its own context; revocation data is
		// gathered separately by the caller.
		args.put("stopOnIntermediateTrustAnchor", false); //$NON-NLS-1$
		args.put("checkCRL", false); //$NON-NLS-1$
		args.put("checkOCSP", false); //$NON-NLS-1$
		IValidationContext context = ValidationEnvironment.get()
				.getValidationContextFactory().createValidationContext(args);
		ICertificatePathBuilder pathBuilder = context
				.getCertificatePathBuilder();
		ValidationParameters parameters = new ValidationParameters();
		parameters.setAdditionalCerts(getAdditionalCertificates());
		IVSCertificatePath state = pathBuilder.buildCertificatePath(
				leafCertificate, parameters);
		// With the single-element fallback, size is 1, so startIndex is 1 in either depth mode and
		// only the leaf is considered, subject to requiresRevocationCheck.
		if ((state != null) && (state.getCertPath() != null)) {
			return state.getCertPath();
		}
		// the certificate path could not be built, use the bare leaf
		// certificate
		return new X509CertificatePath(ListTools.with(leafCertificate));
	}

	protected List<IX509CRL> getCRLs() {
		List<IX509CRL> crls = new ArrayList<IX509CRL>();
		for (Object revInfo : getRevocationInfo()) {
			if (revInfo instanceof IX509CRL) {
				crls.add((IX509CRL) revInfo);
			}
		}
		return crls;
	}

	/**
	 * 
	 * @param certPath
	 *            Must include the leaf certificate and an optional trust anchor
	 * 
	 * @return The validation state for the given certPath
	 */
	protected IVSCRL getCRLValidatorResult(IX509CertificatePath certPath) {
		// Each call creates its own context with empty arguments, and no CRL provider is set on
		// the parameters, unlike the CRL lookup in collectRevocationInfo.
		IArgs contextArgs = Args.create();
		IValidationContext context = ValidationEnvironment.get()
				.getValidationContextFactory()
				.createValidationContext(contextArgs);
		ICRLService crlService = context.getCRLService();
		ValidationParameters parameters = new ValidationParameters();
		// handle the leaf certificate of the path
		return crlService.validateCertificate(
				certPath.getLeafCertificate(), certPath, parameters);
	}

	public long getMaxSize() {
		return maxSize;
	}

	protected List<IOCSPResponse> getOCSPs() {
		List<IOCSPResponse> ocsps = new ArrayList<IOCSPResponse>();
		for (Object revInfo : getRevocationInfo()) {
			if (revInfo instanceof IOCSPResponse) {
				ocsps.add((IOCSPResponse) revInfo);
			}
		}
		return ocsps;
	}

	protected IVSOCSP getOCSPValidatorResult(IX509CertificatePath certPath) {
		IArgs contextArgs = Args.create();
		// Each call creates a fresh context, independent of the one used by collect().
		IValidationContext context = ValidationEnvironment.get()
				.getValidationContextFactory()
				.createValidationContext(contextArgs);
		IOCSPService ocspService = context.getOCSPService();
		ValidationParameters parameters = new ValidationParameters();
		// handle the leaf certificate of the path
		return ocspService.validateCertificate(
				certPath.getLeafCertificate(), certPath, parameters);
	}

	public List<Object> getRevocationInfo() {
		return revocationInfo;
	}

	abstract protected IX509Certificate[] getSignerCertificates()
			throws IOException;

	public ValidationDataOptions getValidationDataOptions() {
		return validationDataOptions;
	}

	public boolean isFailOnError() {
		return failOnError;
	}

	/**
	 * Ask the certificate for status checking requirement.
	 * 
	 * Self signed certificates and certificates with the OCSP "no check"
	 * extension do not need any checking.
	 * 
	 * @param certificate
	 *            The certificate to be checked
	 * @return true, the certificate requires status checking, i.e collection of
	 *         revocation info
	 */
	protected boolean requiresRevocationCheck(IX509Certificate certificate) {
		// Self-signed certificates yield false, so a self-signed certificate in a path contributes
		// no revocation data.
		if (CertificateTools.isSelfSigned(certificate)) {
			// don't validate self signed certs
			return false;
		}
		// Only the presence of the extension matters; its value is not examined.
		byte[] noCheck = certificate.getExtensionValue("1.3.6.1.5.5.7.48.1.5"); //$NON-NLS-1$
		if (noCheck != null) {
			// don't validate no check certs
			return false;
		}
		return true;
	}

	public void setFailOnError(boolean failOnError) {
		this.failOnError = failOnError;
	}

	public void setMaxSize(long maxSize) {
		this.maxSize = maxSize;
	}

	/**
	 * The list is used as given by getCRLs and getOCSPs; collect() replaces it with a new list on
	 * each run.
	 */
	public void setRevocationInfo(List<Object> revocationInfo) {
		this.revocationInfo = revocationInfo;
	}

	/**
	 * Read at every step of collection, so the depth and type flags in effect decide both the path
	 * coverage and which lookups run.
	 */
	public void setValidationDataOptions(
			ValidationDataOptions validationDataOptions) {
		this.validationDataOptions = validationDataOptions;
	}

}
