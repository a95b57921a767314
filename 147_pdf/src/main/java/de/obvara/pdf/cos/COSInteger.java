package de.obvara.pdf.cos;

/**
 * A PDF integer object.
 */
public class COSInteger extends COSNumber {

	public static COSInteger create(int value) {
		return new COSInteger(value);
	}

	public static COSInteger create(long value) {
		return new COSInteger(value);
	}

	private long value;

	protected COSInteger(long value) {
		this.value = value;
	}

	@Override
	public COSInteger asInteger() {
		return this;
	}

	@Override
	protected COSObject copyBasic() {
		return new COSInteger(value);
	}

	@Override
	public double doubleValue() {
		return value;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof COSInteger && ((COSInteger) obj).value == value;
	}

	@Override
	public float floatValue() {
		// Float keeps 24 bits of precision, so 16777217 becomes 16777216.0.
		return value;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(value);
	}

	@Override
	public int intValue() {
		// Narrowing keeps the low 32 bits: 4294967297 gives 1.
		return (int) value;
	}

	@Override
	public long longValue() {
		return value;
	}

	@Override
	public Number numberValue() {
		// Values in int range come back as Integer; 3000000000 gives a Long.
		if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
			return Integer.valueOf((int) value);
		}
		return Long.valueOf(value);
	}

	@Override
	public String stringValue() {
		return Long.toString(value);
	}

	@Override
	protected void basicRestoreState(COSObject state) {
		value = ((COSInteger) state).value;
	}

	@Override
	public String toString() {
		return Long.toString(value);
	}
}
