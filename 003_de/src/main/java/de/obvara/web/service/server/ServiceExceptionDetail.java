package de.obvara.web.service.server;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Fault info of a {@link ServiceException}: an error code and its message.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ServiceExceptionDetail implements Serializable {

	static final long serialVersionUID = 1L;

	/**
	 * JAXB reads and writes these fields directly, as there are no setters.
	 */
	@XmlElement(name = "errorCode")
	private int errorCode;

	@XmlElement(name = "errorMessage")
	private String errorMessage;

	/**
	 * JAXB needs a no-argument constructor to create the detail when it reads a fault.
	 */
	public ServiceExceptionDetail() {
		super();
	}

	public ServiceExceptionDetail(int errorCode, String errorMessage) {
		super();
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

}
