package de.obvara.security.virtualkeystore.db;

import de.obvara.model.common.security.Certificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.IConverter;

/**
 * Maps an X.509 certificate back to its database entity by reading the Certificate object stored
 * on it under ATTR_DBCERTIFICATE. It yields the entity that was attached, not a new one built from
 * the encoded data.
 */
public class DBKeyStoreX509CertificateToCertificateConverter implements
		IConverter<IX509Certificate, Certificate> {

	/*
	 * Attribute name indicating the original Certificate if it is available.
	 */
	public static final Attribute ATTR_DBCERTIFICATE = new Attribute(
			"DBCertificate");

	@Override
	public Certificate convert(IX509Certificate source)
			throws ConversionException {
		// The cast fails with ClassCastException if the attribute holds another type.
		return (Certificate) source
				.getAttribute(ATTR_DBCERTIFICATE);
	}

	public Class<IX509Certificate> getSourceType() {
		return IX509Certificate.class;
	}

	public Class<Certificate> getTargetType() {
		return Certificate.class;
	}
}
