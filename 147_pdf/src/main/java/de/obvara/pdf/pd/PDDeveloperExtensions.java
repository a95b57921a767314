package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A developer extensions dictionary (/Type /DeveloperExtensions): base
 * version and extension level.
 */
public class PDDeveloperExtensions extends PDObject {

	/** Creates developer extensions dictionaries. */
	public static final MetaClass<PDDeveloperExtensions> META = new MetaClass<PDDeveloperExtensions>(
			PDDeveloperExtensions.class) {
		@Override
		protected Class<? extends PDDeveloperExtensions> doResolveClass(COSObject object) {
			// Any dictionary resolves, whatever its /Type; other COS types give null.
			return object.asDictionary() == null ? null : PDDeveloperExtensions.class;
		}
	};

	public static final COSName CN_Type_DeveloperExtensions = COSName.constant("DeveloperExtensions"); //$NON-NLS-1$

	public static final COSName DK_BaseVersion = COSName.constant("BaseVersion"); //$NON-NLS-1$

	public static final COSName DK_ExtensionLevel = COSName.constant("ExtensionLevel"); //$NON-NLS-1$

	protected PDDeveloperExtensions(COSObject object) {
		super(object);
	}

	@Override
	protected boolean cosIsIndirect() {
		return false;
	}

	@Override
	protected COSName cosGetExpectedType() {
		return CN_Type_DeveloperExtensions;
	}

	/**
	 * The base version (e.g. "1.7"), or null.
	 *
	 * @return the version
	 */
	public String getBaseVersion() {
		// The version is read only as a name, so "1.7" is stored as the name /1.7, not as a number
		// or string.
		COSName version = cosGetField(DK_BaseVersion).asName();
		return version == null ? null : version.stringValue();
	}

	public void setBaseVersion(String version) {
		cosSetField(DK_BaseVersion, version == null ? null : COSName.create(version));
	}

	public int getExtensionLevel() {
		return getFieldInt(DK_ExtensionLevel, 0);
	}

	public void setExtensionLevel(int level) {
		// The level is always written, even 0, while a missing entry reads as 0.
		cosSetField(DK_ExtensionLevel, COSInteger.create(level));
	}
}
