/*
 * Converts a single certificate selector to a string through X509CertificateSelectorSerializer and
 * declares Canonical as its target type. An IOException from the serializer becomes a
 * ConversionException.
 */
package de.obvara.security.certificate.filter.standard;

import de.obvara.tools.converter.Canonical;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.converter.IConverter;

import java.io.IOException;

/**
 * A {@link X509CertificateSelector} to {@link Canonical} converter
 * 
 */
public class CanonicalFromX509CertificateSelectorConverter implements
		IConverter<X509CertificateSelector, String> {

	public CanonicalFromX509CertificateSelectorConverter() {
		super();
		// Every construction registers the new instance with the global converter registry, so
		// creating one is enough to make it available there.
		ConverterRegistry.get().registerConverter(this);
	}

	@Override
	public String convert(X509CertificateSelector source)
			throws ConversionException {
		X509CertificateSelectorSerializer serializer = new X509CertificateSelectorSerializer();
		try {
			return serializer.serialize(source);
		} catch (IOException e) {
			throw new ConversionException(e);
		}
	}

	public Class<X509CertificateSelector> getSourceType() {
		return X509CertificateSelector.class;
	}

	public Class<Canonical> getTargetType() {
		return Canonical.class;
	}

}
