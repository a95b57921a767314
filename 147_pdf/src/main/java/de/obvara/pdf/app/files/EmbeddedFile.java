package de.obvara.pdf.app.files;

import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.pd.PDFileSpecification;

/**
 * An entry of the document's embedded files name tree: its name and file specification.
 */
public class EmbeddedFile {

	private final COSString name;

	private final COSObject cosFileSpecification;

	public EmbeddedFile(COSString name, COSObject cosFileSpecification) {
		super();
		this.name = name;
		this.cosFileSpecification = cosFileSpecification;
	}

	public COSObject cosGetFileSpecification() {
		return cosFileSpecification;
	}

	/**
	 * The file specification, or null when the entry has none.
	 */
	public PDFileSpecification getFileSpecification() {
		// A COS null counts the same as a missing specification.
		if (cosFileSpecification == null || cosFileSpecification.isNull()) {
			return null;
		}
		return PDFileSpecification.META.createFromCos(cosFileSpecification);
	}

	/**
	 * A label for display: the file name of the specification, else the entry name.
	 */
	public String getLabel() {
		PDFileSpecification spec = getFileSpecification();
		if (spec != null) {
			String fileName = spec.getFileName();
			// An empty file name falls back to the entry name; the result is null when there is no
			// entry name either.
			if (fileName != null && fileName.length() > 0) {
				return fileName;
			}
		}
		return name == null ? null : name.stringValue();
	}

	/**
	 * The key in the name tree.
	 */
	public COSString getName() {
		return name;
	}

	@Override
	public String toString() {
		// Returns null when neither a file name nor an entry name exists.
		return getLabel();
	}
}
