/*
 * Turns a certificate into its canonical string form by building an X509CertificateSelector from
 * it and serializing that selector. Constructing the converter registers it with the global
 * ConverterRegistry, which is what makes the conversion reachable through the registry.
 */
package de.obvara.security.certificate.common;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.filter.standard.X509CertificateSelectorSerializer;
import de.obvara.tools.converter.Canonical;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.converter.IConverter;

import java.io.IOException;

public class CanonicalFromIX509CertificateConverter implements IConverter<IX509Certificate, String> {

	/**
	 * Registration is a side effect of construction, so each new instance is handed to the
	 * registry.
	 */
	public CanonicalFromIX509CertificateConverter() {
		ConverterRegistry.get().registerConverter(this);
	}

	@Override
	public String convert(IX509Certificate source) throws ConversionException {
		X509CertificateSelector selector = X509CertificateSelector.createFrom(source);
		X509CertificateSelectorSerializer factory = new X509CertificateSelectorSerializer();
		try {
			return factory.serialize(selector);
		} catch (IOException e) {
			throw new ConversionException(e);
		}
	}

	public Class<IX509Certificate> getSourceType() {
		return IX509Certificate.class;
	}

	/**
	 * The registry sees Canonical as the target type, while convert itself returns the serialized
	 * selector as a String.
	 */
	public Class<Canonical> getTargetType() {
		return Canonical.class;
	}

}
