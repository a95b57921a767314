/*
 * Base for numeric formats that holds the decimal count and a separator index into
 * SEPARATOR_PATTERNS. Callers can set the separator either by index or by pattern name.
 */
package de.obvara.pdf.design.widget.format;

import java.util.Arrays;
import java.util.List;

public abstract class NumericFormat extends FieldFormat {
	/**
	 * The position of a name in this array is the separator integer passed into the generated
	 * scripts, so the order must stay fixed.
	 */
	public String[] SEPARATOR_PATTERNS = new String[] { "CommaDot", "Dot", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"DotComma", "Comma", "ApostropheComma", "ApostropheDot" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private int decimals = 2;
	/**
	 * The default index 2 selects "DotComma", shown as 1.234,56.
	 */
	private int separator = 2;

	protected NumericFormat() {
	}

	protected NumericFormat(int decimals, int separator) {
		setDecimals(decimals);
		setSeparator(separator);
	}
	
	public int getDecimals() {
		return decimals;
	}

	public void setDecimals(int decimals) {
		this.decimals = decimals;
	}

	public int getSeparator() {
		return separator;
	}

	/**
	 * Indexes the array directly, so a separator of -1 or above 5 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getSeparatorPattern() {
		return SEPARATOR_PATTERNS[getSeparator()];
	}
	
	public void setSeparator(int separator) {
		this.separator = separator;
	}

	/**
	 * An unknown name stores -1, which getSeparatorPattern then cannot resolve.
	 */
	public void setSeparatorPattern(String pattern) {
		separator = getSeparatorIndex(pattern);
	}
	
	/**
	 * Unknown names fall through to the default branch and are returned unchanged as their own
	 * label.
	 */
	public String getSeparatorLabel(String patternName) {
		switch (getSeparatorIndex(patternName)) {
		case 0:
			return "1,234.56"; //$NON-NLS-1$
		case 1:
			return "1234.56"; //$NON-NLS-1$
		case 2:
			return "1.234,56"; //$NON-NLS-1$
		case 3:
			return "1234,56"; //$NON-NLS-1$
		case 4:
			return "1'234,56"; //$NON-NLS-1$
		case 5:
			return "1'234.56"; //$NON-NLS-1$
		default:
			return patternName;
		}
	}

	private int getSeparatorIndex(String pattern) {
		for (int i = 0; i < SEPARATOR_PATTERNS.length; i++) {
			if (SEPARATOR_PATTERNS[i].equals(pattern)) {
				return i;
			}
		}
		return -1;
	}
	
	public List getSeparatorPatterns() {
		return Arrays.asList(SEPARATOR_PATTERNS);
	}

}
