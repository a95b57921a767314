package de.obvara.pdf.design.widget.format;

import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAdditionalActions;

/**
 * The base class for all field formats.
 * 
 */
public abstract class FieldFormat extends CommonScriptBasedObject {
	/**
	 * Every entry must be a name handled by createNew; any other type makes createNew return null.
	 */
	public static final String[] TYPES = { //
			"none", //$NON-NLS-1$
			"number", //$NON-NLS-1$
			"percent", //$NON-NLS-1$
			DateFormat.TYPE, //
			"time", //$NON-NLS-1$
			"special", //$NON-NLS-1$
			CustomFormat.TYPE };

	/**
	 * The format that is used in a field that does not have format / keystroke
	 * scripts attached. Must be immutable.
	 * 
	 */
	protected static final FieldFormat NULLFORMAT = new NullFormat();

	/**
	 * The format script.
	 * 
	 */
	private String formatScript = null;
	/**
	 * The keystroke script.
	 * 
	 */
	private String keyStrokeScript = null;

	/**
	 * Factory method to instantiate the correct FieldFormat
	 * 
	 */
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
		} else if (CustomFormat.TYPE.equals(type)) {
			return new CustomFormat();
		}
		return null;
	}

	/**
	 * Combine the formats parsed from the format and the keystroke script. If
	 * they agree, that format is used; a special keystroke without a format
	 * script is taken as is; anything else becomes a custom format.
	 * 
	 */
	protected static FieldFormat chooseFormat(FieldFormat format, FieldFormat keyStroke) {
		// When neither script exists, both arguments are NULLFORMAT and the shared instance is
		// returned.
		if (format.equals(keyStroke)) {
			return format;
		}
		// A "none" format here means the format script was absent or parsed as none.
		if (format.getType().equals("none") && keyStroke.getType().equals("special")) { //$NON-NLS-1$ //$NON-NLS-2$
			return keyStroke;
		}
		// Any other mismatch, for example a date format with a number keystroke, becomes custom;
		// the original scripts are attached by the caller.
		return new CustomFormat();
	}

	/**
	 * Factory to evaluate the local format script of the PDF field to find out
	 * what sort of format is used.
	 * 
	 * If any of the FieldFormats indicates that it knows the format it is
	 * instantiated with the content of the specific script, otherwise we leave
	 * it as CustomFormat.
	 * 
	 */
	public static FieldFormat createFromField(PDAcroFormField field) {
		// always take format information from logical root.
		PDAcroFormField logicalRoot = field.getLogicalRoot();
		// Read from the logical root so all widgets of one field yield the same format.
		String formatScript = JSFieldTools.getJavaScript(logicalRoot, PDAdditionalActions.CN_trigger_F);
		String keyStrokeScript = JSFieldTools.getJavaScript(logicalRoot, PDAdditionalActions.CN_trigger_K);
		return createFromScript(formatScript, keyStrokeScript);
	}

	/**
	 * Create a format from the given scripts.
	 * 
	 */
	public static FieldFormat createFromScript(String formatScript, String keyStrokeScript) {
		FieldFormat format = NULLFORMAT;
		if (formatScript != null) {
			format = FunctionParser.parseFormat(formatScript);
		}
		FieldFormat keyStroke = NULLFORMAT;
		if (keyStrokeScript != null) {
			keyStroke = FunctionParser.parseKeystroke(keyStrokeScript);
		}
		FieldFormat r = chooseFormat(format, keyStroke);
		// Scripts are attached only when present, so when both are absent the shared NULLFORMAT
		// stays unmodified.
		if (formatScript != null) {
			r.setFormatScript(formatScript);
		}
		if (keyStrokeScript != null) {
			r.setKeyStrokeScript(keyStrokeScript);
		}
		return r;
	}

	protected FieldFormat() {
		super();
		// Both start as "" rather than null, so a new format writes empty scripts on commit.
		this.formatScript = ""; //$NON-NLS-1$
		this.keyStrokeScript = ""; //$NON-NLS-1$
	}

	@Override
	protected void basicCommit(PDAcroFormField field) {
		// Both scripts are written on every commit, even when only one changed.
		JSFieldTools.setJavaScript(field, PDAdditionalActions.CN_trigger_F, getFormatScript());
		JSFieldTools.setJavaScript(field, PDAdditionalActions.CN_trigger_K, getKeyStrokeScript());
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof FieldFormat)) {
			return false;
		}
		FieldFormat other = (FieldFormat) obj;
		// chooseFormat depends on this: equal means the same type and both scripts equal, with
		// null equal only to null.
		if (!getType().equals(other.getType())) {
			return false;
		}
		if (getFormatScript() == null) {
			if (other.getFormatScript() != null) {
				return false;
			}
		} else if (!getFormatScript().equals(other.getFormatScript())) {
			return false;
		}
		if (getKeyStrokeScript() == null) {
			if (other.getKeyStrokeScript() != null) {
				return false;
			}
		} else if (!getKeyStrokeScript().equals(other.getKeyStrokeScript())) {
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
		return FieldFormat.createFromField(field);
	}

	public void setFormatScript(String formatScript) {
		this.formatScript = formatScript;
	}

	public void setKeyStrokeScript(String keyStrokeScript) {
		this.keyStrokeScript = keyStrokeScript;
	}

}
