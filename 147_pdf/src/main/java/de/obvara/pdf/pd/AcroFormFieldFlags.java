package de.obvara.pdf.pd;

/**
 * The field flags (/Ff entry of a form field dictionary), either detached or written through to
 * the field they belong to.
 */
public class AcroFormFieldFlags {

	/* common flags */
	public static final int Bit_ReadOnly = 1;

	/* text field flags */
	public static final int Bit_FileSelect = 1 << 20;

	/**
	 * PDF numbers flag bits from 1, so each constant is 1 shifted by the bit position minus 1;
	 * DoNotScroll is bit 24.
	 */
	public static final int Bit_DoNotScroll = 1 << 23;

	/* button field flags */
	public static final int Bit_NoToggleToOff = 1 << 14;

	public static final int Bit_Radio = 1 << 15;

	public static final int Bit_Pushbutton = 1 << 16;

	/* choice field flags */
	public static final int Bit_Combo = 1 << 17;

	public static final int Bit_Edit = 1 << 18;

	private final PDAcroFormField field;

	/**
	 * This is a copy read once. Changes made to the field directly or through another flags object
	 * are not seen here.
	 */
	private int value;

	/**
	 * Detached flags with the given initial value.
	 */
	public AcroFormFieldFlags(int value) {
		this.field = null;
		this.value = value;
	}

	/**
	 * Flags bound to <code>field</code>; the (inherited) /Ff value is read, each change is
	 * written to the field's own /Ff entry.
	 */
	public AcroFormFieldFlags(PDAcroFormField field) {
		this.field = field;
		// The value may come from an ancestor, but setValue writes this field's own /Ff, so the
		// first change copies every inherited bit into this field.
		this.value = field == null ? 0 : field.basicGetFieldFlags();
	}

	public int getValue() {
		return value;
	}

	public boolean isCombo() {
		return isSetAnd(Bit_Combo);
	}

	public boolean isFileSelect() {
		return isSetAnd(Bit_FileSelect);
	}

	public boolean isPushbutton() {
		return isSetAnd(Bit_Pushbutton);
	}

	public boolean isRadio() {
		return isSetAnd(Bit_Radio);
	}

	public boolean isReadOnly() {
		return isSetAnd(Bit_ReadOnly);
	}

	/**
	 * <code>true</code> if all bits of <code>mask</code> are set.
	 */
	public boolean isSetAnd(int mask) {
		// A mask of 0 always gives true here and false in isSetOr.
		return (value & mask) == mask;
	}

	/**
	 * <code>true</code> if any bit of <code>mask</code> is set.
	 */
	public boolean isSetOr(int mask) {
		return (value & mask) != 0;
	}

	protected void set(int mask, boolean flag) {
		setValue(flag ? (value | mask) : (value & ~mask));
	}

	public void setDoNotScroll(boolean flag) {
		set(Bit_DoNotScroll, flag);
	}

	public void setEdit(boolean flag) {
		set(Bit_Edit, flag);
	}

	public void setNoToggleToOff(boolean flag) {
		set(Bit_NoToggleToOff, flag);
	}

	public void setRadio(boolean flag) {
		set(Bit_Radio, flag);
	}

	public void setReadOnly(boolean flag) {
		set(Bit_ReadOnly, flag);
	}

	/**
	 * Replace all flags; a bound field gets the new /Ff value.
	 */
	public void setValue(int newValue) {
		value = newValue;
		if (field != null) {
			field.basicSetFieldFlags(newValue);
		}
	}

	@Override
	public String toString() {
		return Integer.toBinaryString(value);
	}
}
