package de.obvara.pdf.pd;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import de.obvara.pdf.content.CSContent;
import de.obvara.pdf.content.IContentStreamProvider;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSStream;

/**
 * A page of a document (/Type /Page): boxes, rotation, resources, content
 * streams and annotations.
 */
public class PDPage extends PDPageNode implements IContentStreamProvider, IAdditionalActionSupport {

	/** Creates pages. */
	public static final MetaClass<PDPage> META = new MetaClass<PDPage>(PDPage.class) {
		@Override
		protected Class<? extends PDPage> doResolveClass(COSObject object) {
			// Any dictionary becomes a page here; PDPageNode.META is what tells pages and tree
			// nodes apart.
			return object.asDictionary() == null ? null : PDPage.class;
		}
	};

	public static final COSName CN_Type_Page = COSName.constant("Page"); //$NON-NLS-1$

	public static final COSName DK_Annots = COSName.constant("Annots"); //$NON-NLS-1$

	public static final COSName DK_Contents = COSName.constant("Contents"); //$NON-NLS-1$

	public static final COSName DK_Tabs = COSName.constant("Tabs"); //$NON-NLS-1$

	public static final COSName DK_TrimBox = COSName.constant("TrimBox"); //$NON-NLS-1$

	public static final COSName DK_BleedBox = COSName.constant("BleedBox"); //$NON-NLS-1$

	public static final COSName DK_ArtBox = COSName.constant("ArtBox"); //$NON-NLS-1$

	public static final COSName DK_UserUnit = COSName.constant("UserUnit"); //$NON-NLS-1$

	protected PDPage(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedType() {
		return CN_Type_Page;
	}

	@Override
	protected void initializeFromScratch() {
		super.initializeFromScratch();
		// Gives a new page its own resources, so getResources is not null even before the page
		// joins a tree.
		if (cosGetField(DK_Resources).isNull()) {
			setResources(PDResources.META.createNew());
		}
	}

	@Override
	public boolean isPage() {
		return true;
	}

	@Override
	public int getCount() {
		// A page counts as exactly one page in the sums made by getNodeIndex.
		return 1;
	}

	/**
	 * true while this page is part of a page tree in a document.
	 *
	 * @return whether the page is valid
	 */
	public boolean isValid() {
		// Needs both a parent and a document. A page just made, or one removed by dispose, is not
		// valid.
		return getParent() != null && cosGetDoc() != null;
	}

	/**
	 * The zero based index of this page in the document.
	 *
	 * @return the page index
	 */
	public int getPageIndex() {
		return getNodeIndex();
	}

	/**
	 * The page after this in the document, or null.
	 *
	 * @return the next page
	 */
	public PDPage getNextPage() {
		PDPageTree parent = getParent();
		return parent == null ? null : parent.getNextPage(this);
	}

	/**
	 * The page before this in the document, or null.
	 *
	 * @return the previous page
	 */
	public PDPage getPreviousPage() {
		PDPageTree parent = getParent();
		return parent == null ? null : parent.getPreviousPage(this);
	}

	/* ---------------- actions ---------------- */

	@Override
	public PDAdditionalActions getAdditionalActions() {
		return PDAdditionalActions.META.createFromCos(cosGetField(DK_AA));
	}

	public void setAdditionalActions(PDAdditionalActions actions) {
		cosSetField(DK_AA, actions == null ? null : actions.cosGetObject());
	}

	/* ---------------- annotations ---------------- */

	/**
	 * The annotations of this page (an empty list when there are none).
	 *
	 * @return the annotations
	 */
	public List<PDAnnotation> getAnnotations() {
		List<PDAnnotation> result = new ArrayList<PDAnnotation>();
		// A missing or non-array /Annots gives an empty list. Entries that don't resolve are
		// skipped, so list indices need not match /Annots positions.
		COSArray annots = cosGetField(DK_Annots).asArray();
		if (annots == null) {
			return result;
		}
		for (int i = 0; i < annots.size(); i++) {
			PDAnnotation annotation = PDAnnotation.META.createFromCos(annots.get(i));
			if (annotation != null) {
				result.add(annotation);
			}
		}
		return result;
	}

	/**
	 * Adds annotation to this page (and sets its page reference).
	 *
	 * @param annotation the annotation
	 */
	public void addAnnotation(PDAnnotation annotation) {
		COSArray annots = cosGetField(DK_Annots).asArray();
		if (annots == null) {
			annots = COSArray.create();
			cosSetField(DK_Annots, annots);
		}
		// Both sides are made indirect, so /P and the /Annots entry are references.
		// removeAnnotation relies on this when it matches by dereferenced identity.
		annotation.cosSetField(PDDocument.DK_P, cosGetObject().beIndirect());
		annots.add(annotation.cosGetObject().beIndirect());
	}

	/**
	 * Removes annotation from this page.
	 *
	 * @param annotation the annotation
	 * @return true if it was on this page
	 */
	public boolean removeAnnotation(PDAnnotation annotation) {
		COSArray annots = cosGetField(DK_Annots).asArray();
		if (annots == null) {
			return false;
		}
		for (int i = 0; i < annots.size(); i++) {
			// Identity match after dereferencing; only the first occurrence is removed.
			if (annots.get(i).dereference() == annotation.cosGetObject()) {
				annots.remove(i);
				return true;
			}
		}
		return false;
	}

	/* ---------------- content ---------------- */

	/**
	 * The /Contents entry: a stream, an array of streams or COS null.
	 *
	 * @return the contents
	 */
	public COSObject cosGetContents() {
		return cosGetField(DK_Contents);
	}

	/**
	 * The page content as one content stream (parts of a contents array are
	 * joined); null when the page has none.
	 *
	 * @return the content
	 */
	@Override
	public CSContent getContentStream() {
		COSObject contents = cosGetContents();
		if (contents instanceof COSStream) {
			return CSContent.createFromCos((COSStream) contents);
		}
		COSArray array = contents.asArray();
		if (array == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < array.size(); i++) {
			COSStream stream = array.get(i).asStream();
			if (stream == null) {
				// Array entries that are not streams are skipped.
				continue;
			}
			try {
				out.write(stream.getDecodedBytes());
			} catch (IOException e) {
				// This method declares no IOException, so a decoding failure is rethrown
				// unchecked.
				throw new IllegalStateException(e);
			}
			// The newline between parts stops the last token of one stream running into the first
			// token of the next, for example "Q" and "q" becoming "Qq".
			out.write('\n');
		}
		// An array holding no streams gives empty content, not null.
		return CSContent.createFromBytes(out.toByteArray());
	}

	/**
	 * Replaces the page content (null removes it).
	 *
	 * @param content the content
	 */
	@Override
	public void setContentStream(CSContent content) {
		if (content == null) {
			cosRemoveField(DK_Contents);
			return;
		}
		// Replaces a contents array as well as a single stream with one new stream.
		cosSetField(DK_Contents, content.createStream().beIndirect());
	}

	/**
	 * Adds content after the existing content.
	 *
	 * @param content the content
	 */
	public void addContentStream(CSContent content) {
		addContent(content, false);
	}

	/**
	 * Adds content before the existing content.
	 *
	 * @param content the content
	 */
	public void prependContentStream(CSContent content) {
		addContent(content, true);
	}

	protected void addContent(CSContent content, boolean before) {
		COSObject stream = content.createStream().beIndirect();
		COSObject contents = cosGetContents();
		COSArray array;
		// An existing array is reused. A single stream is moved into a new array as its first
		// element, and a missing entry starts an empty one.
		if (contents.asArray() != null) {
			array = contents.asArray();
		} else {
			array = COSArray.create();
			if (!contents.isNull()) {
				array.add(contents);
			}
			cosSetField(DK_Contents, array);
		}
		if (before) {
			// Index 0 makes the new operators run before all existing content.
			array.add(0, stream);
		} else {
			array.add(stream);
		}
	}

	/* ---------------- boxes ---------------- */

	public de.obvara.pdf.cds.CDSRectangle getTrimBox() {
		de.obvara.pdf.cds.CDSRectangle box = de.obvara.pdf.cds.CDSRectangle
				.createFromCos(cosGetField(DK_TrimBox).asArray());
		// Trim, bleed and art boxes fall back to the crop box, which in turn falls back to the
		// media box.
		return box == null ? getCropBox() : box;
	}

	public de.obvara.pdf.cds.CDSRectangle getBleedBox() {
		de.obvara.pdf.cds.CDSRectangle box = de.obvara.pdf.cds.CDSRectangle
				.createFromCos(cosGetField(DK_BleedBox).asArray());
		return box == null ? getCropBox() : box;
	}

	public de.obvara.pdf.cds.CDSRectangle getArtBox() {
		de.obvara.pdf.cds.CDSRectangle box = de.obvara.pdf.cds.CDSRectangle
				.createFromCos(cosGetField(DK_ArtBox).asArray());
		return box == null ? getCropBox() : box;
	}
}
