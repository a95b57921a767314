package de.obvara.pdf.font;

/**
 * The /Flags of a font descriptor. Changes are written to the descriptor at once.
 */
public class FontDescriptorFlags {

	/**
	 * Masks, not bit numbers. PDF numbers flag bits from 1, so 1 << 5 is bit 6. Value 16 has no
	 * constant.
	 */
	public static final int Bit_FixedPitch = 1;

	public static final int Bit_Serif = 1 << 1;

	public static final int Bit_Symbolic = 1 << 2;

	public static final int Bit_Script = 1 << 3;

	public static final int Bit_Nonsymbolic = 1 << 5;

	public static final int Bit_Italic = 1 << 6;

	public static final int Bit_AllCap = 1 << 16;

	public static final int Bit_SmallCap = 1 << 17;

	public static final int Bit_ForceBold = 1 << 18;

	private final PDFontDescriptor descriptor;

	public FontDescriptorFlags(PDFontDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	/**
	 * Read from the descriptor each time; this object keeps no copy.
	 */
	public int getValue() {
		return descriptor.getFlagsValue();
	}

	protected boolean isSet(int bit) {
		return (getValue() & bit) != 0;
	}

	/**
	 * Read, modify, write. For example, flags 34 (Serif and Nonsymbolic) with set(Bit_Italic,
	 * true) become 98.
	 */
	protected void set(int bit, boolean value) {
		int flags = getValue();
		descriptor.setFlagsValue(value ? flags | bit : flags & ~bit);
	}

	public boolean isAllCap() {
		return isSet(Bit_AllCap);
	}

	public boolean isFixedPitch() {
		return isSet(Bit_FixedPitch);
	}

	public boolean isForceBold() {
		return isSet(Bit_ForceBold);
	}

	public boolean isItalic() {
		return isSet(Bit_Italic);
	}

	public boolean isNonsymbolic() {
		return isSet(Bit_Nonsymbolic);
	}

	public boolean isScript() {
		return isSet(Bit_Script);
	}

	public boolean isSerif() {
		return isSet(Bit_Serif);
	}

	public boolean isSmallCap() {
		return isSet(Bit_SmallCap);
	}

	public boolean isSymbolic() {
		return isSet(Bit_Symbolic);
	}

	public void setAllCap(boolean value) {
		set(Bit_AllCap, value);
	}

	public void setFixedPitch(boolean value) {
		set(Bit_FixedPitch, value);
	}

	public void setForceBold(boolean value) {
		set(Bit_ForceBold, value);
	}

	public void setItalic(boolean value) {
		set(Bit_Italic, value);
	}

	public void setNonsymbolic(boolean value) {
		set(Bit_Nonsymbolic, value);
	}

	public void setScript(boolean value) {
		set(Bit_Script, value);
	}

	public void setSerif(boolean value) {
		set(Bit_Serif, value);
	}

	public void setSmallCap(boolean value) {
		set(Bit_SmallCap, value);
	}

	public void setSymbolic(boolean value) {
		set(Bit_Symbolic, value);
	}

	/**
	 * Replaces all bits at once.
	 */
	public void setValue(int value) {
		descriptor.setFlagsValue(value);
	}
}
