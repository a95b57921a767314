/*
 * A composite registry named "simple", filled only through explicit register calls.
 */
package de.obvara.security.certificate.provider;

public class SimpleCertificateProviderRegistry extends
		CompositeCertificateProvider implements ICertificateProviderRegistry {

	public SimpleCertificateProviderRegistry() {
		super("simple");
	}

}
