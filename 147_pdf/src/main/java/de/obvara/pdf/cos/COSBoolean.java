package de.obvara.pdf.cos;

/**
 * A PDF boolean object.
 */
public class COSBoolean extends COSPrimitiveObject {

	public static COSBoolean create(boolean value) {
		return new COSBoolean(value);
	}

	private boolean value;

	protected COSBoolean(boolean value) {
		this.value = value;
	}

	@Override
	public COSBoolean asBoolean() {
		return this;
	}

	public boolean booleanValue() {
		return value;
	}

	@Override
	protected COSObject copyBasic() {
		return new COSBoolean(value);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof COSBoolean && ((COSBoolean) obj).value == value;
	}

	@Override
	public int hashCode() {
		// One constant for true and another for false, which is consistent with equals comparing
		// only the value.
		return value ? 1 : 2;
	}

	@Override
	public String stringValue() {
		return String.valueOf(value);
	}

	@Override
	public Object toJava() {
		return Boolean.valueOf(value);
	}

	@Override
	protected void basicRestoreState(COSObject state) {
		// Used for undo; the given state must be a COSBoolean.
		value = ((COSBoolean) state).value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
