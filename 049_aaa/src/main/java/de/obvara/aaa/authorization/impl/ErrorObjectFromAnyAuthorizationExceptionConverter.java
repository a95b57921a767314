/*
 * Maps any throwable whose chain holds an AuthorizationException to an error object with HTTP
 * status 403 (forbidden).
 */
package de.obvara.aaa.authorization.impl;

import de.obvara.aaa.authorization.api.AuthorizationException;
import de.obvara.tools.exception.CommonErrorObjectFromThrowableConverter;
import de.obvara.tools.exception.ErrorObject;
import de.obvara.tools.exception.ExceptionTools;

import java.net.HttpURLConnection;

public class ErrorObjectFromAnyAuthorizationExceptionConverter extends CommonErrorObjectFromThrowableConverter {

	protected int getStatus(Throwable e) {
		return HttpURLConnection.HTTP_FORBIDDEN;
	}

	public int getPriority() {
		return -1;
	}

	public Class<Throwable> getSourceType() {
		return Throwable.class;
	}

	/**
	 * Every Throwable is accepted by source type, then narrowed: the AuthorizationException found
	 * by getFromChain, not the outer throwable, goes to the base conversion; without one the
	 * result is null.
	 */
	@Override
	public ErrorObject convert(Throwable e) {
		AuthorizationException tmpEx = ExceptionTools.getFromChain(e, AuthorizationException.class);
		if (tmpEx != null) {
			return super.convert(tmpEx);
		}
		return null;
	}
}
