/*
 * Base for formats driven by a pattern string that is either one of the subclass's built-in
 * patterns or a custom one. The pattern index is recomputed from the string on each request.
 * Subclasses use that index to choose between index-based and pattern-string script calls.
 */
package de.obvara.pdf.design.widget.format;

import java.util.Arrays;
import java.util.List;

public abstract class PatternFormat extends FieldFormat {
	/**
	 * This initializer runs during PatternFormat construction, before subclass fields are set. The
	 * subclasses shown return an element of a static array here.
	 */
	private String pattern = getDefaultPattern();

	public PatternFormat() {
	}

	public PatternFormat(String pattern) {
		setPattern(pattern);
	}

	public PatternFormat(int pattern) {
		setPatternIndex(pattern);
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public int getPatternIndex() {
		return getPatternIndex(getPattern());
	}

	/**
	 * No bounds check; an index outside the built-in array throws.
	 */
	public void setPatternIndex(int pattern) {
		this.pattern = getBuiltInPatterns()[pattern];
	}

	/**
	 * The pattern is inserted between double quotes without escaping. For example, "HH:MM" gives
	 * AFTime_Keystroke("HH:MM");.
	 */
	protected String createScript(String functionName, String pattern) {
		StringBuilder buffer = new StringBuilder();
		buffer.append(functionName);
		buffer.append("(\"").append(pattern).append("\");"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return buffer.toString();
	}

	protected String createScript(String functionName, int patternIndex) {
		StringBuilder buffer = new StringBuilder();
		buffer.append(functionName);
		buffer.append("(").append(patternIndex).append(");"); //$NON-NLS-1$ //$NON-NLS-2$
		return buffer.toString();
	}

	public String getPatternLabel(String patternName) {
		int idx = getPatternIndex(patternName);
		if (idx > -1) {
			return getPatternLabel(idx);
		}
		return patternName;
	}

	/**
	 * Returns -1 for a custom pattern or for null, because equals is called on the built-in
	 * entries.
	 */
	protected int getPatternIndex(String pattern) {
		String[] patterns = getBuiltInPatterns();
		for (int i = 0; i < patterns.length; i++) {
			if (patterns[i].equals(pattern)) {
				return i;
			}
		}
		return -1;
	}
	
	public List getDisplayPatterns() {
		return Arrays.asList(getBuiltInPatterns());
	}

	public abstract String[] getBuiltInPatterns();

	protected abstract String getPatternLabel(int patternIndex);

	protected abstract String getDefaultPattern();
}
