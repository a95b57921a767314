package de.obvara.cloudsuite.gears.model.entity.common;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Static operations for entities.
 */
public final class EntityTools {

	/*
	 * Currently just the json serialization is supported.
	 */
	public static String toString(IEntity entity) {
		// A new mapper is created on every call, so no mapper configuration is shared between
		// calls.
		ObjectMapper mapper = new ObjectMapper();
		try {
			return mapper.writer().withDefaultPrettyPrinter().writeValueAsString(entity);
		} catch (JsonProcessingException e) {
			// Serialization errors are never rethrown. The result is a placeholder text, which
			// keeps toString from failing.
			return "<serialization error>";
		}
	}

	private EntityTools() {
		// NOP
	}
}
