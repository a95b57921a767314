/*
 * Walks the argument bindings and converts each defined value through the registry toward
 * SoapResult, so nested values are converted recursively. Named bindings go into the Map by name;
 * unnamed ones are appended.
 */
package de.obvara.web.service.server.converter;

import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.converter.IConverter;
import de.obvara.tools.functor.IArgs;
import de.obvara.web.service.common.Map;

import java.util.Iterator;

/**
 * Convert functor arguments into a map representation. Named bindings are
 * stored by name, unnamed bindings are appended.
 * 
 * 
 */
public class SoapResultFromArgsConverter implements
		IConverter<IArgs, Map> {

	@Override
	public Map convert(IArgs arg) throws ConversionException {
		Map map = new Map();
		for (Iterator iterator = arg.bindings(); iterator.hasNext();) {
			IArgs.IBinding binding = (IArgs.IBinding) iterator.next();
			// Undefined bindings are skipped entirely, so they leave no entry and no gap in the
			// appended sequence.
			if (binding.isDefined()) {
				Object value = ConverterRegistry.get().convert(
						binding.getValue(), SoapResult.class);
				if (binding.getName() != null) {
					map.put(binding.getName(), value);
				} else {
					map.add(value);
				}
			}
		}
		return map;
	}

	public Class<?> getSourceType() {
		return IArgs.class;
	}

	public Class<?> getTargetType() {
		return SoapResult.class;
	}

}
