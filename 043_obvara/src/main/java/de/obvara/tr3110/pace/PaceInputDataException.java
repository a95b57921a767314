/*
 * Carries the raw 32-bit PACE return code of an input-data error and reports it in hex, such as
 * 0xd0000005.
 */
package de.obvara.tr3110.pace;

import de.obvara.security.smartcard.model.app.CardApplicationException;

public class PaceInputDataException extends CardApplicationException {

	private final int code;

	public PaceInputDataException(int pCode) {
		super();
		this.code = pCode;
	}

	@Override
	public String getMessage() {
		return "PACE error in input data, 0x" + Integer.toHexString(code);
	}

}
