/*
 * Time field format offering four built-in patterns. Built-in patterns format by index; custom
 * patterns use AFTime_FormatEx. Both cases pass the pattern string to AFTime_Keystroke.
 */
package de.obvara.pdf.design.widget.format;

public class TimeFormat extends PatternFormat {
	public static final String TYPE = "time"; //$NON-NLS-1$
	public static String[] PATTERNS = new String[] { "HH:MM", "h:MM tt", //$NON-NLS-1$ //$NON-NLS-2$
			"HH:MM:ss", "h:MM:ss tt" }; //$NON-NLS-1$ //$NON-NLS-2$

	public TimeFormat() {
		super();
	}

	public TimeFormat(String pattern) {
		super(pattern);
	}

	public TimeFormat(int pattern) {
		super(pattern);
	}

	public String getType() {
		return TYPE;
	}

	protected void generateScripts() {
		int idx = getPatternIndex();
		if (idx > -1) {
			generateScriptsIndex(idx);
		} else {
			generateScriptsPattern(getPattern());
		}
	}

	/**
	 * For example, index 1 gives AFTime_Format(1); and AFTime_Keystroke("h:MM tt");.
	 */
	protected void generateScriptsIndex(int idx) {
		// pattern (const)
		setFormatScript(createScript("AFTime_Format", idx)); //$NON-NLS-1$
		setKeyStrokeScript(createScript("AFTime_Keystroke", PATTERNS[idx])); //$NON-NLS-1$
	}

	protected void generateScriptsPattern(String pattern) {
		// pattern
		setFormatScript(createScript("AFTime_FormatEx", pattern)); //$NON-NLS-1$
		setKeyStrokeScript(createScript("AFTime_Keystroke", pattern)); //$NON-NLS-1$
	}

	/**
	 * Built-in patterns are their own display labels; no message lookup is done.
	 */
	protected String getPatternLabel(int idx) {
		return PATTERNS[idx];
	}

	public String[] getBuiltInPatterns() {
		return PATTERNS;
	}
	
	protected String getDefaultPattern() {
		return PATTERNS[0];
	}
}
