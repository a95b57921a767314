/*
 * Registers the common exception mapper for every Throwable as a JAX-RS provider, adding nothing
 * of its own.
 */
package de.obvara.cloudsuite.gears.service.exception;

import de.obvara.tools.jaxrs.exception.CommonExceptionMapper;

import jakarta.ws.rs.ext.Provider;

@Provider
public final class CloudsuiteExceptionMapper extends
		CommonExceptionMapper<Throwable> {
}
