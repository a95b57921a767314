/*
 * Turns an algorithm into its canonical string key: the canonical entry's OID when it has one,
 * otherwise its name, so the alias SHA1 becomes 1.3.14.3.2.26.
 */
package de.obvara.security.algorithm.common;

import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.IConverter;

public class AlgorithmToStringConverter implements IConverter<Algorithm, String> {

	@Override
	public String convert(final Algorithm object) throws ConversionException {
		final Algorithm algorithm = object.getCanonical();
		final String oid = algorithm.getOid();
		return oid == null ? algorithm.getName() : oid;
	}

	public Class<?> getSourceType() {
		return Algorithm.class;
	}

	public Class<?> getTargetType() {
		return String.class;
	}

}
