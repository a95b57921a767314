package de.obvara.security.app.validation;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.standard.AdditionalCertificateProvider;
import de.obvara.security.certificate.provider.standard.TrustedCertificateProvider;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.Collections;
import java.util.List;

public class ValidationTools {

	private static final ILogger Log = PACKAGE.Log;

	public static IX509Certificate[] getCertificatePath(IX509Certificate cert) {
		return getCertificatePath(cert, true);
	}

	public static IX509Certificate[] getCertificatePath(IX509Certificate cert,
			boolean trustAnchorFirst) {
		return getCertificatePath(cert, trustAnchorFirst, AdditionalCertificateProvider.get());
	}

	/**
	 * Build a certificate path for a certificate.
	 * 
	 * @param cert
	 *            The certificate to build the path for.
	 * @param trustAnchorFirst
	 *            If true, the path is returned in reverse order.
	 * @param referenceStore
	 *            The references certificate store from which to build the path.
	 * @return An array of certificates representing the certificate path.
	 */
	public static IX509Certificate[] getCertificatePath(IX509Certificate cert,
			boolean trustAnchorFirst, ICertificateProvider referenceStore) {
		// Any failure while building the path is logged and yields a path of just the certificate
		// itself. Callers therefore always get at least one element.
		try {
			IArgs params = Args.create();
			// The path is built without revocation checks, and building continues past
			// intermediate trust anchors, so only chain structure is resolved.
			params.put("stopOnIntermediateTrustAnchor", false);
			params.put("checkCRL", false);
			params.put("checkOCSP", false);
			IValidationContext context = ValidationContextFactory.get().createValidationContext(
					params);
			ICertificatePathBuilder builder = context.getCertificatePathBuilder();

			ValidationParameters parameters = new ValidationParameters();
			parameters.setAdditionalCerts(referenceStore);
			parameters.setTrustedCerts(TrustedCertificateProvider.get());

			IVSCertificatePath vspath = builder.buildCertificatePath(cert, parameters);
			// When no path could be built, the result falls back to the single input certificate.
			if (vspath == null || vspath.getCertPath() == null) {
				return new IX509Certificate[] { cert };
			}
			@SuppressWarnings("unchecked")
			List<IX509Certificate> path = vspath.getCertPath().getPath();
			// The builder's list is reversed in place. For example, a path [end, intermediate,
			// root] becomes [root, intermediate, end].
			if (trustAnchorFirst) {
				Collections.reverse(path);
			}
			return path.toArray(new IX509Certificate[path.size()]);
		} catch (Exception e) {
			Log.log(Level.WARN, e.getMessage(), new Object[] { e });
			return new IX509Certificate[] { cert };
		}
	}
}
