package de.obvara.pdf.design.widget.format;

/**
 * The implementation for custom formatting.
 * 
 */
public class CustomFormat extends FieldFormat {
	/** This is the format type. */
	public static final String TYPE = "custom"; //$NON-NLS-1$

	/**
	 * Also produced by chooseFormat when the format and keystroke scripts disagree.
	 */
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
