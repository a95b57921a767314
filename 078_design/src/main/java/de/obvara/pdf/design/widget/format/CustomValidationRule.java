/*
 * Validation rule of type "custom"; generateScripts is empty, so commit writes the script already
 * set.
 */
package de.obvara.pdf.design.widget.format;

public class CustomValidationRule extends FieldValidationRule {

	public static final String TYPE = "custom";

	public CustomValidationRule() {
		super();
	}

	@Override
	protected void generateScripts() {
	}

	@Override
	public String getType() {
		return TYPE;
	}
}
