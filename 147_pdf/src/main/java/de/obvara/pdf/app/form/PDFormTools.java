package de.obvara.pdf.app.form;

import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.parser.COSLoadException;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDForm;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDResources;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;

/**
 * Helpers to create form XObjects, for example icons taken from a page of a PDF file.
 */
public class PDFormTools {

	/**
	 * The edge length of the "unknown icon" form.
	 */
	private static final float UNKNOWN_ICON_SIZE = 20f;

	/**
	 * A form XObject showing page <code>pageIndex</code> (zero based) of the PDF file at
	 * <code>locator</code>; its bounding box is the page's crop box.
	 * 
	 * @throws IOException
	 *             when the file cannot be read, is no PDF or has no such page
	 */
	public static PDForm loadIcon(ILocator locator, int pageIndex) throws IOException {
		PDDocument doc;
		try {
			// Load errors become IOException, so callers handle a single exception type.
			doc = PDDocument.createFromLocator(locator);
		} catch (COSLoadException e) {
			throw new IOException(e.getMessage(), e);
		}
		// The index is zero based: a three page file accepts 0 to 2.
		if (pageIndex < 0 || pageIndex >= doc.getPageTree().getCount()) {
			throw new IOException("page " + pageIndex + " not found in " + locator.getName()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		PDPage page = doc.getPageTree().getPageAt(pageIndex);
		PDForm form = PDForm.META.createNew();
		// The crop box is copied, so the form and the source page do not share one rectangle.
		form.setBoundingBox(page.getCropBox().copy());
		PDResources resources = page.getResources();
		if (resources != null) {
			// The resources are deep copied; the content stream is set as the page returns it.
			form.setResources(PDResources.META.createFromCos(resources.cosGetObject().copyDeep()));
		}
		form.setContentStream(page.getContentStream());
		return form;
	}

	/**
	 * A form XObject standing in for an icon that could not be loaded: a crossed box.
	 */
	public static PDForm loadUnknownIcon() {
		PDForm form = PDForm.META.createNew();
		form.setBoundingBox(new CDSRectangle(0, 0, UNKNOWN_ICON_SIZE, UNKNOWN_ICON_SIZE));
		CSCreator creator = CSCreator.createNew(form);
		creator.setLineWidth(1f);
		// With a line width of 1 the box is inset by 0.5, so the stroke spans 0 to 20 and stays
		// inside the bounding box.
		creator.penRectangle(0.5f, 0.5f, UNKNOWN_ICON_SIZE - 1f, UNKNOWN_ICON_SIZE - 1f);
		// The two diagonals join opposite corners of the same inset square.
		creator.penMoveTo(0.5f, 0.5f);
		creator.penLineTo(UNKNOWN_ICON_SIZE - 0.5f, UNKNOWN_ICON_SIZE - 0.5f);
		creator.penMoveTo(0.5f, UNKNOWN_ICON_SIZE - 0.5f);
		creator.penLineTo(UNKNOWN_ICON_SIZE - 0.5f, 0.5f);
		creator.pathStroke();
		// The creator is closed before its content is taken.
		creator.close();
		form.setContentStream(creator.getContent());
		return form;
	}

	private PDFormTools() {
		// tools
	}
}
