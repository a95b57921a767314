package de.obvara.tools.jaxrs.exception;

import com.fasterxml.jackson.core.JsonParseException;

import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.ext.ExceptionMapper;
import jakarta.ws.rs.ext.Provider;

/**
 * Answers a request body that is no valid JSON with 400 (Bad Request) and a
 * {@link ResponseError}, in place of the mapper of the Jackson provider.
 */
@Provider
public class JsonParseExceptionMapper implements ExceptionMapper<JsonParseException> {

	/**
	 * JsonParseException is not a JsonMappingException, so it needs this separate mapper and code.
	 */
	public static final String ERR_JSON_PARSE = "json.parse"; //$NON-NLS-1$

	public JsonParseExceptionMapper() {
		super();
	}

	@Override
	public Response toResponse(JsonParseException exception) {
		ResponseError entity = new ResponseError(new DtoError(ERR_JSON_PARSE,
				exception.getOriginalMessage()));
		return Response.status(Response.Status.BAD_REQUEST).type(MediaType.APPLICATION_JSON_TYPE)
				.entity(entity).build();
	}
}
