/*
 * Gathers revocation data, as OCSP responses or CRLs, for the signer and attribute certificates a
 * subclass supplies, and returns it as extended validation data. collect creates one validation
 * context and passes each certificate through the collectRevocationInfo overloads. Those build the
 * certificate's path, query OCSP and then CRL services for each chosen path's leaf, and record
 * results in one map keyed by certificate. That map also acts as a visited set for the recursion.
 * Afterwards nulls and duplicates are dropped, the list is stored through setRevocationInfo, and
 * createExtendedValidationData splits it by type. The depth, type and failOnError settings decide
 * how much of each path is covered, which sources are asked, and whether a gap aborts the run.
 */
package de.obvara.security.method.pkcs7.signing;

import de.obvara.security.app.validation.ICRLService;
import de.obvara.security.app.validation.ICertificatePathBuilder;
import de.obvara.security.app.validation.IOCSPService;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.IValidationDataCollector;
import de.obvara.security.app.validation.RevocationInfoDepth;
import de.obvara.security.app.validation.RevocationInfoType;
import de.obvara.security.app.validation.ValidationContextFactory;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificatePath;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.X509CertificatePath;
import de.obvara.security.crl.CRLProvider;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.standard.validation.ExtendedValidationData;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.security.validation.IVSCRL;
import de.obvara.security.validation.IVSCRLRequest;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.security.validation.IVSOCSP;
import de.obvara.security.validation.IVSOCSPRequest;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class ValidationDataCollector implements
		IValidationDataCollector {

	private static final ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Compared by getValue against ALL. Below ALL only the complete path of each certificate is
	 * checked; at ALL or above every prefix of the path is checked, and the certificates found in
	 * request states are followed as well.
	 */
	private RevocationInfoDepth depth = RevocationInfoDepth.SIGNER;

	private RevocationInfoType type = RevocationInfoType.META.getDefault();

	/**
	 * When true, a certificate for which neither OCSP nor CRL yields a result makes collection
	 * throw an IOException; when false it is skipped quietly.
	 */
	private boolean failOnError = false;

	private long maxSize = -1;

	/**
	 * Null until collect or setRevocationInfo runs. getCRLs and getOCSPs iterate it directly, so
	 * it must be set before createExtendedValidationData is called.
	 */
	private List<Object> revocationInfo;

	protected ValidationDataCollector() {
		super();
	}

	public IExtendedValidationData collect() throws IOException {
		// Maps each visited certificate to its CRL or OCSP response, or to null while pending or
		// when nothing was found; a present key stops repeated work and recursion loops.
		Map<IX509Certificate, Object> states = new HashMap<IX509Certificate, Object>();
		IArgs args = Args.create();
		IValidationContext ctx = ValidationContextFactory.get()
				.createValidationContext(args);
		List<IX509Certificate> certificates = new ArrayList<IX509Certificate>();
		// Signer certificates are processed before attribute certificates; both arrays must be
		// non-null, because Arrays.asList rejects a null array.
		certificates.addAll(Arrays.asList(getSignerCertificates()));
		certificates.addAll(Arrays.asList(getAttributeCertificates()));
		for (IX509Certificate certificate : certificates) {
			collectRevocationInfo(certificate, ctx, states);
		}
		// remove null and duplicates
		Set<Object> revocationInfos = new HashSet<Object>();
		// HashSet relies on the equals of the CRL and response objects, so one CRL shared by
		// several certificates is kept once; the resulting order is not defined.
		for (Iterator<?> it = states.values().iterator(); it.hasNext();) {
			Object state = it.next();
			if (state != null) {
				revocationInfos.add(state);
			}
		}
		// Must be stored first, because createExtendedValidationData reads the list back through
		// getRevocationInfo.
		setRevocationInfo(new ArrayList<Object>(revocationInfos));
		return createExtendedValidationData();
	}

	protected void collectRevocationInfo(IX509Certificate certificate,
			IValidationContext ctx, Map<IX509Certificate, Object> revocationInfo)
			throws IOException {
		IX509CertificatePath certPath = getCertificatePath(certificate);
		List<IX509Certificate> path = new ArrayList<IX509Certificate>();
		// Example with a path of three certificates: below ALL, depthStart is 3 and only the full
		// path is checked; at ALL the prefixes of length 1, 2 and 3 are each checked.
		int depthStart = 1;
		if (getDepth().getValue() < RevocationInfoDepth.ALL.getValue()) {
			// only check the complete path
			depthStart = certPath.size();
		}
		for (int i = 1; i <= certPath.size(); i++) {
			path.add(certPath.getCertificate(i));
			if (i >= depthStart) {
				collectRevocationInfo(new X509CertificatePath(path), ctx,
						revocationInfo);
			}
		}
	}

	protected void collectRevocationInfo(IX509CertificatePath path,
			IValidationContext ctx, Map<IX509Certificate, Object> revocationInfo)
			throws IOException {
		// Only the leaf of the given path is looked up; the rest of the path serves as context for
		// the services.
		IX509Certificate certificate = path.getLeafCertificate();
		if (revocationInfo.containsKey(certificate)) {
			return;
		}
		// Marking the certificate before any query stops recursion through CA certificates from
		// coming back to it. A certificate that finds nothing keeps the null value, which collect
		// later filters out.
		revocationInfo.put(certificate, null);
		if (getType().isOcsp()) {
			IOCSPService ocspService = ctx.getOCSPService();
			try {
				IVSOCSPRequest ocspRequestState = getBestOCSPRequestState(ocspService
						.validateCertificate(certificate, path,
								new ValidationParameters()));
				// an invalid fallback state gives no usable data, try crl
				if (!ocspRequestState.isValid()) {
					// Thrown into the catch below on purpose, so an invalid fallback state leads
					// to the CRL attempt just as a failed request does.
					throw new IOException("no valid OCSP response");
				}
				revocationInfo.put(certificate, ocspRequestState.getResponse());
				if (getDepth().getValue() >= RevocationInfoDepth.ALL.getValue()) {
					// we need the revocation info for this certificate as well
					IX509Certificate caCertificate = ocspRequestState
							.getCertificateState().getX509Certificate();
					if (caCertificate != null) {
						collectRevocationInfo(caCertificate, ctx,
								revocationInfo);
					}
				}
				// Returning here means a successful OCSP lookup keeps the CRL branch from running
				// for the same certificate.
				return;
			} catch (IOException e) {
				// ignore it, try crl
				Log.log(Level.DEBUG, e.getMessage(), e);
			}
		}
		if (getType().isCrl()) {
			ICRLService crlService = ctx.getCRLService();
			try {
				ValidationParameters parameters = new ValidationParameters();
				// The CRL service is handed CRLProvider.get() as its CRL source; the OCSP request
				// above uses default parameters.
				parameters.setCRLProvider(CRLProvider.get());
				IVSCRLRequest crlRequestState = getBestCRLRequestState(crlService
						.validateCertificate(path.getLeafCertificate(), path,
								parameters));
				// No validity check is made here, so an invalid fallback state is recorded as it
				// is; if its CRL is null the entry stays null and is dropped in collect.
				revocationInfo.put(certificate, crlRequestState.getCRL());
				if (getDepth().getValue() >= RevocationInfoDepth.ALL.getValue()) {
					// we need the revocation info for this certificate as well
					IX509Certificate caCertificate = crlRequestState
							.getCertificateState().getX509Certificate();
					if (caCertificate != null) {
						collectRevocationInfo(caCertificate, ctx,
								revocationInfo);
					}
				}
				return;
			} catch (IOException e) {
				// ignore it
				Log.log(Level.DEBUG, e.getMessage(), e);
			}
		}
		// if we reach this, no revocation info was found for this
		// certificate
		if (isFailOnError()) {
			// Reached only when neither enabled branch returned, either because both failed or
			// because the type enables neither.
			throw new IOException("revocation info unavailable");
		}
	}

	protected IExtendedValidationData createExtendedValidationData() {
		List<IX509CRL> crls = getCRLs();
		List<IOCSPResponse> ocsps = getOCSPs();
		// The certificate array is always empty here; only CRLs and OCSP responses are carried
		// over.
		return new ExtendedValidationData(crls.toArray(new IX509CRL[crls
				.size()]), ocsps.toArray(new IOCSPResponse[ocsps.size()]),
				new IX509PublicKeyCertificate[0]);
	}

	protected abstract List<IX509Certificate> getAdditionalCertificates()
			throws IOException;

	protected abstract IX509Certificate[] getAttributeCertificates()
			throws IOException;

	/**
	 * Scans request states in order and returns the first valid one with a CRL. Otherwise it
	 * returns the first invalid state, or throws. Examples: [invalid A, valid B without CRL, valid
	 * C with CRL] gives C; [invalid A, invalid B] gives A; [valid B without CRL] throws.
	 */
	protected IVSCRLRequest getBestCRLRequestState(IVSCRL crl)
			throws IOException {
		if (crl == null || crl.isUndefined()) {
			String msgError = Msg
					.getString("AttributeOCSPProvider.ErrorNoCRLAvailable");
			throw new IOException(msgError);
		}
		IVSCRLRequest invalidRequest = null;
		List<IVSCRLRequest> requestStates = (List) crl.getRequestStates();
		for (Iterator<?> it = requestStates.iterator(); it.hasNext();) {
			IVSCRLRequest requestState = (IVSCRLRequest) it.next();
			if (requestState.isValid()) {
				if (requestState.getCRL() != null) {
					return requestState;
				}
			} else {
				// some errors may have happened, collect at least one invalid
				if (invalidRequest == null) {
					invalidRequest = requestState;
				}
			}
		}
		if (invalidRequest != null) {
			return invalidRequest;
		} else {
			String msgError = Msg
					.getString("AttributeOCSPProvider.ErrorNoCRLAvailable");
			throw new IOException(msgError);
		}
	}

	/**
	 * Same selection as for CRLs, applied to OCSP responses: the first valid state with a response
	 * wins, then the first invalid state, else an IOException.
	 */
	protected IVSOCSPRequest getBestOCSPRequestState(IVSOCSP ocsp)
			throws IOException {
		if (ocsp == null || ocsp.isUndefined()) {
			String msgError = Msg
					.getString("AttributeOCSPProvider.ErrorOCSPRequestNotMade");
			throw new IOException(msgError);
		}
		IVSOCSPRequest invalidRequest = null;
		List<IVSOCSPRequest> requestStates = (List) ocsp.getRequestStates();
		for (Iterator<?> it = requestStates.iterator(); it.hasNext();) {
			IVSOCSPRequest requestState = (IVSOCSPRequest) it.next();
			if (requestState.isValid()) {
				if (requestState.getResponse() != null) {
					return requestState;
				}
			} else {
				// some errors may have happened, collect at least one invalid
				if (invalidRequest == null) {
					invalidRequest = requestState;
				}
			}
		}
		if (invalidRequest != null) {
			return invalidRequest;
		} else {
			String msgError = Msg
					.getString("AttributeOCSPProvider.ErrorOCSPRequestNotMade");
			throw new IOException(msgError);
		}
	}

	protected IX509CertificatePath getCertificatePath(
			IX509Certificate certificate) throws IOException {
		// A separate context is used with CRL and OCSP checks turned off, so building the path
		// triggers no revocation lookups; the subclass's additional certificates help complete the
		// chain.
		IArgs args = Args.create();
		args.put("stopOnIntermediateTrustAnchor", false);
		args.put("checkCRL", false);
		args.put("checkOCSP", false);
		IValidationContext ctx = ValidationContextFactory.get()
				.createValidationContext(args);
		ICertificatePathBuilder builder = ctx.getCertificatePathBuilder();
		ValidationParameters parameters = new ValidationParameters();
		parameters.setAdditionalCerts(getAdditionalCertificates());
		IVSCertificatePath validation = builder.buildCertificatePath(
				certificate, parameters);
		if (validation == null || validation.getCertPath() == null) {
			// Without a built path, a one-element path holding only the certificate lets
			// collection still look up that certificate itself.
			return new X509CertificatePath(ListTools.with(certificate));
		}
		return validation.getCertPath();
	}

	/**
	 * Objects in the revocation list that are not CRLs are skipped; getOCSPs does the same for
	 * OCSP responses.
	 */
	protected List<IX509CRL> getCRLs() {
		List<IX509CRL> crls = new ArrayList<IX509CRL>();
		for (Iterator<Object> it = getRevocationInfo().iterator(); it.hasNext();) {
			Object element = it.next();
			if (element instanceof IX509CRL) {
				crls.add((IX509CRL) element);
			}
		}
		return crls;
	}

	/**
	 * Runs a CRL check on the path's leaf in a fresh context with default arguments and
	 * parameters; no CRL provider is set, unlike in collectRevocationInfo.
	 */
	protected IVSCRL getCRLValidatorResult(IX509CertificatePath certPath) {
		IArgs args = Args.create();
		ICRLService crlService = ValidationContextFactory.get()
				.createValidationContext(args).getCRLService();
		ValidationParameters parameters = new ValidationParameters();
		IVSCRL crlValidation = crlService.validateCertificate(certPath
				.getLeafCertificate(), certPath, parameters);
		return crlValidation;
	}

	public RevocationInfoDepth getDepth() {
		return depth;
	}

	public long getMaxSize() {
		return maxSize;
	}

	protected List<IOCSPResponse> getOCSPs() {
		List<IOCSPResponse> ocsps = new ArrayList<IOCSPResponse>();
		for (Iterator<Object> it = getRevocationInfo().iterator(); it.hasNext();) {
			Object element = it.next();
			if (element instanceof IOCSPResponse) {
				ocsps.add((IOCSPResponse) element);
			}
		}
		return ocsps;
	}

	protected IVSOCSP getOCSPValidatorResult(IX509CertificatePath certPath) {
		IArgs args = Args.create();
		IOCSPService ocspService = ValidationContextFactory.get()
				.createValidationContext(args).getOCSPService();
		ValidationParameters parameters = new ValidationParameters();
		IVSOCSP ocspValidation = ocspService.validateCertificate(certPath
				.getLeafCertificate(), certPath, parameters);
		return ocspValidation;
	}

	public List<Object> getRevocationInfo() {
		return revocationInfo;
	}

	protected abstract IX509Certificate[] getSignerCertificates()
			throws IOException;

	public RevocationInfoType getType() {
		return type;
	}

	public boolean isFailOnError() {
		return failOnError;
	}

	public void setDepth(RevocationInfoDepth depth) {
		this.depth = depth;
	}

	public void setFailOnError(boolean failOnError) {
		this.failOnError = failOnError;
	}

	public void setMaxSize(long maxSize) {
		this.maxSize = maxSize;
	}

	public void setRevocationInfo(List<Object> revocationInfo) {
		this.revocationInfo = revocationInfo;
	}

	public void setType(RevocationInfoType type) {
		this.type = type;
	}

}
