package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSFixed;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNumber;
import de.obvara.pdf.cos.COSObject;

/**
 * The appearance characteristics of a widget (/MK): rotation, border and background colors.
 */
public class PDAppearanceCharacteristics extends PDObject {

	public static final COSName DK_R = COSName.constant("R"); //$NON-NLS-1$

	public static final COSName DK_BC = COSName.constant("BC"); //$NON-NLS-1$

	public static final COSName DK_BG = COSName.constant("BG"); //$NON-NLS-1$

	public static final MetaClass<PDAppearanceCharacteristics> META = new MetaClass<>(
			PDAppearanceCharacteristics.class);

	protected PDAppearanceCharacteristics(COSObject object) {
		super(object);
	}

	@Override
	protected boolean cosIsIndirect() {
		return false;
	}

	/**
	 * The background color (/BG), or null.
	 */
	public float[] getBackgroundColor() {
		return getColor(DK_BG);
	}

	/**
	 * The border color (/BC), or null.
	 */
	public float[] getBorderColor() {
		return getColor(DK_BC);
	}

	protected float[] getColor(COSName key) {
		COSArray array = cosGetField(key).asArray();
		if (array == null) {
			return null;
		}
		// There is one float per array element, so the length follows the stored array (e.g. 1, 3
		// or 4 components).
		float[] result = new float[array.size()];
		for (int i = 0; i < result.length; i++) {
			COSNumber number = array.get(i).asNumber();
			// Entries that are not numbers read as 0, so the indices stay aligned.
			result[i] = number == null ? 0 : number.floatValue();
		}
		return result;
	}

	/**
	 * The rotation of the widget contents in degrees (/R), a multiple of 90, default 0.
	 */
	public int getRotation() {
		return getFieldInt(DK_R, 0);
	}

	public void setBackgroundColor(float[] color) {
		setColor(DK_BG, color);
	}

	public void setBorderColor(float[] color) {
		setColor(DK_BC, color);
	}

	protected void setColor(COSName key, float[] color) {
		if (color == null) {
			// A null color removes the entry; an empty array writes an empty one.
			cosRemoveField(key);
			return;
		}
		COSArray array = COSArray.create();
		for (float c : color) {
			array.add(COSFixed.create(c));
		}
		cosSetField(key, array);
	}

	/**
	 * Set the rotation; it is normalized to 0, 90, 180 or 270.
	 */
	public void setRotation(int rotation) {
		// Java's % keeps the sign, so adding 360 maps negative values: -90 gives 270 and 450 gives
		// 90. The value is not rounded: 45 stays 45.
		int value = ((rotation % 360) + 360) % 360;
		// 0 is the default, so the entry is removed instead of written.
		if (value == 0) {
			cosRemoveField(DK_R);
		} else {
			cosSetField(DK_R, COSInteger.create(value));
		}
	}
}
