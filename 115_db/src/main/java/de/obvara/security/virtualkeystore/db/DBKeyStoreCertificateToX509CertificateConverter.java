/*
 * Converts a stored certificate entity into an IX509Certificate and caches the result on the
 * entity under ATTR_X509CERTIFICATE. It also records the entity on the parsed certificate under
 * the reverse converter's ATTR_DBCERTIFICATE, so each side can reach the other. Only entities of
 * X.509 type are parsed; other types and parse failures give null.
 */
package de.obvara.security.virtualkeystore.db;

import de.obvara.model.common.security.Certificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.IConverter;
import de.obvara.tools.stream.StreamTools;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An {@link IConverter} converting a {@link Certificate} into an
 * {@link IX509Certificate}.
 */
public class DBKeyStoreCertificateToX509CertificateConverter
		implements IConverter<Certificate, IX509Certificate> {

	/**
	 * Attribute key under which the parsed certificate is cached on the entity.
	 */
	public static final Attribute ATTR_X509CERTIFICATE = new Attribute(
			"X509Certificate");

	private static final Logger Log = LoggerFactory
			.getLogger(DBKeyStoreCertificateToX509CertificateConverter.class);

	@Override
	public IX509Certificate convert(Certificate source)
			throws ConversionException {
		// A cache hit returns the same instance without parsing the bytes again.
		IX509Certificate certificate = (IX509Certificate) source
				.getAttribute(ATTR_X509CERTIFICATE);
		if (certificate == null) {
			certificate = parseCertificate(source);
			// A null result is not cached, so an entity that fails is parsed again on every call.
			if (certificate != null) {
				certificate.setAttribute(DBKeyStoreX509CertificateToCertificateConverter.ATTR_DBCERTIFICATE,
						source);
				source.setAttribute(ATTR_X509CERTIFICATE, certificate);
			}
		}
		return certificate;
	}

	@Override
	public Class<Certificate> getSourceType() {
		return Certificate.class;
	}

	@Override
	public Class<IX509Certificate> getTargetType() {
		return IX509Certificate.class;
	}

	protected IX509Certificate parseCertificate(Certificate certificate) {
		// Entities of any non-X.509 type yield null without reading their bytes.
		if (!Certificate.TYPE_X509.equals(certificate.getType())) {
			return null;
		}
		InputStream is = new ByteArrayInputStream(certificate.getCertificate());
		try {
			return X509CertificateFactory.get().createCertificate(is);
		} catch (CertificateException e) {
			Log.warn(e.getMessage(), e);
			return null;
		} finally {
			// The stream is closed in finally, whether parsing succeeds or fails.
			StreamTools.close(is);
		}
	}
}
