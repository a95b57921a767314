package de.obvara.tools.jaxrs.interceptor;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.ext.Provider;
import jakarta.ws.rs.ext.WriterInterceptor;
import jakarta.ws.rs.ext.WriterInterceptorContext;

/**
 * Intercepts the writing of response bodies: an exception while the body is written (by an
 * interceptor, the writer or a stream of the entity) is logged with the entity type before it
 * is passed on, as the response may be committed then and the client sees a broken body only.
 */
@Provider
public class FilterExceptionInterceptor implements WriterInterceptor {

	private static final Logger Log = LoggerFactory.getLogger(FilterExceptionInterceptor.class);

	public FilterExceptionInterceptor() {
		super();
	}

	@Override
	public void aroundWriteTo(WriterInterceptorContext context)
			throws IOException, WebApplicationException {
		try {
			// Runs the remaining interceptors and the entity writer.
			context.proceed();
		} catch (IOException | RuntimeException e) {
			Log.warn("writing response entity {} failed", context.getType(), e); //$NON-NLS-1$
			// The exception is rethrown unchanged; only the log entry is added.
			throw e;
		}
	}
}
