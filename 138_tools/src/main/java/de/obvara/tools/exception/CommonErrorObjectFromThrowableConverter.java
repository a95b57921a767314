package de.obvara.tools.exception;

import de.obvara.tools.converter.IConverter;

/**
 * Converts a {@link Throwable} to an {@link ErrorObject}; subclasses refine the code, message and
 * status.
 */
public class CommonErrorObjectFromThrowableConverter implements IConverter<Throwable, ErrorObject> {

	public CommonErrorObjectFromThrowableConverter() {
		super();
	}

	/**
	 * The error object for <code>e</code> (after taking off wrapping exceptions).
	 */
	@Override
	public ErrorObject convert(final Throwable e) {
		// ErrorObject.create with a null throwable ends here and answers null.
		if (e == null) {
			return null;
		}
		// Unwrap first so status, code and type describe the real failure: an EncodedException
		// inside an InvocationTargetException keeps its own status and code.
		Throwable source = ExceptionTools.unwrap(e);
		ErrorObject result = new ErrorObject(getStatus(source), getCode(source), getMessage(source));
		result.setType(source.getClass().getName());
		return result;
	}

	/**
	 * The error code: that of an encoded exception, else the simple class name.
	 */
	protected String getCode(final Throwable e) {
		if (e instanceof EncodedException) {
			return ((EncodedException) e).getCode();
		}
		if (e instanceof EncodedRuntimeException) {
			return ((EncodedRuntimeException) e).getCode();
		}
		return e.getClass().getSimpleName();
	}

	/**
	 * The message for a human reader.
	 */
	protected String getMessage(final Throwable e) {
		return ExceptionTools.getMessage(e);
	}

	/**
	 * The priority among converters for the same types (higher first).
	 */
	public int getPriority() {
		// The base converter always ranks 0; subclasses return higher values to be preferred.
		return 0;
	}

	@Override
	public Class<?> getSourceType() {
		return Throwable.class;
	}

	/**
	 * The status: that of an encoded exception, else {@link ErrorObject#STATUS_DEFAULT}.
	 */
	protected int getStatus(final Throwable e) {
		if (e instanceof EncodedException) {
			return ((EncodedException) e).getStatus();
		}
		if (e instanceof EncodedRuntimeException) {
			return ((EncodedRuntimeException) e).getStatus();
		}
		return ErrorObject.STATUS_DEFAULT;
	}

	@Override
	public Class<?> getTargetType() {
		return ErrorObject.class;
	}
}
