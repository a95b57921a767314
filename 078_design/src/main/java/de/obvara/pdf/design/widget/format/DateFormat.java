/*
 * Date formatting fields get format and keystroke scripts that call AFDate_FormatEx and
 * AFDate_KeystrokeEx with the current pattern, both built through createScript. Two day-first
 * patterns are kept outside the built-in list. They are placed first in the display list, and the
 * first of them is the default pattern.
 */
package de.obvara.pdf.design.widget.format;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DateFormat extends PatternFormat {

	public static final String TYPE = "date";

	/**
	 * Public and non-final, so outside code can replace or change the array that
	 * getBuiltInPatterns returns.
	 */
	public static String[] PATTERNS = { "m.d.", //$NON-NLS-1$
			"m.d.yy", //$NON-NLS-1$
			"m.d.yyyy", //$NON-NLS-1$
			"mm.dd.yy", //$NON-NLS-1$
			"mm.dd.yyyy", //$NON-NLS-1$
			"mm.yy", //$NON-NLS-1$
			"mm.yyyy", //$NON-NLS-1$
			"d-mmm", //$NON-NLS-1$
			"d-mmm-yy", //$NON-NLS-1$
			"d-mmm-yyyy", //$NON-NLS-1$
			"dd-mmm-yy", //$NON-NLS-1$
			"dd-mmm-yyyy", //$NON-NLS-1$
			"yy-mm-dd", //$NON-NLS-1$
			"yyyy-mm-dd", //$NON-NLS-1$
			"mmm-yy", //$NON-NLS-1$
			"mmm-yyyy", //$NON-NLS-1$
			"mmmm-yy", //$NON-NLS-1$
			"mmmm-yyyy", //$NON-NLS-1$
			"mmm d, yyyy", //$NON-NLS-1$
			"mmmm d, yyyy", //$NON-NLS-1$
			"m.d.yy h:MM tt", //$NON-NLS-1$
			"m.d.yyyy h:MM tt", //$NON-NLS-1$
			"m.d.yy HH:MM", //$NON-NLS-1$
			"m.d.yyyy HH:MM", //$NON-NLS-1$
	};

	/**
	 * Not part of the built-in patterns, but listed ahead of them for display and used as the
	 * default.
	 */
	public static String[] PATTERNS_EXT = { "dd.mm.yy", "dd.mm.yyyy" };

	public DateFormat() {
		super();
	}

	public DateFormat(int index) {
		super(index);
	}

	public DateFormat(String pattern) {
		super(pattern);
	}

	@Override
	protected void generateScripts() {
		setFormatScript(createScript("AFDate_FormatEx", getPattern()));
		setKeyStrokeScript(createScript("AFDate_KeystrokeEx", getPattern()));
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
		// The list is built fresh on each call with the extra patterns first: index 0 is
		// "dd.mm.yy", index 1 is "dd.mm.yyyy", index 2 is "m.d.".
		List patterns = new ArrayList();
		patterns.addAll(Arrays.asList(PATTERNS_EXT));
		patterns.addAll(Arrays.asList(PATTERNS));
		return patterns;
	}

	@Override
	protected String getPatternLabel(int patternIndex) {
		// The index refers to the built-in PATTERNS array, not to the display list.
		return PATTERNS[patternIndex];
	}

	@Override
	public String getType() {
		return TYPE;
	}

}
