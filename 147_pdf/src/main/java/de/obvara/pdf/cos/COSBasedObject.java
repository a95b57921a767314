package de.obvara.pdf.cos;

/**
 * The base of objects that give a typed view over a COS object (catalog,
 * trailer, info dictionary and the document level objects).
 */
public abstract class COSBasedObject {

	protected COSBasedObject() {
	}

	/**
	 * The COS object this is a view of.
	 */
	public abstract COSObject cosGetObject();

	/**
	 * The dictionary (of a stream: its dictionary), or null.
	 */
	public COSDictionary cosGetDict() {
		COSObject object = cosGetObject();
		// A stream's entries live in its own dictionary, so for a stream that dictionary is
		// answered.
		if (object instanceof COSStream) {
			return ((COSStream) object).getDict();
		}
		return object == null ? null : object.asDictionary();
	}

	/**
	 * The array, or null.
	 */
	public COSArray cosGetArray() {
		COSObject object = cosGetObject();
		return object == null ? null : object.asArray();
	}

	/**
	 * The stream, or null.
	 */
	public COSStream cosGetStream() {
		COSObject object = cosGetObject();
		return object == null ? null : object.asStream();
	}

	/**
	 * The document of the COS object, or null.
	 */
	public COSDocument cosGetDoc() {
		COSObject object = cosGetObject();
		return object == null ? null : object.getDoc();
	}

	/**
	 * The value of key ({@link COSNull#NULL} when missing).
	 */
	public COSObject cosGetField(COSName key) {
		COSDictionary dict = cosGetDict();
		// A missing dictionary and a missing key both give COSNull.NULL, so callers test isNull()
		// instead of checking for null.
		return dict == null ? COSNull.NULL : dict.get(key);
	}

	/**
	 * Set the value of key; null removes it.
	 *
	 * @return the value set
	 */
	public COSObject cosSetField(COSName key, COSObject value) {
		if (value == null) {
			cosRemoveField(key);
			return null;
		}
		// Requires a view over a dictionary or a stream, because cosGetDict() is used here without
		// a check.
		cosGetDict().put(key, value);
		return value;
	}

	/**
	 * Remove key.
	 *
	 * @return the removed value or null
	 */
	public COSObject cosRemoveField(COSName key) {
		COSDictionary dict = cosGetDict();
		return dict == null ? null : dict.remove(key);
	}
}
