package de.obvara.tools.converter;

/**
 * Converts values of a source type to a target type. Converters are
 * registered with the {@link ConverterRegistry} under their source and target
 * type.
 * 
 * @param <S>
 *            the source type
 * @param <T>
 *            the result type
 */
public interface IConverter<S, T> {

	/**
	 * Convert <code>source</code>.
	 * 
	 * @return the result
	 * @throws ConversionException
	 *             if the value can not be converted
	 */
	public T convert(S source) throws ConversionException;

	/**
	 * The type of the values this converter accepts.
	 */
	public Class<?> getSourceType();

	/**
	 * The type this converter is registered for (for canonical converters
	 * {@link Canonical}).
	 */
	public Class<?> getTargetType();
}
