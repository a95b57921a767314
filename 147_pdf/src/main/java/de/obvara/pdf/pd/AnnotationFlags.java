package de.obvara.pdf.pd;

/**
 * The annotation flags (/F entry of an annotation dictionary), read from and written through to
 * the annotation they belong to.
 */
public class AnnotationFlags {

	/**
	 * Bit positions count from 1 as in PDF: Print (1 << 2) is bit 3 and LockedContents (1 << 9) is
	 * bit 10.
	 */
	public static final int Bit_Invisible = 1;

	public static final int Bit_Hidden = 1 << 1;

	public static final int Bit_Print = 1 << 2;

	public static final int Bit_NoView = 1 << 5;

	public static final int Bit_ReadOnly = 1 << 6;

	public static final int Bit_Locked = 1 << 7;

	public static final int Bit_LockedContents = 1 << 9;

	private final PDAnnotation annotation;

	/**
	 * Read once at construction; later changes to /F made elsewhere are not seen.
	 */
	private int value;

	/**
	 * Flags bound to <code>annotation</code>; each change is written to its /F entry.
	 */
	public AnnotationFlags(PDAnnotation annotation) {
		this.annotation = annotation;
		this.value = annotation == null ? 0 : annotation.basicGetFlags();
	}

	/**
	 * Detached flags with the given initial value.
	 */
	public AnnotationFlags(int value) {
		this.annotation = null;
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public boolean isHidden() {
		return isSetAnd(Bit_Hidden);
	}

	public boolean isInvisible() {
		return isSetAnd(Bit_Invisible);
	}

	public boolean isLocked() {
		return isSetAnd(Bit_Locked);
	}

	public boolean isNoView() {
		return isSetAnd(Bit_NoView);
	}

	public boolean isPrint() {
		return isSetAnd(Bit_Print);
	}

	/**
	 * <code>true</code> if all bits of <code>mask</code> are set.
	 */
	public boolean isSetAnd(int mask) {
		// A mask of 0 always gives true; with several bits all must be set, e.g. mask 6 on value 4
		// gives false.
		return (value & mask) == mask;
	}

	/**
	 * <code>true</code> if any bit of <code>mask</code> is set.
	 */
	public boolean isSetOr(int mask) {
		return (value & mask) != 0;
	}

	protected void set(int mask, boolean flag) {
		// Setting ors the mask in and clearing ands its complement, e.g. clearing Print from 6
		// gives 2.
		int newValue = flag ? (value | mask) : (value & ~mask);
		setValue(newValue);
	}

	public void setLocked(boolean flag) {
		set(Bit_Locked, flag);
	}

	public void setLockedContents(boolean flag) {
		set(Bit_LockedContents, flag);
	}

	public void setPrint(boolean flag) {
		set(Bit_Print, flag);
	}

	public void setReadOnly(boolean flag) {
		set(Bit_ReadOnly, flag);
	}

	/**
	 * Replace all flags; a bound annotation gets the new /F value.
	 */
	public void setValue(int newValue) {
		value = newValue;
		if (annotation != null) {
			annotation.basicSetFlags(newValue);
		}
	}

	@Override
	public String toString() {
		return Integer.toBinaryString(value);
	}
}
