package de.obvara.servlet.common;

import javax.servlet.http.HttpServletResponse;

/**
 * Customize / decorate a response instance.
 */
public interface IResponseCustomizer {
	/**
	 * Implementations change the given response in place. Nothing is returned.
	 */
	public void customize(HttpServletResponse response);
}
