package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSStream;

/**
 * A color space: a family name (e.g. /DeviceRGB) or an array whose first
 * element is the family (e.g. [/ICCBased stream]).
 */
public class PDColorSpace extends PDObject {

	/** Creates color spaces over names and arrays. */
	public static final MetaClass<PDColorSpace> META = new MetaClass<PDColorSpace>(PDColorSpace.class) {
		@Override
		protected Class<? extends PDColorSpace> doResolveClass(COSObject object) {
			// Any name is accepted, not only the known families; other non-array objects give
			// null.
			if (object instanceof COSName || object.asArray() != null) {
				return PDColorSpace.class;
			}
			return null;
		}

		@Override
		protected COSObject doCreateCosObject() {
			// A new color space starts as an empty array; createICCBased then adds the family and
			// the profile.
			return COSArray.create();
		}
	};

	public static final COSName CN_CS_DeviceGray = COSName.constant("DeviceGray"); //$NON-NLS-1$

	public static final COSName CN_CS_DeviceRGB = COSName.constant("DeviceRGB"); //$NON-NLS-1$

	public static final COSName CN_CS_DeviceCMYK = COSName.constant("DeviceCMYK"); //$NON-NLS-1$

	public static final COSName CN_CS_DefaultGray = COSName.constant("DefaultGray"); //$NON-NLS-1$

	public static final COSName CN_CS_DefaultRGB = COSName.constant("DefaultRGB"); //$NON-NLS-1$

	public static final COSName CN_CS_DefaultCMYK = COSName.constant("DefaultCMYK"); //$NON-NLS-1$

	public static final COSName CN_CS_CalGray = COSName.constant("CalGray"); //$NON-NLS-1$

	public static final COSName CN_CS_CalRGB = COSName.constant("CalRGB"); //$NON-NLS-1$

	public static final COSName CN_CS_Lab = COSName.constant("Lab"); //$NON-NLS-1$

	public static final COSName CN_CS_ICCBased = COSName.constant("ICCBased"); //$NON-NLS-1$

	public static final COSName CN_CS_Indexed = COSName.constant("Indexed"); //$NON-NLS-1$

	public static final COSName CN_CS_Pattern = COSName.constant("Pattern"); //$NON-NLS-1$

	public static final COSName CN_CS_Separation = COSName.constant("Separation"); //$NON-NLS-1$

	public static final COSName CN_CS_DeviceN = COSName.constant("DeviceN"); //$NON-NLS-1$

	public static final COSName DK_N = COSName.constant("N"); //$NON-NLS-1$

	public static final COSName DK_Alternate = COSName.constant("Alternate"); //$NON-NLS-1$

	/**
	 * The color space of one of the device families.
	 *
	 * @param family e.g. {@link #CN_CS_DeviceRGB}
	 * @return the color space
	 */
	public static PDColorSpace createDevice(COSName family) {
		// Device families are plain names and need no array.
		return META.createFromCos(family);
	}

	/**
	 * A new ICC based color space over a profile stream.
	 *
	 * @param profile the stream holding the ICC profile (with /N)
	 * @return the color space
	 */
	public static PDColorSpace createICCBased(COSStream profile) {
		PDColorSpace result = META.createNew();
		result.cosGetArray().add(CN_CS_ICCBased);
		// Streams in PDF must be indirect objects, so the profile is referenced, not inlined.
		result.cosGetArray().add(profile.beIndirect());
		return result;
	}

	protected PDColorSpace(COSObject object) {
		super(object);
	}

	@Override
	protected boolean cosIsIndirect() {
		return false;
	}

	/**
	 * The family name.
	 *
	 * @return the family
	 */
	public COSName getFamily() {
		COSObject object = cosGetObject();
		if (object instanceof COSName) {
			return (COSName) object;
		}
		COSArray array = object.asArray();
		if (array != null && array.size() > 0) {
			// This gives null if the first element is not a name.
			return array.get(0).asName();
		}
		return null;
	}

	/**
	 * The parameter at index of an array based color space (COS null if
	 * missing).
	 *
	 * @param index the index (1 is the first parameter)
	 * @return the parameter
	 */
	public COSObject cosGetParameter(int index) {
		COSArray array = cosGetArray();
		// A name based color space has no array, so every parameter reads as COS null. Index 0 is
		// the family itself.
		if (array == null || index >= array.size()) {
			return de.obvara.pdf.cos.COSNull.NULL;
		}
		return array.get(index);
	}

	/**
	 * The alternate color space (ICCBased, Separation, DeviceN), or null.
	 *
	 * @return the alternate
	 */
	public PDColorSpace getAlternate() {
		COSName family = getFamily();
		if (CN_CS_ICCBased.equals(family)) {
			COSStream stream = cosGetParameter(1).asStream();
			if (stream == null) {
				return null;
			}
			// An /Alternate in the profile stream wins; otherwise the alternate follows the
			// component count.
			PDColorSpace alt = META.createFromCos(stream.getDict().get(DK_Alternate));
			if (alt != null) {
				return alt;
			}
			// With /N 1 the result is DeviceGray, with 4 DeviceCMYK, and with any other count,
			// including a missing /N (taken as 3), DeviceRGB.
			switch (getNumberOfComponents()) {
			case 1:
				return createDevice(CN_CS_DeviceGray);
			case 4:
				return createDevice(CN_CS_DeviceCMYK);
			default:
				return createDevice(CN_CS_DeviceRGB);
			}
		}
		if (CN_CS_Separation.equals(family)) {
			// In [/Separation name alternate tint] and [/DeviceN names alternate tint] the
			// alternate is parameter 2 in both.
			return META.createFromCos(cosGetParameter(2));
		}
		if (CN_CS_DeviceN.equals(family)) {
			return META.createFromCos(cosGetParameter(2));
		}
		return null;
	}

	/**
	 * The number of color components.
	 *
	 * @return the count
	 */
	public int getNumberOfComponents() {
		COSName family = getFamily();
		// Indexed (an index) and Separation (a tint) have one component each.
		if (CN_CS_DeviceGray.equals(family) || CN_CS_CalGray.equals(family)
				|| CN_CS_DefaultGray.equals(family) || CN_CS_Indexed.equals(family)
				|| CN_CS_Separation.equals(family)) {
			return 1;
		}
		if (CN_CS_DeviceCMYK.equals(family) || CN_CS_DefaultCMYK.equals(family)) {
			return 4;
		}
		if (CN_CS_ICCBased.equals(family)) {
			COSStream stream = cosGetParameter(1).asStream();
			if (stream != null) {
				COSObject n = stream.getDict().get(DK_N);
				if (n.asNumber() != null) {
					return n.asNumber().intValue();
				}
			}
			// A missing profile or a missing or non-numeric /N is taken as 3.
			return 3;
		}
		if (CN_CS_DeviceN.equals(family)) {
			COSArray names = cosGetParameter(1).asArray();
			// There is one component per colorant name: [/Cyan /Magenta] gives 2. Without an array
			// the count is 1.
			return names == null ? 1 : names.size();
		}
		if (CN_CS_Pattern.equals(family)) {
			// Pattern has no color components of its own here.
			return 0;
		}
		// The fallback 3 covers DeviceRGB, CalRGB, Lab, DefaultRGB, unknown names and a null
		// family.
		return 3;
	}
}
