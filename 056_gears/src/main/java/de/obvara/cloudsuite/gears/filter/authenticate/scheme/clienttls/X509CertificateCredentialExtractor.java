package de.obvara.cloudsuite.gears.filter.authenticate.scheme.clienttls;

import de.obvara.aaa.authenticate.api.AuthenticationFailed;
import de.obvara.aaa.authenticate.api.ICredential;
import de.obvara.cloudsuite.gears.filter.authenticate.common.CredentialExtractor;

import jakarta.ws.rs.container.ContainerRequestContext;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Credential extraction.
 * 
 */
public class X509CertificateCredentialExtractor extends CredentialExtractor {

	private static final Logger Log = LoggerFactory
			.getLogger(X509CertificateCredentialExtractor.class);

	/**
	 * The name of the request attribute that we expose for the X.509
	 * certificate.
	 */
	public static final String REQUEST_ATTR_X509_CERTIFICATE = "jakarta.servlet.request.X509Certificate";

	/**
	 * Header read only when the TLS request property is absent, i.e. behind a proxy.
	 */
	private String sslClientCertificateHeaderName = "ssl-client-cert";

	private boolean sslClientCertificateHeaderUrlDecode = false;
	private boolean sslClientCertificateHeaderApacheDecode = false;

	@Override
	public String getAuthenticationScheme() {
		return "Bearer";
	}

	protected X509Certificate getCertificateFromHeader(
			ContainerRequestContext requestContext, String headerName)
			throws IOException, GeneralSecurityException {
		String headerValue = requestContext.getHeaders().getFirst(headerName);
		if ((headerValue == null) || headerValue.isEmpty())
			return null;
		String certString = headerValue;
		byte[] encodedCertificate = null;
		// In Apache mode the value is PEM text without line breaks. The markers and spaces are
		// removed, and the remaining Base64 is decoded to DER bytes.
		if (isSslClientCertificateHeaderApacheDecode()) {
			encodedCertificate = Base64.getDecoder().decode(
					certString.replaceAll("-----BEGIN CERTIFICATE-----", "")
							.replaceAll("-----END CERTIFICATE-----", "")
							.replaceAll(" ", ""));
		} else {
			if (isSslClientCertificateHeaderUrlDecode()) {
				// Otherwise the value is passed as ASCII text, so the factory must accept the PEM
				// form directly. It is URL-decoded first when configured.
				certString = URLDecoder.decode(certString, "ASCII");
			}
			encodedCertificate = certString.getBytes(StandardCharsets.US_ASCII);
		}
		// This requests the "BC" provider, which must be registered. Otherwise a
		// NoSuchProviderException is logged below and the request is denied.
		CertificateFactory certificateFactory = CertificateFactory
				.getInstance("X509", "BC");
		try (InputStream is = new ByteArrayInputStream(encodedCertificate)) {
			Certificate certificate = certificateFactory.generateCertificate(is);
			// A non-X.509 result counts as no certificate.
			if (!(certificate instanceof X509Certificate x509Certificate)) {
				return null;
			}
			return x509Certificate;
		}
	}

	@Override
	public ICredential getCredential(ContainerRequestContext requestContext)
			throws AuthenticationFailed {
		X509Certificate certificate = null;
		// from TLS
		X509Certificate[] certChain = (X509Certificate[]) requestContext.getProperty(REQUEST_ATTR_X509_CERTIFICATE);
		if (certChain == null) {
			// from http header (apache proxy == apache httpd with mod_proxy)
			try {
				certificate = getCertificateFromHeader(requestContext,
						getSslClientCertificateHeaderName());
			} catch (IOException | GeneralSecurityException e) {
				// Header parsing errors are logged, not thrown. The certificate stays null and the
				// request is denied below.
				Log.warn("{} Error processing header {}: {}", new Object[] { this,
						getSslClientCertificateHeaderName(), e.getMessage(), e });
			}
		} else {
			// The first chain entry is the client's own certificate.
			certificate = certChain[0];
		}
		if (certificate == null) {
			Log.warn("{} no client certificate found, deny access", this);
			throw new AuthenticationFailed("authentication failed");
		}
		return new X509CertificateCredential(certificate);
	}

	/**
	 * Get the name of the header that holds the client certificate, typically
	 * {@code ssl-client-cert} when using an apache proxy with mod_proxy.
	 * 
	 * @return the name of the header to take the client certificate from
	 */
	public String getSslClientCertificateHeaderName() {
		return sslClientCertificateHeaderName;
	}

	/**
	 * Test if the sslClientCertificate needs an apache base64 decode and has the
	 * "BEGIN CERTIFICATE-, END CERTIFICATE" appended.
	 * 
	 * @return {@code true} apache base64 decode needed
	 */
	public boolean isSslClientCertificateHeaderApacheDecode() {
		return sslClientCertificateHeaderApacheDecode;
	}

	/**
	 * Test if the sslClientCertificate needs an urldecode before it is parsed.
	 * 
	 * @return {@code true} urldecode needed
	 */
	public boolean isSslClientCertificateHeaderUrlDecode() {
		return sslClientCertificateHeaderUrlDecode;
	}

	public void setSslClientCertificateHeaderApacheDecode(boolean value) {
		this.sslClientCertificateHeaderApacheDecode = value;
	}

	/**
	 * The name of the header that holds the client certificate, typically
	 * {@code ssl-client-cert} when using an apache proxy with mod_proxy.
	 * 
	 * @param value
	 *            the name of the header to take the client certificate from
	 */
	public void setSslClientCertificateHeaderName(String value) {
		this.sslClientCertificateHeaderName = value;
	}

	public void setSslClientCertificateHeaderUrlDecode(boolean value) {
		this.sslClientCertificateHeaderUrlDecode = value;
	}
}
