package de.obvara.pdf.cos;

/**
 * The document catalog (/Root) at COS level.
 */
public class COSCatalog extends COSBasedObject {

	/**
	 * The CN_ value is put under DK_Type, and the DK_ names that follow are keys of the catalog
	 * dictionary.
	 */
	public static final COSName CN_Type_Catalog = COSName.constant("Catalog"); //$NON-NLS-1$

	public static final COSName DK_AcroForm = COSName.constant("AcroForm"); //$NON-NLS-1$

	public static final COSName DK_AF = COSName.constant("AF"); //$NON-NLS-1$

	public static final COSName DK_Dests = COSName.constant("Dests"); //$NON-NLS-1$

	public static final COSName DK_DSS = COSName.constant("DSS"); //$NON-NLS-1$

	public static final COSName DK_EmbeddedFiles = COSName
			.constant("EmbeddedFiles"); //$NON-NLS-1$

	public static final COSName DK_Extensions = COSName.constant("Extensions"); //$NON-NLS-1$

	public static final COSName DK_Lang = COSName.constant("Lang"); //$NON-NLS-1$

	public static final COSName DK_MarkInfo = COSName.constant("MarkInfo"); //$NON-NLS-1$

	public static final COSName DK_Metadata = COSName.constant("Metadata"); //$NON-NLS-1$

	public static final COSName DK_Names = COSName.constant("Names"); //$NON-NLS-1$

	public static final COSName DK_OCProperties = COSName
			.constant("OCProperties"); //$NON-NLS-1$

	public static final COSName DK_OpenAction = COSName.constant("OpenAction"); //$NON-NLS-1$

	public static final COSName DK_Outlines = COSName.constant("Outlines"); //$NON-NLS-1$

	public static final COSName DK_OutputIntents = COSName
			.constant("OutputIntents"); //$NON-NLS-1$

	public static final COSName DK_PageLabels = COSName.constant("PageLabels"); //$NON-NLS-1$

	public static final COSName DK_PageLayout = COSName.constant("PageLayout"); //$NON-NLS-1$

	public static final COSName DK_PageMode = COSName.constant("PageMode"); //$NON-NLS-1$

	public static final COSName DK_Pages = COSName.constant("Pages"); //$NON-NLS-1$

	public static final COSName DK_Perms = COSName.constant("Perms"); //$NON-NLS-1$

	public static final COSName DK_StructTreeRoot = COSName
			.constant("StructTreeRoot"); //$NON-NLS-1$

	public static final COSName DK_Type = COSName.constant("Type"); //$NON-NLS-1$

	public static final COSName DK_URI = COSName.constant("URI"); //$NON-NLS-1$

	public static final COSName DK_Version = COSName.constant("Version"); //$NON-NLS-1$

	public static final COSName DK_ViewerPreferences = COSName
			.constant("ViewerPreferences"); //$NON-NLS-1$

	public static final COSName DK_AA = COSName.constant("AA"); //$NON-NLS-1$

	/**
	 * A catalog view over dict (null when dict is null).
	 */
	public static COSCatalog createFromCos(COSDictionary dict) {
		// A null dictionary gives a null catalog, so callers need only one null check.
		return dict == null ? null : new COSCatalog(dict);
	}

	/**
	 * A new catalog dictionary.
	 */
	public static COSCatalog createNew() {
		COSDictionary dict = COSDictionary.create();
		// Only /Type is set here, and no /Pages entry is created by this method.
		dict.put(DK_Type, CN_Type_Catalog);
		return new COSCatalog(dict);
	}

	private final COSDictionary dict;

	/**
	 * The dictionary must not be null, because the getters call dict.get without a check;
	 * createFromCos ensures this.
	 */
	protected COSCatalog(COSDictionary dict) {
		this.dict = dict;
	}

	@Override
	public COSObject cosGetObject() {
		return dict;
	}

	/**
	 * The /Names dictionary or null.
	 */
	public COSDictionary cosGetNames() {
		// This relies on dict.get answering COSNull.NULL for a missing key, so the call chain
		// needs no null check.
		return dict.get(DK_Names).asDictionary();
	}

	public void cosSetNames(COSDictionary names) {
		cosSetField(DK_Names, names);
	}

	/**
	 * The /Pages dictionary or null.
	 */
	public COSDictionary cosGetPages() {
		return dict.get(DK_Pages).asDictionary();
	}

	/**
	 * The /Dests dictionary (PDF 1.1 named destinations) or null.
	 */
	public COSDictionary cosGetDests() {
		return dict.get(DK_Dests).asDictionary();
	}

	/**
	 * The /StructTreeRoot dictionary or null.
	 */
	public COSDictionary cosGetStructTreeRoot() {
		return dict.get(DK_StructTreeRoot).asDictionary();
	}

	/**
	 * The /PageMode name or null.
	 */
	public String getPageMode() {
		COSName mode = dict.get(DK_PageMode).asName();
		return mode == null ? null : mode.stringValue();
	}

	/**
	 * Set /PageMode (e.g. "UseOutlines"); null removes it.
	 */
	public void setPageMode(String mode) {
		// The mode is stored as a name object, not a string; a null value goes through
		// cosSetField, which removes the key.
		cosSetField(DK_PageMode, mode == null ? null : COSName.create(mode));
	}

	/**
	 * Set /Version (e.g. "1.7"); it overrides the file header version.
	 */
	public void setVersion(String version) {
		// The version is stored as a name, as in /1.7, and null removes the entry.
		cosSetField(DK_Version, version == null ? null : COSName
				.create(version));
	}

	/**
	 * The /Version name or null.
	 */
	public String getVersion() {
		COSName version = dict.get(DK_Version).asName();
		return version == null ? null : version.stringValue();
	}
}
