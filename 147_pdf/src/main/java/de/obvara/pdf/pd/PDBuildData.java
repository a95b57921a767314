package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSBoolean;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A build data dictionary of the signature build properties (Filter, PubSec
 * or App entry): name, revision and environment of the software used.
 */
public class PDBuildData extends PDObject {

	/** Creates build data dictionaries. */
	public static final MetaClass<PDBuildData> META = new MetaClass<PDBuildData>(PDBuildData.class) {
		@Override
		protected Class<? extends PDBuildData> doResolveClass(COSObject object) {
			// Any dictionary resolves, whatever its entries. Other COS types give null, so the
			// getters of PDBuildProperties return null for them.
			return object.asDictionary() == null ? null : PDBuildData.class;
		}
	};

	public static final COSName DK_Name = COSName.constant("Name"); //$NON-NLS-1$

	public static final COSName DK_Date = COSName.constant("Date"); //$NON-NLS-1$

	public static final COSName DK_R = COSName.constant("R"); //$NON-NLS-1$

	public static final COSName DK_PreRelease = COSName.constant("PreRelease"); //$NON-NLS-1$

	public static final COSName DK_OS = COSName.constant("OS"); //$NON-NLS-1$

	public static final COSName DK_NonEFontNoWarn = COSName.constant("NonEFontNoWarn"); //$NON-NLS-1$

	public static final COSName DK_TrustedMode = COSName.constant("TrustedMode"); //$NON-NLS-1$

	public static final COSName DK_V = COSName.constant("V"); //$NON-NLS-1$

	protected PDBuildData(COSObject object) {
		super(object);
	}

	@Override
	protected boolean cosIsIndirect() {
		return false;
	}

	public String getName() {
		// /Name is read only as a name; a string there reads as null. setName writes a name.
		COSName name = cosGetField(DK_Name).asName();
		return name == null ? null : name.stringValue();
	}

	public void setName(String name) {
		cosSetField(DK_Name, name == null ? null : COSName.create(name));
	}

	public int getR() {
		return getFieldInt(DK_R, 0);
	}

	public void setR(int revision) {
		// /R is always written, even 0, while getR reads a missing entry as 0.
		cosSetField(DK_R, COSInteger.create(revision));
	}

	public int getV() {
		return getFieldInt(DK_V, 0);
	}

	public void setV(int version) {
		cosSetField(DK_V, COSInteger.create(version));
	}

	/**
	 * The operating system (first entry of /OS).
	 *
	 * @return the os or null
	 */
	public String getOS() {
		// Only the first /OS entry is read. setOS replaces the whole array with a single name.
		COSArray os = cosGetField(DK_OS).asArray();
		if (os == null || os.size() == 0) {
			return null;
		}
		return os.get(0).stringValue();
	}

	public void setOS(String os) {
		if (os == null) {
			cosRemoveField(DK_OS);
		} else {
			COSArray array = COSArray.create();
			array.add(COSName.create(os));
			cosSetField(DK_OS, array);
		}
	}

	public boolean isNonEFontNoWarn() {
		return getFieldBoolean(DK_NonEFontNoWarn, false);
	}

	public void setNonEFontNoWarn(boolean value) {
		// false is written explicitly rather than removing the entry.
		cosSetField(DK_NonEFontNoWarn, COSBoolean.create(value));
	}

	public void setDate(String date) {
		setFieldString(DK_Date, date);
	}
}
