package de.obvara.pdf.cos;

import java.math.BigDecimal;

/**
 * A PDF real number object.
 */
public class COSFixed extends COSNumber {

	/** Digits written after the decimal point by default. */
	public static final int DEFAULT_PRECISION = 5;

	public static COSFixed create(double value) {
		return new COSFixed(value, DEFAULT_PRECISION);
	}

	public static COSFixed create(float value) {
		return new COSFixed(value, DEFAULT_PRECISION);
	}

	public static COSFixed create(double value, int precision) {
		return new COSFixed(value, precision);
	}

	/**
	 * A real from its PDF text (e.g. "-.5").
	 */
	public static COSFixed create(String text) {
		// Double.parseDouble accepts text such as "-.5" or "3." and throws NumberFormatException
		// for text it cannot read.
		return new COSFixed(Double.parseDouble(text), DEFAULT_PRECISION);
	}

	private double value;

	private int precision;

	protected COSFixed(double value, int precision) {
		this.value = value;
		this.precision = precision;
	}

	@Override
	public COSFixed asFixed() {
		return this;
	}

	@Override
	protected COSObject copyBasic() {
		return new COSFixed(value, precision);
	}

	@Override
	public double doubleValue() {
		return value;
	}

	@Override
	public boolean equals(Object obj) {
		// Only the value is compared, so two reals with different precision are equal; hashCode
		// also ignores precision.
		return obj instanceof COSFixed && ((COSFixed) obj).value == value;
	}

	@Override
	public float floatValue() {
		return (float) value;
	}

	public int getPrecision() {
		return precision;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(value);
	}

	@Override
	public int intValue() {
		// The value is truncated toward zero, so -2.7 becomes -2.
		return (int) value;
	}

	@Override
	public long longValue() {
		return (long) value;
	}

	@Override
	public Number numberValue() {
		return Double.valueOf(value);
	}

	@Override
	public String stringValue() {
		// PDF has no NaN or infinity, so such values are written as 0.
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return "0"; //$NON-NLS-1$
		}
		// Examples with precision 5: 1.234567 becomes "1.23457", and 2.5 becomes "2.5". For 100,
		// stripTrailingZeros gives 1E+2 (scale -2), and setScale(0) turns it back into "100".
		BigDecimal bd = BigDecimal.valueOf(value).setScale(precision,
				java.math.RoundingMode.HALF_UP).stripTrailingZeros();
		if (bd.scale() < 0) {
			bd = bd.setScale(0);
		}
		String s = bd.toPlainString();
		if (s.equals("-0")) { //$NON-NLS-1$
			return "0"; //$NON-NLS-1$
		}
		return s;
	}

	@Override
	protected void basicRestoreState(COSObject state) {
		value = ((COSFixed) state).value;
		precision = ((COSFixed) state).precision;
	}

	@Override
	public String toString() {
		return stringValue();
	}
}
