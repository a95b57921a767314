/*
 * Turns a certificate into its encoded bytes for inter-process transfer, and adds itself to the
 * global converter registry when constructed. Any failure while encoding is wrapped in
 * ConversionException.
 */
package de.obvara.security.certificate.common;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.converter.IConverter;
import de.obvara.tools.ipc.IPCObject;

public class IPCObjectFromIX509CertificateConverter
		implements
			IConverter<IX509Certificate, byte[]> {

	public IPCObjectFromIX509CertificateConverter() {
		// Every construction registers this instance, so creating it is what makes the conversion
		// available.
		ConverterRegistry.get().registerConverter(this);
	}

	public byte[] convert(IX509Certificate source) throws ConversionException {
		try {
			return source.getEncoded();
		} catch (Exception e) {
			throw new ConversionException(e);
		}
	}

	public Class<?> getSourceType() {
		return IX509Certificate.class;
	}

	public Class<?> getTargetType() {
		// Reports IPCObject as the target type, which is the key the registry sees, while convert
		// itself returns byte[].
		return IPCObject.class;
	}
}
