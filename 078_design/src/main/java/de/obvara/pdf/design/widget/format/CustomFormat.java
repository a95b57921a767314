/*
 * Field format of type "custom"; generateScripts is empty, so commit keeps the scripts already
 * set.
 */
package de.obvara.pdf.design.widget.format;

public class CustomFormat extends FieldFormat {

	public static final String TYPE = "custom";

	public CustomFormat() {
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
