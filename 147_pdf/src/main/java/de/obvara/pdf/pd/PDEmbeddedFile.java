package de.obvara.pdf.pd;

import java.io.IOException;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * An embedded file stream (/Type /EmbeddedFile): the file content, its mime
 * type as /Subtype and the file parameters.
 */
public class PDEmbeddedFile extends PDObject {

	/** Creates embedded file streams. */
	public static final MetaClass<PDEmbeddedFile> META = new MetaClass<PDEmbeddedFile>(PDEmbeddedFile.class) {
		@Override
		protected Class<? extends PDEmbeddedFile> doResolveClass(COSObject object) {
			// Only streams resolve. Any other object, dictionaries included, resolves to no class.
			return object.asStream() == null ? null : PDEmbeddedFile.class;
		}

		@Override
		protected COSObject doCreateCosObject() {
			// New embedded files are created as streams, since the content lives in the stream
			// data.
			return PDXObjectSupport.newStream();
		}
	};

	public static final COSName CN_Type_EmbeddedFile = COSName.constant("EmbeddedFile"); //$NON-NLS-1$

	public static final COSName DK_Params = COSName.constant("Params"); //$NON-NLS-1$

	protected PDEmbeddedFile(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedType() {
		return CN_Type_EmbeddedFile;
	}

	/**
	 * The file content.
	 *
	 * @return the bytes
	 * @throws IOException if decoding fails
	 */
	public byte[] getBytes() throws IOException {
		// Returns the content with the stream filters removed, not the stored bytes.
		return cosGetStream().getDecodedBytes();
	}

	/**
	 * Sets the file content.
	 *
	 * @param bytes the content
	 */
	public void setBytes(byte[] bytes) {
		cosGetStream().setDecodedBytes(bytes);
	}

	/**
	 * The mime type, or null.
	 *
	 * @return the mime type
	 */
	public String getSubtype() {
		COSName subtype = cosGetSubtype();
		// The mime type is stored as a name; an absent /Subtype gives null.
		return subtype == null ? null : subtype.stringValue();
	}

	public void setSubtype(String mimeType) {
		// Stored as a name. A mime type such as text/plain contains "/", which PDF name syntax
		// writes as #2F.
		cosSetField(DK_Subtype, mimeType == null ? null : COSName.create(mimeType));
	}

	public PDEmbeddedFileParams getParams() {
		return PDEmbeddedFileParams.META.createFromCos(cosGetField(DK_Params));
	}

	public void setParams(PDEmbeddedFileParams params) {
		cosSetField(DK_Params, params == null ? null : params.cosGetObject());
	}
}
