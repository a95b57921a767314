/*
 * Holds the error body that a failed service call returns, built by Jackson through the annotated
 * constructor; UPRegServiceClient reads it whenever a response status is not in the successful
 * family.
 */
package de.obvara.security.device.upreg.client;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Unknown fields in the error body are skipped, so extra fields sent by the server do not make
 * parsing fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ErrorInfo {

	private int httpStatus;
	private int errorCode;
	private String description;
	private String exceptionClassName;

	/**
	 * Jackson rejects a body that lacks http-status, error-code or exception-class, while
	 * description may be absent and then stays null.
	 */
	@JsonCreator
	public ErrorInfo(
			@JsonProperty(value = "http-status", required = true) int httpStatus,
			@JsonProperty(value = "error-code", required = true) int errorCode,
			@JsonProperty("description") String description,
			@JsonProperty(value = "exception-class", required = true) String exceptionClassName) {
		super();
		this.httpStatus = httpStatus;
		this.errorCode = errorCode;
		this.description = description;
		this.exceptionClassName = exceptionClassName;
	}

	public int getHttpStatus() {
		return httpStatus;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * The class name of the Java exception thrown on the server.
	 * 
	 * @return the class name of the Java exception thrown on the server.
	 */
	public String getExceptionClassName() {
		return exceptionClassName;
	}

	@Override
	public String toString() {
		return String.format(
				"%s(httpStatus=%d, errorCode=%d, description=%s, exceptionClassName=%s)",
				this.getClass().getSimpleName(), httpStatus, errorCode, description, exceptionClassName);
	}
}
