/*
 * Checked exception that carries a ServiceExceptionDetail beside its message, and is declared as a
 * JAX-WS web fault named ServiceExceptionDetail. The code-and-message constructors build the
 * detail first and then delegate. The detail-only constructors take the exception message from the
 * detail's error message, while the remaining ones accept a separate message.
 */
package de.obvara.web.service.api;

import javax.xml.ws.WebFault;

@WebFault(name = "ServiceExceptionDetail")
public class ServiceException extends Exception {

	final static long serialVersionUID = 1L;

	private ServiceExceptionDetail detail;

	public ServiceException(int code, String message) {
		this(new ServiceExceptionDetail(code, message));
	}

	public ServiceException(int code, String message, Throwable t) {
		this(new ServiceExceptionDetail(code, message), t);
	}

	/**
	 * Reads detail.getErrorMessage() before storing the detail, so a null detail fails here with a
	 * NullPointerException.
	 */
	public ServiceException(ServiceExceptionDetail detail) {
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

	public ServiceException(String message, ServiceExceptionDetail detail,
			Throwable t) {
		super(message, t);
		this.detail = detail;
	}

	public ServiceExceptionDetail getDetail() {
		return detail;
	}

	/**
	 * JAX-WS fetches the fault bean through getFaultInfo; it returns the same object as getDetail.
	 */
	public ServiceExceptionDetail getFaultInfo() {
		return detail;
	}

}
