package de.obvara.security.standard.validation;

/**
 * The default implementation of {@link IValidationState} for "normal"
 * {@link ICertificate}s
 * 
 */
public class VSQualificationDefault extends VSQualification {

	/**
	 * Qualification state with no validation target and no QC-specific members.
	 */
	public VSQualificationDefault() {
		super(null);
	}

	public VSQualificationDefault(int status) {
		super(null, status);
	}
}
