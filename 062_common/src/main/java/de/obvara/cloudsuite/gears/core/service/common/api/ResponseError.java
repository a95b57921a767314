/*
 * Deprecated subclass that adds nothing to the tools library's ResponseError.
 */
package de.obvara.cloudsuite.gears.core.service.common.api;

@Deprecated
public class ResponseError extends de.obvara.tools.jaxrs.exception.ResponseError {
	
}
