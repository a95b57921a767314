package de.obvara.pdf.app.annotation.markup;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDEmbeddedFile;
import de.obvara.pdf.pd.PDEmbeddedFileParams;
import de.obvara.pdf.pd.PDFileAttachmentAnnotation;
import de.obvara.pdf.pd.PDFileSpecification;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.reflect.ObjectCreationException;

import java.awt.Shape;
import java.io.IOException;
import java.util.Date;
import java.util.Map;

/**
 * The factory for file attachment annotations. The attributes give the file: "locator" (the
 * content), "fileName", "description", "label" (the annotation title), "mediaType",
 * "creationDate" and "modDate"; with "pdfa3" the file is also associated with the document (/AF)
 * with the relationship "afRelationship" (default "Unspecified").
 */
public class MarkupFileAttachmentFactory extends MarkupFactory {

	public static final String ATTR_AFRELATIONSHIP = "afRelationship"; //$NON-NLS-1$

	public static final String ATTR_CREATIONDATE = "creationDate"; //$NON-NLS-1$

	public static final String ATTR_DESCRIPTION = "description"; //$NON-NLS-1$

	public static final String ATTR_FILENAME = "fileName"; //$NON-NLS-1$

	public static final String ATTR_LABEL = "label"; //$NON-NLS-1$

	public static final String ATTR_LOCATOR = "locator"; //$NON-NLS-1$

	public static final String ATTR_MEDIATYPE = "mediaType"; //$NON-NLS-1$

	public static final String ATTR_MODDATE = "modDate"; //$NON-NLS-1$

	public static final String ATTR_PDFA3 = "pdfa3"; //$NON-NLS-1$

	private static final COSName DK_AF = COSName.constant("AF"); //$NON-NLS-1$

	private static final COSName DK_FS = COSName.constant("FS"); //$NON-NLS-1$

	private static final COSName DK_Name = COSName.constant("Name"); //$NON-NLS-1$

	private static final COSName CN_PushPin = COSName.constant("PushPin"); //$NON-NLS-1$

	public MarkupFileAttachmentFactory() {
		super();
	}

	protected PDFileSpecification createFileSpecification(Map attributes) throws ObjectCreationException {
		// The locator is required; a missing value or a value of any other type fails the
		// creation.
		Object locator = attributes.get(ATTR_LOCATOR);
		if (!(locator instanceof ILocator)) {
			throw new ObjectCreationException("file attachment needs a locator"); //$NON-NLS-1$
		}
		byte[] bytes;
		try {
			// The whole file is read into memory, and a read failure becomes an
			// ObjectCreationException.
			bytes = LocatorTools.getBytes((ILocator) locator);
		} catch (IOException e) {
			throw new ObjectCreationException(e);
		}
		PDEmbeddedFile embeddedFile = PDEmbeddedFile.META.createNew();
		embeddedFile.setBytes(bytes);
		Object mediaType = attributes.get(ATTR_MEDIATYPE);
		if (mediaType != null) {
			embeddedFile.setSubtype(String.valueOf(mediaType));
		}
		PDEmbeddedFileParams params = PDEmbeddedFileParams.META.createNew();
		// The size is the count of bytes read, e.g. 2048 for a 2 KiB file.
		params.setSize(bytes.length);
		// Dates are taken only as java.util.Date; values of other types are skipped.
		Object created = attributes.get(ATTR_CREATIONDATE);
		if (created instanceof Date) {
			params.setCreationDate((Date) created);
		}
		Object modified = attributes.get(ATTR_MODDATE);
		if (modified instanceof Date) {
			params.setModDate((Date) modified);
		}
		embeddedFile.setParams(params);

		PDFileSpecification fileSpecification = PDFileSpecification.META.createNew();
		Object fileName = attributes.get(ATTR_FILENAME);
		// Without fileName, the locator's own name is used.
		String name = fileName == null ? ((ILocator) locator).getName() : String.valueOf(fileName);
		// The same name goes into /F and /UF, and the same stream is embedded under both keys, so
		// a reader using either entry finds the file.
		fileSpecification.setFileSpecificationString(PDFileSpecification.DK_F, name);
		fileSpecification.setFileSpecificationString(PDFileSpecification.DK_UF, name);
		fileSpecification.setEmbeddedFile(PDFileSpecification.DK_F, embeddedFile);
		fileSpecification.setEmbeddedFile(PDFileSpecification.DK_UF, embeddedFile);
		Object description = attributes.get(ATTR_DESCRIPTION);
		if (description != null) {
			fileSpecification.setDescription(String.valueOf(description));
		}
		return fileSpecification;
	}

	@Override
	protected void createAnnotationState(PDPage page, PDAnnotation annotation, CDSRectangle rect, Map attributes)
			throws ObjectCreationException {
		// the label is the title of the annotation
		Object label = attributes.get(ATTR_LABEL);
		// The map is copied so the caller's map stays unchanged; an explicit title wins over the
		// label.
		if (label != null && attributes.get(ATTR_TITLE) == null) {
			attributes = new java.util.HashMap(attributes);
			attributes.put(ATTR_TITLE, label);
		}
		super.createAnnotationState(page, annotation, rect, attributes);
		// Built after the base state and from the map that may have been copied, so it sees the
		// same attributes.
		PDFileSpecification fileSpecification = createFileSpecification(attributes);
		annotation.cosSetField(DK_FS, fileSpecification.cosGetObject());
		annotation.cosSetField(DK_Name, CN_PushPin.copyShallow());
		// Only Boolean.TRUE turns association on; a string "true" does not.
		if (Boolean.TRUE.equals(attributes.get(ATTR_PDFA3))) {
			Object relationship = attributes.get(ATTR_AFRELATIONSHIP);
			// A given relationship is used as a name as it stands; without one it is Unspecified.
			fileSpecification.setAFRelationship(relationship == null ? PDFileSpecification.CN_Unspecified
					: COSName.create(String.valueOf(relationship)));
			associate(page.getDoc(), fileSpecification);
		}
	}

	/**
	 * Add <code>fileSpecification</code> to the associated files (/AF) of the document.
	 */
	protected void associate(PDDocument doc, PDFileSpecification fileSpecification) {
		// An annotation whose page has no document gets no /AF entry.
		if (doc == null) {
			return;
		}
		COSDictionary catalog = doc.getCatalog().cosGetDict();
		COSObject af = catalog.get(DK_AF);
		// An /AF entry that is not an array is replaced by a new array.
		COSArray array = af == null ? null : af.asArray();
		if (array == null) {
			array = COSArray.create();
			catalog.put(DK_AF, array);
		}
		// This appends without a check, so associating the same specification twice lists it
		// twice.
		array.add(fileSpecification.cosGetObject());
	}

	@Override
	protected void createAnnotationStateFromShape(PDAnnotation annotation, Shape shape) {
		// the icon keeps the rectangle
	}

	@Override
	public COSName getAnnotationType() {
		return PDFileAttachmentAnnotation.CN_Subtype_FileAttachment;
	}
}
