package de.obvara.pdf.pd;

import java.util.Date;

import de.obvara.pdf.cds.CDSDate;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * The parameters of an embedded file: size, creation and modification date,
 * check sum.
 */
public class PDEmbeddedFileParams extends PDObject {

	/** Creates embedded file parameter dictionaries. */
	public static final MetaClass<PDEmbeddedFileParams> META = new MetaClass<PDEmbeddedFileParams>(
			PDEmbeddedFileParams.class) {
		@Override
		protected Class<? extends PDEmbeddedFileParams> doResolveClass(COSObject object) {
			// Only dictionaries resolve.
			return object.asDictionary() == null ? null : PDEmbeddedFileParams.class;
		}
	};

	public static final COSName DK_Size = COSName.constant("Size"); //$NON-NLS-1$

	public static final COSName DK_CreationDate = COSName.constant("CreationDate"); //$NON-NLS-1$

	public static final COSName DK_ModDate = COSName.constant("ModDate"); //$NON-NLS-1$

	public static final COSName DK_CheckSum = COSName.constant("CheckSum"); //$NON-NLS-1$

	protected PDEmbeddedFileParams(COSObject object) {
		super(object);
	}

	@Override
	protected boolean cosIsIndirect() {
		// Parameters are kept directly in the embedded file's dictionary, not as an object of
		// their own.
		return false;
	}

	public int getSize() {
		// -1 when /Size is missing, so a missing size can be told apart from an empty file of size
		// 0.
		return getFieldInt(DK_Size, -1);
	}

	public void setSize(int size) {
		cosSetField(DK_Size, COSInteger.create(size));
	}

	public CDSDate getCreationDate() {
		return CDSDate.createFromString(getFieldString(DK_CreationDate, null));
	}

	public void setCreationDate(Date date) {
		// The date is stored in the PDF date string format; a null date is passed on as null.
		setFieldString(DK_CreationDate, date == null ? null : CDSDate.toFormat(date));
	}

	public CDSDate getModDate() {
		return CDSDate.createFromString(getFieldString(DK_ModDate, null));
	}

	public void setModDate(Date date) {
		setFieldString(DK_ModDate, date == null ? null : CDSDate.toFormat(date));
	}
}
