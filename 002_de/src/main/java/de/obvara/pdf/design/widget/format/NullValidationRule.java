/*
 * Validation rule of type "none": it generates no scripts, and getValidationScript always returns
 * null.
 */
package de.obvara.pdf.design.widget.format;

public class NullValidationRule extends FieldValidationRule {
	public static final String TYPE = "none"; //$NON-NLS-1$

	@Override
	public String getValidationScript() {
		return null;
	}

	@Override
	protected void generateScripts() {
	}

	@Override
	public String getType() {
		return TYPE;
	}

}
