package de.obvara.web.service.server.converter;

import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.converter.IConverter;
import de.obvara.web.service.common.Map;

import java.util.Collection;

/**
 * Convert a value to an object
 * 
 * 
 */
public class SoapResultFromObjectConverter implements
		IConverter<Object, Object> {

	@Override
	public Object convert(Object arg) throws ConversionException {
		// A collection becomes a map of unnamed entries, each value converted as the args
		// converter does; other values pass through unchanged (the Object fallback for SoapResult
		// targets).
		if (arg instanceof Collection) {
			Map map = new Map();
			for (Object value : (Collection<?>) arg) {
				map.add(ConverterRegistry.get().convert(value, SoapResult.class));
			}
			return map;
		}
		return arg;
	}

	public Class<?> getSourceType() {
		return Object.class;
	}

	public Class<?> getTargetType() {
		return SoapResult.class;
	}

}
