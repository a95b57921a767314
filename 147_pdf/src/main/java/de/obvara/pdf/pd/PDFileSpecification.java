package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A file specification dictionary (/Type /Filespec): file names, description,
 * embedded files and the associated file relationship.
 */
public class PDFileSpecification extends PDObject {

	/** Creates file specifications. */
	public static final MetaClass<PDFileSpecification> META = new MetaClass<PDFileSpecification>(
			PDFileSpecification.class) {
		@Override
		protected Class<? extends PDFileSpecification> doResolveClass(COSObject object) {
			// Only dictionaries resolve.
			return object.asDictionary() == null ? null : PDFileSpecification.class;
		}
	};

	public static final COSName CN_Type_Filespec = COSName.constant("Filespec"); //$NON-NLS-1$

	public static final COSName DK_F = COSName.constant("F"); //$NON-NLS-1$

	public static final COSName DK_UF = COSName.constant("UF"); //$NON-NLS-1$

	public static final COSName DK_EF = COSName.constant("EF"); //$NON-NLS-1$

	public static final COSName DK_Desc = COSName.constant("Desc"); //$NON-NLS-1$

	public static final COSName DK_AFRelationship = COSName.constant("AFRelationship"); //$NON-NLS-1$

	public static final COSName CN_Source = COSName.constant("Source"); //$NON-NLS-1$

	public static final COSName CN_Data = COSName.constant("Data"); //$NON-NLS-1$

	public static final COSName CN_Alternative = COSName.constant("Alternative"); //$NON-NLS-1$

	public static final COSName CN_Supplement = COSName.constant("Supplement"); //$NON-NLS-1$

	public static final COSName CN_Unspecified = COSName.constant("Unspecified"); //$NON-NLS-1$

	protected PDFileSpecification(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedType() {
		return CN_Type_Filespec;
	}

	/**
	 * The file name stored under key (F, UF, ...).
	 *
	 * @param key the key
	 * @return the name or null
	 */
	public String getFileSpecificationString(COSName key) {
		return getFieldString(key, null);
	}

	public void setFileSpecificationString(COSName key, String name) {
		setFieldString(key, name);
	}

	/**
	 * The best file name (UF, then F).
	 *
	 * @return the name
	 */
	public String getFileName() {
		String name = getFileSpecificationString(DK_UF);
		// /UF, the Unicode file name, is preferred. /F is the fallback, and null comes back when
		// both are missing.
		return name == null ? getFileSpecificationString(DK_F) : name;
	}

	public String getDescription() {
		return getFieldString(DK_Desc, null);
	}

	public void setDescription(String description) {
		setFieldString(DK_Desc, description);
	}

	/**
	 * The embedded file under key of /EF, or null.
	 *
	 * @param key F or UF
	 * @return the embedded file
	 */
	public PDEmbeddedFile getEmbeddedFile(COSName key) {
		COSDictionary ef = cosGetField(DK_EF).asDictionary();
		// Without /EF the result is null, whatever the key.
		return ef == null ? null : PDEmbeddedFile.META.createFromCos(ef.get(key));
	}

	/**
	 * The embedded file (UF, then F), or null.
	 *
	 * @return the embedded file
	 */
	public PDEmbeddedFile getEmbeddedFile() {
		PDEmbeddedFile file = getEmbeddedFile(DK_UF);
		// Same preference as getFileName: the stream under /UF first, then /F.
		return file == null ? getEmbeddedFile(DK_F) : file;
	}

	public void setEmbeddedFile(COSName key, PDEmbeddedFile file) {
		COSDictionary ef = cosGetField(DK_EF).asDictionary();
		if (ef == null) {
			// With no /EF and nothing to remove, this returns without adding an empty /EF.
			if (file == null) {
				return;
			}
			// The new /EF is attached to this dictionary before the file is put into it.
			ef = COSDictionary.create();
			cosSetField(DK_EF, ef);
		}
		if (file == null) {
			// Removing leaves /EF in place, even when it becomes empty.
			ef.remove(key);
		} else {
			ef.put(key, file.cosGetObject());
		}
	}

	public COSName getAFRelationship() {
		return cosGetField(DK_AFRelationship).asName();
	}

	public void setAFRelationship(COSName relationship) {
		cosSetField(DK_AFRelationship, relationship);
	}
}
