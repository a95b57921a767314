/*
 * Holds one Jackson ObjectMapper, created on first use and shared by every caller, and turns
 * objects into JSON text with it.
 */
package de.obvara.tools.logging.logback;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

public class ObjectMapperContext {

	private static ObjectMapper ObjectMapper;

	protected static ObjectMapper createObjectMapper() {
		ObjectMapper mapper = new ObjectMapper();
		// Objects with no serializable properties are written as empty JSON objects instead of
		// causing an error.
		mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
		return mapper;
	}

	/**
	 * Synchronized so that concurrent first calls create only one mapper.
	 */
	public static synchronized ObjectMapper getObjectMapper() {
		if (ObjectMapper == null) {
			ObjectMapper = createObjectMapper();
		}
		return ObjectMapper;
	}

	public static String toString(Object object) {
		try {
			return getObjectMapper().writeValueAsString(object);
		} catch (JsonProcessingException e) {
			// A serialization failure gives this fixed text instead of an exception.
			return "<serialization error>";
		}
	}

	private ObjectMapperContext() {
	}
}
