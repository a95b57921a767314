package de.obvara.conversation.service.client.api;

import de.obvara.tools.exception.ErrorObject;
import de.obvara.tools.jaxrs.exception.DtoError;

/**
 * Detailed error information for a {@link DtoErrorStage}.
 * 
 * 
 */
public class DtoErrorDetail extends DtoError {

	/**
	 * Create a {@link DtoErrorDetail} from a gears exception
	 * 
	 * @param gearsException
	 * @return A new initialized {@link DtoErrorDetail}.
	 */
	public static DtoErrorDetail createGears(Throwable gearsException) {
		// Only code and message are carried over from the error object; other details of the
		// throwable are dropped.
		ErrorObject errorObject = ErrorObject.create(gearsException);
		DtoErrorDetail errorDetail = new DtoErrorDetail();
		errorDetail.setCode(errorObject.getCode());
		errorDetail.setMessage(errorObject.getMessage());
		return errorDetail;
	}

	public DtoErrorDetail() {
		super();
	}

	public DtoErrorDetail(String code, String message) {
		super(code, message);
	}

}
