/*
 * Normalizes any Exception into a ServiceException. It returns an existing one unchanged, looks
 * one cause level deep, and otherwise wraps the exception.
 */
package de.obvara.web.service.server.converter;

import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.IConverter;
import de.obvara.web.service.api.ServiceException;

public class ServiceExceptionFromExceptionConverter implements
		IConverter<Exception, ServiceException> {

	@Override
	public ServiceException convert(Exception arg) throws ConversionException {
		if (arg instanceof ServiceException) {
			return (ServiceException) arg;
		}
		// Only one level is unwrapped; for example, RuntimeException(IOException("x")) becomes new
		// ServiceException(0, "x", that IOException).
		Throwable t = arg.getCause() != null ? arg.getCause() : arg;
		if (t instanceof ServiceException) {
			return (ServiceException) t;
		}
		return new ServiceException(0, t.getMessage(), t);
	}

	public Class<Exception> getSourceType() {
		return Exception.class;
	}

	public Class<ServiceException> getTargetType() {
		return ServiceException.class;
	}

}
