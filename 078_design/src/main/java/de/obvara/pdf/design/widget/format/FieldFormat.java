/*
 * Field formats are pairs of scripts: a format script on the F trigger and a keystroke script on
 * the K trigger. createFromField reads both from the field's logical root, parses each on its own,
 * and reconciles the two results through chooseFormat. It then puts the raw scripts onto the
 * chosen object, so the text read from the PDF is kept. createNew maps a type name to a fresh
 * instance, and basicCommit writes both scripts back onto the given field.
 */
package de.obvara.pdf.design.widget.format;

import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAdditionalActions;

public abstract class FieldFormat extends CommonScriptBasedObject {

	public static FieldFormat createNew(String type) {
		if ("none".equals(type)) { //$NON-NLS-1$
			return new NullFormat();
		} else if ("number".equals(type)) { //$NON-NLS-1$
			return new NumberFormat();
		} else if ("percent".equals(type)) { //$NON-NLS-1$
			return new PercentFormat();
		} else if (DateFormat.TYPE.equals(type)) {
			return new DateFormat();
		} else if ("time".equals(type)) { //$NON-NLS-1$
			return new TimeFormat();
		} else if ("special".equals(type)) { //$NON-NLS-1$
			return new SpecialFormat();
		} else if ("custom".equals(type)) { //$NON-NLS-1$
			return new CustomFormat();
		}
		// Any other type name, including null, yields null.
		return null;
	}

	private String formatScript = ""; //$NON-NLS-1$

	private String keyStrokeScript = ""; //$NON-NLS-1$

	public static final String TYPES[] = { "none", "number", "percent", DateFormat.TYPE, "time", "special", "custom" }; //$NON-NLS-1$

	/**
	 * Equal parsed results (same type and scripts) are returned as is. A "none" format with a
	 * "special" keystroke resolves to the keystroke. Any other mismatch becomes custom; for
	 * example, a number format with a percent keystroke yields a new CustomFormat.
	 */
	protected static FieldFormat chooseFormat(FieldFormat format,
			FieldFormat keystroke) {
		if (format.equals(keystroke)) {
			return format;
		}
		// Special case
		if (format.getType().equals("none") && keystroke.getType().equals("special")) { //$NON-NLS-1$
			return keystroke;
		}
		return new CustomFormat();
	}

	public static FieldFormat createFromField(PDAcroFormField field) {
		// Get it from root
		field = field.getLogicalRoot();

		String formatScript = JSFieldTools.getJavaScript(field,
				PDAdditionalActions.CN_trigger_F);
		String keystrokeScript = JSFieldTools.getJavaScript(field,
				PDAdditionalActions.CN_trigger_K);
		return createFromScript(formatScript, keystrokeScript);
	}

	public static FieldFormat createFromScript(String formatScript,
			String keystrokeScript) {
		// A missing script counts as NULLFORMAT, so a field with only a keystroke script is
		// reconciled as "none" against the parsed keystroke.
		FieldFormat format = NULLFORMAT;
		if (formatScript != null) {
			format = FunctionParser.parseFormat(formatScript);
		}
		FieldFormat keystroke = NULLFORMAT;
		if (keystrokeScript != null) {
			keystroke = FunctionParser.parseKeystroke(keystrokeScript);
		}
		// When both scripts are null, NULLFORMAT equals itself and the shared instance is
		// returned; the setters below are then skipped, so it is not modified.
		format = FieldFormat.chooseFormat(format, keystroke);
		// The raw scripts replace whatever the parser stored, so writing the object back unchanged
		// keeps the original text.
		if (formatScript != null) {
			format.setFormatScript(formatScript);
		}
		if (keystrokeScript != null) {
			format.setKeyStrokeScript(keystrokeScript);
		}
		return format;
	}

	/**
	 * A single shared instance that stands for "no script".
	 */
	protected static final FieldFormat NULLFORMAT = new NullFormat();

	protected FieldFormat() {
		super();
	}

	@Override
	protected void basicCommit(PDAcroFormField field) {
		JSFieldTools.setJavaScript(field, PDAdditionalActions.CN_trigger_F,
				getFormatScript());
		JSFieldTools.setJavaScript(field, PDAdditionalActions.CN_trigger_K,
				getKeyStrokeScript());
	}

	@Override
	public boolean equals(Object obj) {
		// Equality needs the same type and the same format and keystroke scripts, with null
		// matching only null.
		if (!(obj instanceof FieldFormat)) {
			return false;
		}
		FieldFormat format = (FieldFormat) obj;
		if (!getType().equals(format.getType())) {
			return false;
		}
		if (getFormatScript() == null) {
			if (format.getFormatScript() != null) {
				return false;
			}
		} else if (!getFormatScript().equals(format.getFormatScript())) {
			return false;
		}
		if (getKeyStrokeScript() == null) {
			if (format.getKeyStrokeScript() != null) {
				return false;
			}
		} else if (!getKeyStrokeScript().equals(format.getKeyStrokeScript())) {
			return false;
		}
		return true;
	}

	public String getFormatScript() {
		return formatScript;
	}

	public String getKeyStrokeScript() {
		return keyStrokeScript;
	}

	@Override
	protected IScriptBasedObject parseObject(PDAcroFormField field) {
		return createFromField(field);
	}

	public void setFormatScript(String formatScript) {
		this.formatScript = formatScript;
	}

	public void setKeyStrokeScript(String keyStrokeScript) {
		this.keyStrokeScript = keyStrokeScript;
	}

}
