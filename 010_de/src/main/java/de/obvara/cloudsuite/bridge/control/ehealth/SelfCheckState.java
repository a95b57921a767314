/*
 * Holds the error part shared by the self-check results: an error code, a message and an optional
 * PC/SC status code, plus the key and state names the subclasses use when serializing.
 */
package de.obvara.cloudsuite.bridge.control.ehealth;

import de.obvara.security.smartcard.pcsc.PCSCException;
import de.obvara.tools.exception.ExceptionTools;

/**
 * Common info about a check state.
 * 
 */
public class SelfCheckState {
	public static final String STATE_OK = "ok";
	public static final String STATE_FAILED = "failed";

	public static final String RESULT_STATE = "state";
	public static final String RESULT_ERRORCODE = "errorCode";
	public static final String RESULT_ERRORMSG = "errorMessage";
	public static final String RESULT_PCSCCODE = "pcscCode";

	private String errorCode;
	private String errorMessage;

	private int pcscCode;

	public SelfCheckState() {
		super();
	}

	public SelfCheckState(String errorCode, Exception e) {
		setError(errorCode, e);
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public int getPcscCode() {
		return pcscCode;
	}

	/**
	 * Failed exactly when an error code is set; the message and PC/SC code do not affect this.
	 */
	public boolean isErrorState() {
		return errorCode != null;
	}

	public void setError(String errorCode, Exception e) {
		setErrorCode(errorCode);
		setErrorMessage(ExceptionTools.getMessage(e));
		// The PC/SC code comes from a PCSCException in e's cause chain, if any; without one
		// pcscCode keeps its previous value, 0 on a fresh object.
		PCSCException fromChain = ExceptionTools.getFromChain(
				e, PCSCException.class);
		if (fromChain != null) {
			setPcscCode(fromChain.getErrorCode());
		}
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setPcscCode(int pcscCode) {
		this.pcscCode = pcscCode;
	}

}
