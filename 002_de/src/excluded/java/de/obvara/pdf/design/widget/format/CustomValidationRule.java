package de.obvara.pdf.design.widget.format;

/**
 * generateScripts is inherited empty here, so the validation script stays as parsed or set.
 */
public class CustomValidationRule extends FieldValidationRule {
	public static final String TYPE = "custom"; //$NON-NLS-1$

	@Override
	public String getType() {
		return TYPE;
	}

	/**
	 * Generate the scripts for this rule/format
	 * 
	 */
	@Override
	protected void generateScripts() {
	}
}
