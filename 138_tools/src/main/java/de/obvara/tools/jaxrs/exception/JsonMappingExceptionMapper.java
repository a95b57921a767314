package de.obvara.tools.jaxrs.exception;

import com.fasterxml.jackson.databind.JsonMappingException;

import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.ext.ExceptionMapper;
import jakarta.ws.rs.ext.Provider;

/**
 * Answers a JSON request body that does not fit the expected object with 400 (Bad Request) and
 * a {@link ResponseError}, in place of the mapper of the Jackson provider.
 */
@Provider
public class JsonMappingExceptionMapper implements ExceptionMapper<JsonMappingException> {

	/**
	 * A fixed code that clients can match, unlike the message.
	 */
	public static final String ERR_JSON_MAPPING = "json.mapping"; //$NON-NLS-1$

	public JsonMappingExceptionMapper() {
		super();
	}

	@Override
	public Response toResponse(JsonMappingException exception) {
		ResponseError entity = new ResponseError(new DtoError(ERR_JSON_MAPPING,
				exception.getOriginalMessage()));
		return Response.status(Response.Status.BAD_REQUEST).type(MediaType.APPLICATION_JSON_TYPE)
				.entity(entity).build();
	}
}
