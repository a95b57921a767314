/*
 * Custom calculation rule: generateScripts leaves the calculation script unchanged, so commit
 * writes it as set.
 */
package de.obvara.pdf.design.widget.format;

public class CustomCalculationRule extends FieldCalculationRule {
	public static final String TYPE = "custom"; //$NON-NLS-1$

	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	protected void generateScripts() {
	}
}
