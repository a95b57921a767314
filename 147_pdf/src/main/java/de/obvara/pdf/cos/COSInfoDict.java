package de.obvara.pdf.cos;

/**
 * The document information dictionary (/Info) at COS level.
 */
public class COSInfoDict extends COSBasedObject {

	public static final COSName DK_Author = COSName.constant("Author"); //$NON-NLS-1$

	public static final COSName DK_CreationDate = COSName
			.constant("CreationDate"); //$NON-NLS-1$

	public static final COSName DK_Creator = COSName.constant("Creator"); //$NON-NLS-1$

	public static final COSName DK_Keywords = COSName.constant("Keywords"); //$NON-NLS-1$

	public static final COSName DK_ModDate = COSName.constant("ModDate"); //$NON-NLS-1$

	public static final COSName DK_Producer = COSName.constant("Producer"); //$NON-NLS-1$

	public static final COSName DK_Subject = COSName.constant("Subject"); //$NON-NLS-1$

	public static final COSName DK_Title = COSName.constant("Title"); //$NON-NLS-1$

	public static final COSName DK_Trapped = COSName.constant("Trapped"); //$NON-NLS-1$

	public static COSInfoDict createFromCos(COSDictionary dict) {
		// A null dictionary gives null, not an empty wrapper, so callers check the result.
		return dict == null ? null : new COSInfoDict(dict);
	}

	public static COSInfoDict create() {
		return new COSInfoDict(COSDictionary.create());
	}

	/**
	 * Same as create(): both wrap a new empty dictionary.
	 */
	public static COSInfoDict createNew() {
		return new COSInfoDict(COSDictionary.create());
	}

	private final COSDictionary dict;

	protected COSInfoDict(COSDictionary dict) {
		this.dict = dict;
	}

	@Override
	public COSObject cosGetObject() {
		return dict;
	}

	/**
	 * The text of key, defaultValue when missing.
	 */
	public String getFieldString(COSName key, String defaultValue) {
		String value = getString(key);
		// Missing (null) entries and entries with no text value both give defaultValue.
		return value == null ? defaultValue : value;
	}

	/**
	 * Set the text of key; null removes it.
	 */
	public void setFieldString(COSName key, String value) {
		setString(key, value);
	}

	protected String getString(COSName key) {
		COSObject value = dict.get(key);
		// Names and numbers also yield text here, since stringValue covers them: an entry /Title 5
		// reads as "5". Other objects give null.
		return value.isNull() ? null : value.stringValue();
	}

	protected void setString(COSName key, String value) {
		// Each set stores a new COSString; null is passed on as null.
		cosSetField(key, value == null ? null : COSString.create(value));
	}

	public String getAuthor() {
		return getString(DK_Author);
	}

	/**
	 * The date is returned as stored, not parsed.
	 */
	public String getCreationDateString() {
		return getString(DK_CreationDate);
	}

	public String getCreator() {
		return getString(DK_Creator);
	}

	public String getKeywords() {
		return getString(DK_Keywords);
	}

	public String getModDateString() {
		return getString(DK_ModDate);
	}

	public String getProducer() {
		return getString(DK_Producer);
	}

	public String getSubject() {
		return getString(DK_Subject);
	}

	public String getTitle() {
		return getString(DK_Title);
	}

	public void setAuthor(String value) {
		setString(DK_Author, value);
	}

	public void setCreationDateString(String value) {
		setString(DK_CreationDate, value);
	}

	public void setCreator(String value) {
		setString(DK_Creator, value);
	}

	public void setKeywords(String value) {
		setString(DK_Keywords, value);
	}

	public void setModDateString(String value) {
		setString(DK_ModDate, value);
	}

	public void setProducer(String value) {
		setString(DK_Producer, value);
	}

	public void setSubject(String value) {
		setString(DK_Subject, value);
	}

	public void setTitle(String value) {
		setString(DK_Title, value);
	}
}
