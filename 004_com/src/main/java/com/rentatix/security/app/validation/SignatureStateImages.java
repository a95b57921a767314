/*
 * Deprecated singleton that forwards each getter to the matching SignatureStateImage constant; the
 * instance is created on the first call to instance().
 */
package com.rentatix.security.app.validation;

@Deprecated
public class SignatureStateImages {
	private static SignatureStateImages instance;

	public static SignatureStateImages instance() {
		if (instance == null) {
			instance = new SignatureStateImages();
		}
		return instance;
	}

	/**
	 * Private so that instances come only from instance().
	 */
	private SignatureStateImages() {
		super();
	}

	public SignatureStateImage getEmpty() {
		return SignatureStateImage.EMPTY;
	}

	public SignatureStateImage getInvalid() {
		return SignatureStateImage.INVALID;
	}

	public SignatureStateImage getUnknown() {
		return SignatureStateImage.UNKNOWN;
	}

	public SignatureStateImage getValid() {
		return SignatureStateImage.VALID;
	}

	public SignatureStateImage getWarning() {
		return SignatureStateImage.WARNING;
	}

}
