package de.obvara.tools.exception;

import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.converter.IConverter;

/**
 * The description of an error that can be handed to a remote party: a code, a message and a
 * status (an HTTP status code).
 */
public class ErrorObject {

	/** The status of an error that gives none of its own (HTTP 500). */
	public static final int STATUS_DEFAULT = 500;

	/**
	 * The error object for <code>throwable</code>: from the converter registered for its type, or
	 * if there is none (or it gives none) from a {@link CommonErrorObjectFromThrowableConverter}.
	 */
	@SuppressWarnings("unchecked")
	public static ErrorObject create(final Throwable throwable) {
		if (throwable != null) {
			// The converter is looked up by the exception's runtime class.
			IConverter<Object, ?> converter = (IConverter<Object, ?>) ConverterRegistry.get()
					.lookupConverter(throwable.getClass(), ErrorObject.class);
			if (converter != null) {
				try {
					Object result = converter.convert(throwable);
					// A result that is not an ErrorObject, null included, falls through to the
					// default converter.
					if (result instanceof ErrorObject) {
						return (ErrorObject) result;
					}
				} catch (ConversionException | RuntimeException e) {
					// A failing registered converter is only logged at debug level; the default
					// converter answers instead.
					PACKAGE.Log.debug("error object conversion failed for {}", throwable, e);
				}
			}
		}
		return new CommonErrorObjectFromThrowableConverter().convert(throwable);
	}

	private String code;

	private String message;

	/**
	 * Objects made with the no-argument constructor start at 500.
	 */
	private int status = STATUS_DEFAULT;

	private String type;

	public ErrorObject() {
		super();
	}

	public ErrorObject(final int status, final String code, final String message) {
		this.status = status;
		this.code = code;
		this.message = message;
	}

	/**
	 * The error code.
	 */
	public String getCode() {
		return code;
	}

	/**
	 * The message for a human reader.
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * The status (an HTTP status code).
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * The class name of the exception the error was created from, or null.
	 */
	public String getType() {
		return type;
	}

	public void setCode(final String code) {
		this.code = code;
	}

	public void setMessage(final String message) {
		this.message = message;
	}

	public void setStatus(final int status) {
		this.status = status;
	}

	public void setType(final String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "error " + status + " " + code + ": " + message;
	}
}
