/*
 * Response that wraps a single aspect.
 */
package de.obvara.cloudsuite.gears.core.service.viewer.impl;

import com.fasterxml.jackson.annotation.JsonUnwrapped;

import de.obvara.document.aspect.IAspect;
import de.obvara.tools.jaxrs.ServiceResponse;

@ServiceResponse
public class ResponseGetAspect {

	/**
	 * Unwrapped, so the aspect's own properties appear at the top level of the JSON instead of
	 * under an aspect key.
	 */
	@JsonUnwrapped
	private IAspect aspect;

	/**
	 * @return the aspect
	 */
	public IAspect getAspect() {
		return aspect;
	}

	/**
	 * @param aspect
	 *            the aspect to set
	 */
	public void setAspect(IAspect aspect) {
		this.aspect = aspect;
	}

}
