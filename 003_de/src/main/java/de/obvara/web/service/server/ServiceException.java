package de.obvara.web.service.server;

import javax.xml.ws.WebFault;

/**
 * Raised by service operations; the detail object carries the error code and message as fault
 * info.
 */
@WebFault(name = "ServiceExceptionDetail")
public class ServiceException extends Exception {

	static final long serialVersionUID = 1L;

	private final ServiceExceptionDetail detail;

	public ServiceException(int code, String message) {
		this(new ServiceExceptionDetail(code, message));
	}

	public ServiceException(int code, String message, Throwable t) {
		this(new ServiceExceptionDetail(code, message), t);
	}

	public ServiceException(ServiceExceptionDetail detail) {
		// The exception message is the detail's error message. The detail must not be null here,
		// unlike in the constructors that take a message.
		super(detail.getErrorMessage());
		this.detail = detail;
	}

	public ServiceException(ServiceExceptionDetail detail, Throwable t) {
		super(detail.getErrorMessage(), t);
		this.detail = detail;
	}

	public ServiceException(String message, ServiceExceptionDetail detail) {
		super(message);
		this.detail = detail;
	}

	public ServiceException(String message, ServiceExceptionDetail detail, Throwable t) {
		super(message, t);
		this.detail = detail;
	}

	/**
	 * The fault info, as the fault mapping reads it.
	 */
	public ServiceExceptionDetail getFaultInfo() {
		return detail;
	}

}
