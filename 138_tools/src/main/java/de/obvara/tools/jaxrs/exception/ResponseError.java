package de.obvara.tools.jaxrs.exception;

/**
 * The body of the response of a failed service call: {"error": {"code": ..., "message": ...}}.
 */
public class ResponseError {

	/**
	 * The wrapper gives the body its {"error": ...} shape.
	 */
	private DtoError error;

	public ResponseError() {
		super();
	}

	public ResponseError(DtoError error) {
		super();
		this.error = error;
	}

	public DtoError getError() {
		return error;
	}

	public void setError(DtoError error) {
		this.error = error;
	}
}
