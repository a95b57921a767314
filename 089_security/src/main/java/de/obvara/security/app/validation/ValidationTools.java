package de.obvara.security.app.validation;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.standard.AdditionalCertificateProvider;
import de.obvara.security.certificate.provider.standard.TrustedCertificateProvider;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.security.validation.ValidationEnvironment;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers for building certificate paths outside a full validation run.
 */
public class ValidationTools {

	private static final Logger Log = LoggerFactory
			.getLogger(ValidationTools.class);

	/**
	 * Build a certificate path to a known trust authority. If no path can be
	 * build, just an array containing only <code>cert</code> is returned.
	 * 
	 * @param cert
	 * 
	 * @return An array containing the certificate chain of cert
	 */
	public static IX509Certificate[] getCertificatePath(IX509Certificate cert) {
		return getCertificatePath(cert, true);
	}

	/**
	 * Build a certificate path to a known trust authority. If no path can be
	 * build, just an array containing only <code>cert</code> is returned.
	 * 
	 * @param cert
	 * @param signerFirst
	 *            If the returned path should start with the signers certificate
	 * 
	 * @return An array containing the certificate chain of cert
	 */
	public static IX509Certificate[] getCertificatePath(IX509Certificate cert,
			boolean signerFirst) {
		return getCertificatePath(cert, signerFirst,
				AdditionalCertificateProvider.get());
	}

	/**
	 * Build a certificate path to a known trust authority. If no path can be
	 * build, just an array containing only <code>cert</code> is returned.
	 * 
	 * @param cert
	 * @param signerFirst
	 *            If the returned path should start with the signers certificate
	 * @param additionalCertificates
	 *            Additional certificate provider to use
	 * 
	 * @return An array containing the certificate chain of cert
	 */
	public static IX509Certificate[] getCertificatePath(IX509Certificate cert,
			boolean signerFirst, ICertificateProvider additionalCertificates) {
		try {
			IArgs args = Args.create();
			// Revocation checks are disabled and the search does not stop at an intermediate
			// anchor, so this only assembles the chain and never fetches CRL or OCSP data.
			args.put("stopOnIntermediateTrustAnchor", false);
			args.put("checkCRL", false);
			args.put("checkOCSP", false);
			IValidationContext vc = ValidationEnvironment.get()
					.getValidationContextFactory()
					.createValidationContext(args);
			ICertificatePathBuilder builder = vc.getCertificatePathBuilder();
			ValidationParameters params = new ValidationParameters();
			params.setAdditionalCerts(additionalCertificates);
			params.setTrustedCerts(TrustedCertificateProvider.get());
			IVSCertificatePath path = builder.buildCertificatePath(cert, params);
			// With no path found the caller still gets a one-element array holding the input
			// certificate, never null or empty.
			if (path == null || path.getCertPath() == null) {
				return new IX509Certificate[] { cert };
			}
			List certificateList = path.getCertPath().getPath();
			// The list is reversed in place before copying, so the result runs signer first when
			// signerFirst is true; otherwise it keeps the builder's order.
			if (signerFirst) {
				Collections.reverse(certificateList);
			}
			return (IX509Certificate[]) certificateList
					.toArray(new IX509Certificate[certificateList.size()]);
		} catch (Exception e) {
			Log.warn(e.getMessage(), e);
			return new IX509Certificate[] { cert };
		}
	}

}
