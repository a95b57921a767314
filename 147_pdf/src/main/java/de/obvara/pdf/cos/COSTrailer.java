package de.obvara.pdf.cos;

/**
 * The trailer dictionary of a document at COS level.
 */
public class COSTrailer extends COSBasedObject {

	public static final COSName DK_Encrypt = COSName.constant("Encrypt"); //$NON-NLS-1$

	public static final COSName DK_ID = COSName.constant("ID"); //$NON-NLS-1$

	public static final COSName DK_Info = COSName.constant("Info"); //$NON-NLS-1$

	public static final COSName DK_Prev = COSName.constant("Prev"); //$NON-NLS-1$

	public static final COSName DK_Root = COSName.constant("Root"); //$NON-NLS-1$

	public static final COSName DK_Size = COSName.constant("Size"); //$NON-NLS-1$

	public static final COSName DK_XRefStm = COSName.constant("XRefStm"); //$NON-NLS-1$

	public static COSTrailer createFromCos(COSDictionary dict) {
		// A null dict gives a null trailer.
		return dict == null ? null : new COSTrailer(dict);
	}

	private final COSDictionary dict;

	protected COSTrailer(COSDictionary dict) {
		this.dict = dict;
	}

	@Override
	public COSObject cosGetObject() {
		return dict;
	}

	/**
	 * The catalog (/Root).
	 */
	public COSCatalog getCatalog() {
		return COSCatalog.createFromCos(dict.get(DK_Root).asDictionary());
	}

	/**
	 * The /Encrypt dictionary or null.
	 */
	public COSDictionary cosGetEncryption() {
		return dict.get(DK_Encrypt).asDictionary();
	}

	/**
	 * The /ID array or null.
	 */
	public COSArray cosGetID() {
		return dict.get(DK_ID).asArray();
	}

	/**
	 * The info dictionary (/Info), or null.
	 */
	public COSInfoDict getInfoDict() {
		return COSInfoDict.createFromCos(dict.get(DK_Info).asDictionary());
	}

	/**
	 * Set the info dictionary (it becomes indirect).
	 */
	public void setInfoDict(COSInfoDict info) {
		// null removes /Info.
		if (info == null) {
			cosRemoveField(DK_Info);
			return;
		}
		COSObject object = info.cosGetObject();
		// Made indirect before storing, so the trailer holds a reference rather than the
		// dictionary inline.
		object.beIndirect();
		cosSetField(DK_Info, object);
	}

	/**
	 * Set the catalog (it becomes indirect).
	 */
	public void setCatalog(COSCatalog catalog) {
		// catalog must not be null. There is no removal path as in setInfoDict.
		COSObject object = catalog.cosGetObject();
		object.beIndirect();
		cosSetField(DK_Root, object);
	}

	/**
	 * The /Size entry (highest object number + 1).
	 */
	public int getSize() {
		COSNumber size = dict.get(DK_Size).asNumber();
		// A missing or non-numeric /Size gives 0.
		return size == null ? 0 : size.intValue();
	}
}
