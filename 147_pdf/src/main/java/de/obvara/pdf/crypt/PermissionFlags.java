package de.obvara.pdf.crypt;

/**
 * The user access permissions of an encrypted document (/P of the
 * encryption dictionary): bit 3 print, 4 modify, 5 copy, 6 annotate, 9 fill
 * forms, 10 extract for accessibility, 11 assemble, 12 print high quality.
 */
public class PermissionFlags {

	/**
	 * The bit numbers in the class comment are 1-based, so bit 3 is 1 << 2. ALL (-4) sets every
	 * bit except bits 1 and 2.
	 */
	public static final int BIT_PRINT = 1 << 2;

	public static final int BIT_MODIFY = 1 << 3;

	public static final int BIT_COPY = 1 << 4;

	public static final int BIT_MODIFY_ANNOTATION = 1 << 5;

	public static final int BIT_FILL_FORM = 1 << 8;

	public static final int BIT_EXTRACT = 1 << 9;

	public static final int BIT_ASSEMBLE = 1 << 10;

	public static final int BIT_PRINT_HIGH_QUALITY = 1 << 11;

	/** All permissions granted. */
	public static final int ALL = -4;

	private int value;

	/**
	 * The value is kept as given. Setters change only their own bit, so reserved and unknown bits
	 * survive.
	 */
	public PermissionFlags(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * bit is a mask constant such as BIT_PRINT, not a bit number.
	 */
	protected boolean isSet(int bit) {
		return (value & bit) != 0;
	}

	protected void set(int bit, boolean on) {
		if (on) {
			value |= bit;
		} else {
			value &= ~bit;
		}
	}

	public boolean mayPrint() {
		return isSet(BIT_PRINT);
	}

	public void setMayPrint(boolean may) {
		set(BIT_PRINT, may);
	}

	public boolean mayModify() {
		return isSet(BIT_MODIFY);
	}

	public void setMayModify(boolean may) {
		set(BIT_MODIFY, may);
	}

	public boolean mayCopy() {
		return isSet(BIT_COPY);
	}

	public void setMayCopy(boolean may) {
		set(BIT_COPY, may);
	}

	public boolean mayModifyAnnotation() {
		return isSet(BIT_MODIFY_ANNOTATION);
	}

	public void setMayModifyAnnotation(boolean may) {
		set(BIT_MODIFY_ANNOTATION, may);
	}

	public boolean mayFillForm() {
		return isSet(BIT_FILL_FORM);
	}

	public void setMayFillForm(boolean may) {
		set(BIT_FILL_FORM, may);
	}

	public boolean mayExtract() {
		return isSet(BIT_EXTRACT);
	}

	public void setMayExtract(boolean may) {
		set(BIT_EXTRACT, may);
	}

	public boolean mayAssemble() {
		return isSet(BIT_ASSEMBLE);
	}

	public void setMayAssemble(boolean may) {
		set(BIT_ASSEMBLE, may);
	}

	public boolean mayPrintHighQuality() {
		return isSet(BIT_PRINT_HIGH_QUALITY);
	}

	public void setMayPrintHighQuality(boolean may) {
		set(BIT_PRINT_HIGH_QUALITY, may);
	}

	@Override
	public String toString() {
		// Negative values print all 32 digits, e.g. ALL prints thirty 1s followed by "00".
		return "PermissionFlags " + Integer.toBinaryString(value); //$NON-NLS-1$
	}
}
