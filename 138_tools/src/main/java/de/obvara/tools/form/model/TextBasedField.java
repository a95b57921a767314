package de.obvara.tools.form.model;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

/**
 * A field that shows its value as text, in a font size (0 or less: fitted to the field).
 */
public class TextBasedField extends CommonField {

	public static final String ARG_FONTSIZE = "fontSize"; //$NON-NLS-1$

	private float fontSize;

	public TextBasedField(Form form, FieldType type) {
		super(form, type);
	}

	@Override
	protected void configure(IArgs args) {
		super.configure(args);
		// A font size that is no number throws; an absent or blank one gives 0, which fits the
		// text to the field.
		fontSize = ArgTools.getFloatStrict(args, ARG_FONTSIZE, 0f);
	}

	/**
	 * The font size, 0 or less to fit the text to the field.
	 */
	public float getFontSize() {
		return fontSize;
	}
}
