package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNumber;
import de.obvara.pdf.cos.COSObject;

/**
 * An explicit destination: [page /Mode params...] where page is a page
 * reference (or a page number for remote documents).
 */
public class PDExplicitDestination extends PDDestination {

	/** Creates explicit destinations. */
	public static final MetaClass<PDExplicitDestination> META = new MetaClass<PDExplicitDestination>(
			PDExplicitDestination.class) {
		@Override
		protected Class<? extends PDExplicitDestination> doResolveClass(COSObject object) {
			// Only arrays resolve, so named destinations (names or strings) are not taken as
			// explicit ones.
			return object.asArray() == null ? null : PDExplicitDestination.class;
		}

		@Override
		protected COSObject doCreateCosObject() {
			return COSArray.create();
		}
	};

	public static final COSName CN_DISPLAY_MODE_XYZ = COSName.constant("XYZ"); //$NON-NLS-1$

	public static final COSName CN_DISPLAY_MODE_Fit = COSName.constant("Fit"); //$NON-NLS-1$

	public static final COSName CN_DISPLAY_MODE_FitH = COSName.constant("FitH"); //$NON-NLS-1$

	public static final COSName CN_DISPLAY_MODE_FitV = COSName.constant("FitV"); //$NON-NLS-1$

	public static final COSName CN_DISPLAY_MODE_FitR = COSName.constant("FitR"); //$NON-NLS-1$

	public static final COSName CN_DISPLAY_MODE_FitB = COSName.constant("FitB"); //$NON-NLS-1$

	public static final COSName CN_DISPLAY_MODE_FitBH = COSName.constant("FitBH"); //$NON-NLS-1$

	public static final COSName CN_DISPLAY_MODE_FitBV = COSName.constant("FitBV"); //$NON-NLS-1$

	protected PDExplicitDestination(COSObject object) {
		super(object);
	}

	@Override
	protected boolean cosIsIndirect() {
		// Destinations are kept inline in their action, link or outline, not as indirect objects.
		return false;
	}

	@Override
	protected void initializeFromScratch() {
		COSArray array = cosGetArray();
		// A new destination becomes [null /Fit]: no page yet, whole page fitted. An array that
		// already has content is left untouched.
		if (array.size() == 0) {
			array.add(de.obvara.pdf.cos.COSNull.NULL);
			array.add(CN_DISPLAY_MODE_Fit);
		}
	}

	@Override
	public PDExplicitDestination getResolvedDestination(PDDocument doc) {
		// An explicit destination needs no lookup, so it resolves to itself.
		return this;
	}

	/**
	 * The target page in doc, or null.
	 *
	 * @param doc the document (used when the page is given by number)
	 * @return the page
	 */
	public PDPage getPage(PDDocument doc) {
		COSArray array = cosGetArray();
		// An empty array has no page element, so it gives null rather than failing on get(0).
		if (array == null || array.size() == 0) {
			return null;
		}
		COSObject page = array.get(0);
		COSObject base = page.dereference();
		// A number instead of a page reference is a page index into doc. Without doc there is
		// nothing to look it up in, so the result is null.
		if (base instanceof COSNumber) {
			return doc == null ? null : doc.getPageTree().getPageAt(((COSNumber) base).intValue());
		}
		return PDPage.META.createFromCos(page);
	}

	/**
	 * Sets the target page.
	 *
	 * @param page the page
	 */
	public void setPage(PDPage page) {
		COSArray array = cosGetArray();
		COSObject value = page == null ? de.obvara.pdf.cos.COSNull.NULL : page.cosGetObject();
		// On an empty array the page becomes the first element. Otherwise only element 0 is
		// replaced, so the mode and its parameters stay.
		if (array.size() == 0) {
			array.add(value);
		} else {
			array.set(0, value);
		}
	}

	/**
	 * The display mode (the second element).
	 *
	 * @return the mode
	 */
	public COSName getDisplayMode() {
		COSArray array = cosGetArray();
		// Fewer than two elements means no mode, which gives null.
		return array.size() < 2 ? null : array.get(1).asName();
	}
}
