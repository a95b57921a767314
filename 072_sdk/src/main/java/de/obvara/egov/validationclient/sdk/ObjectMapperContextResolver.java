package de.obvara.egov.validationclient.sdk;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.module.jakarta.xmlbind.JakartaXmlBindAnnotationModule;

import jakarta.ws.rs.ext.ContextResolver;
import jakarta.ws.rs.ext.Provider;

/**
 * Supplies the JSON mapper of the validation service client: Jackson and Jakarta XML Binding
 * annotations of the transfer objects are honoured, and fields a newer service sends that the
 * client does not know are skipped instead of failing the call.
 */
@Provider
public class ObjectMapperContextResolver implements ContextResolver<ObjectMapper> {

	/**
	 * Built once and returned for every request, so all transfer objects share one configuration.
	 */
	private final ObjectMapper mapper = new ObjectMapper()
		.registerModule(new JakartaXmlBindAnnotationModule())
		.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	@Override
	public ObjectMapper getContext(Class<?> type) {
		// The type is ignored: the same mapper serves every class.
		return mapper;
	}
}
