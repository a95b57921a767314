/*
 * Spring converter that turns each map entry into a DtoArgumentDefinition of key and value, in the
 * map's entry iteration order; a null map fails with a NullPointerException.
 */
package de.obvara.cloudsuite.tools.spring;

import de.obvara.cloudsuite.gears.core.service.common.api.DtoArgumentDefinition;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.core.convert.converter.Converter;

public class MapToListOfArguments implements Converter<Map<String, Object>, List<DtoArgumentDefinition>> {

	public MapToListOfArguments() {
	}

	@Override
	public List<DtoArgumentDefinition> convert(Map<String, Object> value) {
		return value.entrySet().stream()
				.map(entry -> new DtoArgumentDefinition(entry.getKey(), entry.getValue()))
				.collect(Collectors.toList());
	}

}
