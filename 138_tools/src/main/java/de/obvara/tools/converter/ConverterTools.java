package de.obvara.tools.converter;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for conversions with the {@link ConverterRegistry}.
 */
public class ConverterTools {

	/**
	 * Convert each element of <code>value</code> (an array, collection or
	 * single value) to <code>type</code>; <code>null</code> gives an empty
	 * list.
	 */
	public static <T> List<T> convertAll(Object value, Class<T> type)
			throws ConversionException {
		List<T> result = new ArrayList<>();
		if (value == null) {
			return result;
		}
		// A single value becomes a one-element list, and a converter registered from the value's
		// type to List takes precedence. Null elements stay null.
		List<?> values = ConverterRegistry.get().convert(value, List.class);
		for (Object each : values) {
			result.add(ConverterRegistry.get().convert(each, type));
		}
		return result;
	}

	private ConverterTools() {
		super();
	}
}
