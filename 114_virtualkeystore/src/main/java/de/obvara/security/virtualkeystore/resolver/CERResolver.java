/*
 * Reads one X509 certificate from the stream the locator opens and keeps it for later calls.
 * getCertificate loads it through loadCertificate on first use and caches it in a field that XML
 * binding skips.
 */
package de.obvara.security.virtualkeystore.resolver;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.virtualkeystore.core.CommonResolver;
import de.obvara.security.virtualkeystore.core.ICertificateResolver;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import jakarta.xml.bind.annotation.XmlTransient;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

/**
 * A resolver for a single X509 certificate.
 */
public class CERResolver extends CommonResolver implements ICertificateResolver {

	@XmlTransient
	private IX509Certificate certificate;

	public CERResolver() {
		super();
	}

	public CERResolver(ILocator locator) {
		super(locator);
	}

	public CERResolver(String path) {
		super(path);
	}

	/**
	 * @see ICertificateResolver#getCertificate()
	 */
	@Override
	synchronized public IX509Certificate getCertificate() throws IOException, GeneralSecurityException {
		// Only a non-null certificate is cached, so an empty load is retried on the next call. The
		// method is synchronized so that concurrent callers cannot load the certificate twice.
		if (certificate == null) {
			certificate = loadCertificate();
		}
		return certificate;
	}

	protected IX509Certificate loadCertificate() throws IOException, GeneralSecurityException {
		// Declared outside the try so that the finally block can close it.
		InputStream is = null;
		try {
			is = getLocator().getInputStream();
			return X509CertificateFactory.get().createCertificate(is);
		} finally {
			// Runs whether parsing succeeds or throws, so the locator's stream is closed on both
			// paths.
			StreamTools.close(is);
		}
	}
}
