/*
 * Shared base for the health indicators here; toMap uses one static Jackson mapper to turn an
 * object's bean properties into a details map.
 */
package de.obvara.cloudsuite.gears.core.manage.common;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import org.springframework.boot.actuate.health.AbstractHealthIndicator;

/**
 * A base for all {@link HealthIndicator}s.
 *
 */
abstract public class CommonHealthIndicator extends AbstractHealthIndicator {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	@SuppressWarnings("unchecked")
	protected Map<String, Object> toMap(Object e) {
		return MAPPER.convertValue(e, Map.class);
	}
}
