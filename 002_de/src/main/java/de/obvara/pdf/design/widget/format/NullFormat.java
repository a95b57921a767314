package de.obvara.pdf.design.widget.format;

/**
 * Format of type "none": the field has no format and keystroke scripts, so nothing is generated.
 */
public class NullFormat extends FieldFormat {
	public static final String TYPE = "none"; //$NON-NLS-1$

	public NullFormat() {
		super();
	}

	/**
	 * Left empty so the field gets neither format nor keystroke scripts.
	 */
	@Override
	protected void generateScripts() {
		// no scripts
	}

	@Override
	public String getType() {
		return TYPE;
	}
}
