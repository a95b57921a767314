/*
 * Calculation rule of type "none": it generates no scripts, and getCalculationScript always
 * returns null.
 */
package de.obvara.pdf.design.widget.format;

public class NullCalculationRule extends FieldCalculationRule {
	public static final String TYPE = "none"; //$NON-NLS-1$

	@Override
	public String getCalculationScript() {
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
