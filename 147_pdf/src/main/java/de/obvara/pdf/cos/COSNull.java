package de.obvara.pdf.cos;

/**
 * The PDF null object. {@link #NULL} is the shared constant that stands for
 * missing values.
 */
public class COSNull extends COSPrimitiveObject {

	/** The shared null, never indirect. */
	public static final COSNull NULL = new COSNull(true);

	/**
	 * A new null object (which may become indirect).
	 */
	public static COSNull create() {
		// The NULL constant refuses beIndirect; use this for a null that must become indirect.
		return new COSNull(false);
	}

	private final boolean constant;

	protected COSNull(boolean constant) {
		this.constant = constant;
	}

	@Override
	public COSNull asNull() {
		return this;
	}

	@Override
	public COSObject beIndirect() {
		if (constant) {
			throw new COSRuntimeException("the NULL constant can't be indirect"); //$NON-NLS-1$
		}
		return super.beIndirect();
	}

	@Override
	protected COSObject copyBasic() {
		// A copy of NULL is not constant either.
		return new COSNull(false);
	}

	@Override
	public boolean equals(Object obj) {
		// Every null equals every other, NULL included; hashCode 0 matches.
		return obj instanceof COSNull;
	}

	@Override
	public int hashCode() {
		return 0;
	}

	@Override
	public boolean isConstant() {
		return constant;
	}

	@Override
	public boolean isNull() {
		return true;
	}

	@Override
	public Object toJava() {
		return null;
	}

	@Override
	protected void basicRestoreState(COSObject state) {
	}

	@Override
	public String toString() {
		return "null"; //$NON-NLS-1$
	}
}
