/*
 * Deprecated error DTO built on DtoError that can be created from any Throwable.
 */
package de.obvara.cloudsuite.gears.core.service.common.api;

import de.obvara.tools.exception.ErrorObject;
import de.obvara.tools.jaxrs.exception.DtoError;

@Deprecated
public class DtoErrorDetail extends DtoError {

	/**
	 * Converts t through ErrorObject.create and copies only its code and message into a new
	 * detail.
	 */
	public static DtoErrorDetail createGears(Throwable t) {
		ErrorObject e = ErrorObject.create(t);
		DtoErrorDetail errorDetail = new DtoErrorDetail();
		errorDetail.setCode(e.getCode());
		errorDetail.setMessage(e.getMessage());
		return errorDetail;
	}

	public DtoErrorDetail() {
		super();
	}

	public DtoErrorDetail(String code, String message) {
		super(code, message);
	}

}
