/*
 * Special-purpose format for zip code, zip+4, phone and ID-card patterns. A built-in pattern
 * yields AFSpecial calls by index. Any other pattern string yields only an AFSpecial_KeystrokeEx
 * call.
 */
package de.obvara.pdf.design.widget.format;

import de.obvara.tools.message.IMessageBundle;

public class SpecialFormat extends PatternFormat {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final String TYPE = "special"; //$NON-NLS-1$
	public static String[] PATTERNS = new String[] { "zipcode", "zipcode+4", //$NON-NLS-1$ //$NON-NLS-2$
			"phonenumber", "idcardnumber" };	 //$NON-NLS-1$ //$NON-NLS-2$

	public SpecialFormat() {
		super();
	}

	public SpecialFormat(String pattern) {
		super(pattern);
	}

	public SpecialFormat(int pattern) {
		super(pattern);
	}

	public String getType() {
		return TYPE;
	}

	/**
	 * A pattern found in PATTERNS (index ≥ 0) uses the index form; anything else is treated as a
	 * custom pattern.
	 */
	protected void generateScripts() {
		int idx = getPatternIndex();
		if (idx > -1) {
			generateScriptsIndex(idx);
		} else {
			generateScriptsPattern(getPattern());
		}
	}
	
	protected void generateScriptsIndex(int idx) {
		// pattern (const)
		setFormatScript(createScript("AFSpecial_Format", idx)); //$NON-NLS-1$
		setKeyStrokeScript(createScript("AFSpecial_Keystroke", idx)); //$NON-NLS-1$
	}

	/**
	 * A custom pattern sets the format script to the empty string and passes the pattern only to
	 * the keystroke call.
	 */
	protected void generateScriptsPattern(String pattern) {
		setFormatScript(""); //$NON-NLS-1$
		setKeyStrokeScript(createScript("AFSpecial_KeystrokeEx", pattern)); //$NON-NLS-1$
	}

	/**
	 * Labels come from the message bundle under SpecialFormat.PatternLabel.<pattern>, for example
	 * SpecialFormat.PatternLabel.zipcode.
	 */
	protected String getPatternLabel(int idx) {
		String key = "SpecialFormat.PatternLabel." + PATTERNS[idx]; //$NON-NLS-1$
		return Msg.getString(key);
	}

	public String[] getBuiltInPatterns() {
		return PATTERNS;
	}
	
	protected String getDefaultPattern() {
		return PATTERNS[0];
	}
}
