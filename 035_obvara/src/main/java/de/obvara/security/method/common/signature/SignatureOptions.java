package de.obvara.security.method.common.signature;

import de.obvara.security.signature.ValidationDataOptions;

/**
 * Incorporate information about the signature type and additional options for a
 * signature.
 */
public class SignatureOptions {

	/**
	 * Options with no timestamp and no validation data.
	 */
	public static final SignatureOptions NONE = new SignatureOptions(false,
			false, ValidationDataOptions.NONE);

	/**
	 * Indicate that a timestamp should be added
	 */
	private final boolean addTimestamp;

	/**
	 * Indicate if a timestamp creator is available to add the timestamp.
	 */
	private final boolean hasTimestampCreator;

	/**
	 * The options for adding validation data
	 */
	private final ValidationDataOptions validationDataOptions;

	public SignatureOptions(boolean addTimestamp, boolean hasTimestampCreator,
			ValidationDataOptions validationDataOptions) {
		super();
		this.addTimestamp = addTimestamp;
		this.hasTimestampCreator = hasTimestampCreator;
		this.validationDataOptions = validationDataOptions;
	}

	public ValidationDataOptions getValidationDataOptions() {
		return validationDataOptions;
	}

	/**
	 * May be true while hasTimestampCreator is false, for example when the conformance level
	 * demands a timestamp but no device was given.
	 */
	public boolean isAddTimestamp() {
		return addTimestamp;
	}

	public boolean hasTimestampCreator() {
		return hasTimestampCreator;
	}

}
