package de.obvara.tools.jaxrs.exception;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import de.obvara.tools.exception.ErrorObject;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.ext.ExceptionMapper;

/**
 * Maps exceptions of service calls to a JSON {@link ResponseError}: status, code and message
 * come from the {@link ErrorObject} of the exception. A {@link WebApplicationException} keeps
 * its status.
 * 
 * @param <T>
 *            the type of exceptions mapped
 */
public class CommonExceptionMapper<T extends Throwable> implements ExceptionMapper<T> {

	private static final Logger Log = LoggerFactory.getLogger(CommonExceptionMapper.class);

	public CommonExceptionMapper() {
		super();
	}

	/**
	 * The error sent for <code>exception</code>.
	 */
	protected ErrorObject createErrorObject(T exception) {
		ErrorObject errorObject = ErrorObject.create(exception);
		// The status of a WebApplicationException takes precedence over the status from
		// ErrorObject, e.g. a NotFoundException gives 404.
		if (exception instanceof WebApplicationException) {
			Response response = ((WebApplicationException) exception).getResponse();
			if (response != null) {
				errorObject.setStatus(response.getStatus());
			}
		}
		return errorObject;
	}

	@Override
	public Response toResponse(T exception) {
		ErrorObject errorObject = createErrorObject(exception);
		// Server errors (5xx) are logged as warnings with the stack trace. Other statuses are
		// logged at debug level.
		if (errorObject.getStatus() >= 500) {
			Log.warn("service call failed ({})", errorObject.getMessage(), exception); //$NON-NLS-1$
		} else {
			Log.debug("service call rejected ({})", errorObject.getMessage(), exception); //$NON-NLS-1$
		}
		// Only the code and the message reach the client; the exception stays in the log.
		ResponseError entity = new ResponseError(new DtoError(errorObject.getCode(),
				errorObject.getMessage()));
		return Response.status(errorObject.getStatus()).type(MediaType.APPLICATION_JSON_TYPE)
				.entity(entity).build();
	}
}
