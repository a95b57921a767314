/*
 * Date format whose format and keystroke scripts call AFDate_FormatEx and AFDate_KeystrokeEx with
 * the current pattern. Built-in patterns and their labels come from PATTERNS, while the default
 * comes from PATTERNS_EXT. The display list puts the extended patterns ahead of the built-ins.
 */
package de.obvara.pdf.design.widget.format;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The implementation for date formatting.
 * 
 */
public class DateFormat extends PatternFormat {
	/** This is the format type. */
	public static final String TYPE = "date"; //$NON-NLS-1$

	/**
	 * The pre-defined set of patterns.
	 * 
	 */
	public static String[] PATTERNS = { //
			"m.d.", "m.d.yy", "m.d.yyyy", "mm.dd.yy", "mm.dd.yyyy", "mm.yy", "mm.yyyy", //$NON-NLS-1$
			"d-mmm", "d-mmm-yy", "d-mmm-yyyy", "dd-mmm-yy", "dd-mmm-yyyy", //$NON-NLS-1$
			"yy-mm-dd", "yyyy-mm-dd", "mmm-yy", "mmm-yyyy", "mmmm-yy", "mmmm-yyyy", //$NON-NLS-1$
			"mmm d, yyyy", "mmmm d, yyyy", "m.d.yy h:MM tt", "m.d.yyyy h:MM tt", "m.d.yy HH:MM", "m.d.yyyy HH:MM" }; //$NON-NLS-1$

	/**
	 * These patterns are not built-ins, so getPatternLabel indexes only PATTERNS, where index 0 is
	 * "m.d." and not the default.
	 */
	public static String[] PATTERNS_EXT = { "dd.mm.yy", "dd.mm.yyyy" }; //$NON-NLS-1$

	public DateFormat() {
		super();
	}

	public DateFormat(int pattern) {
		super(pattern);
	}

	public DateFormat(String pattern) {
		super(pattern);
	}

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
		setFormatScript(createScript("AFDate_FormatEx", getPattern())); //$NON-NLS-1$
		setKeyStrokeScript(createScript("AFDate_KeystrokeEx", getPattern())); //$NON-NLS-1$
	}

	@Override
	protected String getPatternLabel(int index) {
		return PATTERNS[index];
	}

	@Override
	public String[] getBuiltInPatterns() {
		return PATTERNS;
	}

	@Override
	protected String getDefaultPattern() {
		return PATTERNS_EXT[0];
	}

	@Override
	public List getDisplayPatterns() {
		// The two extended patterns come first, giving 2 + 24 = 26 entries, which
		// DateCalculationRule copies into its PATTERNS.
		List list = new ArrayList();
		list.addAll(Arrays.asList(PATTERNS_EXT));
		list.addAll(Arrays.asList(PATTERNS));
		return list;
	}
}
