/*
 * Converts an array of certificate selectors to a string by passing them as a list to
 * X509CertificateSelectorSerializer. Any IOException is wrapped in a ConversionException, and the
 * declared target type is Canonical.
 */
package de.obvara.security.certificate.filter.standard;

import de.obvara.security.certificate.filter.IX509CertificateSelector;
import de.obvara.tools.converter.Canonical;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.IConverter;

import java.io.IOException;
import java.util.Arrays;

public class CanonicalFromX509CertificateSelectorArrayConverter implements
		IConverter<X509CertificateSelector[], String> {

	@Override
	public String convert(X509CertificateSelector[] source)
			throws ConversionException {
		try {
			return new X509CertificateSelectorSerializer()
					.serialize(Arrays.asList(source));
		} catch (IOException e) {
			throw new ConversionException(e);
		}
	}

	public Class<IX509CertificateSelector[]> getSourceType() {
		return IX509CertificateSelector[].class;
	}

	public Class<Canonical> getTargetType() {
		return Canonical.class;
	}

}
