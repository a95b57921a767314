/*
 * Connects the JSSE X509TrustManager callbacks to this library's certificate validation. Client
 * and server checks wrap the Java chain and validate its first certificate for the matching key
 * purpose against the trusted certificate provider. They then pass the path and the validation
 * state to the subclass's acceptCertificate, which decides by throwing or returning.
 * getAcceptedIssuers lists the trusted public-key certificates, converted back to Java form.
 */
package de.obvara.security.ssl;

import de.obvara.security.app.validation.EnumKeyPurpose;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.app.validation.commonpki.CommonPKIValidationContextFactory;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CollectionCertificateProvider;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.provider.CertificateProvider;
import de.obvara.security.certificate.provider.CompositeCertificateProvider;
import de.obvara.security.certificate.provider.standard.TrustedCertificateProvider;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common functionality for a {@link X509TrustManager}.
 * 
 */
public abstract class CommonTrustManager implements X509TrustManager {

	private static final Logger Log = LoggerFactory.getLogger(CommonTrustManager.class);

	private static final String AUTHTYPE_RSA = "RSA";

	protected CommonTrustManager() {
		super();
	}

	/**
	 * The subclass hook receives the wrapped path and its validation state. Throwing
	 * CertificateException rejects the peer, and returning normally accepts it.
	 */
	protected abstract void acceptCertificate(IX509PublicKeyCertificate[] path, IVSCertificate certificateState)
			throws CertificateException;

	/**
	 * @see javax.net.ssl.X509TrustManager#checkClientTrusted(java.security.cert.X509Certificate[],
	 *      java.lang.String)
	 */
	@Override
	public void checkClientTrusted(X509Certificate[] path, String authType) throws CertificateException {
		// Client chains are validated for the authentication purpose, and server chains for server
		// authentication.
		checkTrusted(path, authType, EnumKeyPurpose.AUTHENTICATION);
	}

	/**
	 * @see javax.net.ssl.X509TrustManager#checkServerTrusted(java.security.cert.X509Certificate[],
	 *      java.lang.String)
	 */
	@Override
	public void checkServerTrusted(X509Certificate[] path, String authType) throws CertificateException {
		checkTrusted(path, authType, EnumKeyPurpose.SERVERAUTHENTICATION);
	}

	/**
	 * authType is not used in the decision, so trust depends only on the validation result and on
	 * the subclass hook.
	 */
	protected void checkTrusted(X509Certificate[] jPath, String authType, EnumKeyPurpose keyPurpose)
			throws CertificateException {
		IX509PublicKeyCertificate[] path = CertificateTools.wrapJavaCerts(jPath);
		IVSCertificate certificateState = validateCertificate(path, keyPurpose);
		acceptCertificate(path, certificateState);
	}

	/**
	 * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
	 */
	@Override
	public X509Certificate[] getAcceptedIssuers() {
		// exclude all Attribute certificates,
		// we only handle "bottom of chain" stuff here
		X509CertificateSelector filter = new X509CertificateSelector();
		filter.setAcceptAttributeCertificates(false);
		Iterator<IX509Certificate> iCerts = TrustedCertificateProvider.get()
				.lookupCertificates(filter);
		List<X509Certificate> certs = new ArrayList<X509Certificate>();
		while (iCerts.hasNext()) {
			// Each lookup result is cast to the public-key type. A certificate that fails
			// conversion to Java form is logged and left out rather than failing the whole list.
			IX509PublicKeyCertificate cert = (IX509PublicKeyCertificate) iCerts
					.next();
			try {
				certs.add(cert.toJavaCertificate());
			} catch (CertificateException e) {
				Log.warn(e.getMessage(), e);
			}
		}
		// Returns an empty array when no trusted certificate is found or none converts.
		return certs.toArray(new X509Certificate[certs.size()]);
	}

	/**
	 * Validate the first certificate of the path for server authentication.
	 * 
	 * @return The validation state of the certificate.
	 */
	protected IVSCertificate validateCertificate(IX509PublicKeyCertificate[] path) {
		// This overload defaults to the server authentication purpose.
		return validateCertificate(path, EnumKeyPurpose.SERVERAUTHENTICATION);
	}

	/**
	 * Validate the first certificate of the path for the key purpose given.
	 * 
	 * @return The validation state of the certificate.
	 */
	protected IVSCertificate validateCertificate(IX509PublicKeyCertificate[] path, EnumKeyPurpose keyPurpose) {
		// Only the first certificate, which belongs to the peer, is validated, and the rest of the
		// path serves as candidate issuers. An empty path throws ArrayIndexOutOfBoundsException
		// here.
		IX509PublicKeyCertificate certificate = path[0];
		IArgs args = Args.create();
		// These arguments configure the new context to stop at an intermediate trust anchor and to
		// skip CRL and OCSP revocation checks.
		args.put("stopOnIntermediateTrustAnchor", true);
		args.put("checkCRL", false);
		args.put("checkOCSP", false);
		// The current context is saved first and restored in the finally block, so the previous
		// context is back in place afterwards even when validation throws.
		IValidationContext previousContext = ValidationContext.getCurrent();
		IValidationContext context = CommonPKIValidationContextFactory.get().createValidationContext(args);
		try {
			ValidationParameters params = new ValidationParameters();
			params.setKeyPurpose(keyPurpose);
			params.setTrustedCerts(TrustedCertificateProvider.get());
			// Issuer candidates combine the presented path with the global certificate provider,
			// so intermediates sent by the peer can be used to build the chain.
			CompositeCertificateProvider additionalCertificates = new CompositeCertificateProvider();
			additionalCertificates.registerCertificateProvider(new CollectionCertificateProvider(
					Arrays.asList(path)));
			additionalCertificates.registerCertificateProvider(CertificateProvider.get());
			params.setAdditionalCerts(additionalCertificates);
			return context.getCertificateValidator().validate(certificate, params);
		} finally {
			ValidationContext.setCurrent(previousContext);
		}
	}

}
