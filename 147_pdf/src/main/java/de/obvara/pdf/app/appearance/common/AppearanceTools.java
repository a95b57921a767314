package de.obvara.pdf.app.appearance.common;

import de.obvara.pdf.app.appearance.AppearanceCreatorTools;
import de.obvara.pdf.pd.PDAcroForm;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;

import java.util.Iterator;
import java.util.List;

/**
 * Prepares the appearances of a document for display: annotations without appearance get one
 * created, and so do all widgets when the form asks for it ("NeedAppearances").
 */
public class AppearanceTools {

	/**
	 * Create the missing appearances of all annotations in <code>doc</code>.
	 */
	public static void process(PDDocument doc) {
		if (doc == null) {
			return;
		}
		PDAcroForm acroForm = doc.getAcroForm();
		// Without an AcroForm this is false, so only annotations that have no appearance at all
		// get one.
		boolean needAppearances = acroForm != null && acroForm.getNeedAppearances();
		PDPage page = doc.getPageTree().getFirstPage();
		while (page != null) {
			process(page, needAppearances);
			page = page.getNextPage();
		}
	}

	protected static void process(PDPage page, boolean needAppearances) {
		List annotations = page.getAnnotations();
		if (annotations == null) {
			return;
		}
		for (Iterator it = annotations.iterator(); it.hasNext();) {
			PDAnnotation annotation = (PDAnnotation) it.next();
			// A missing appearance is always created; with NeedAppearances set, widgets are
			// redrawn even when they already have one, and other annotations keep theirs.
			boolean create = annotation.getAppearance() == null;
			if (!create && needAppearances) {
				create = annotation.isWidgetAnnotation();
			}
			if (create) {
				try {
					AppearanceCreatorTools.createAppearance(annotation);
				} catch (RuntimeException e) {
					// a broken annotation keeps its appearance, the rest is processed
					PACKAGE.Log.warn("cannot create appearance: " + e.getMessage(), e); //$NON-NLS-1$
				}
			}
		}
	}

	private AppearanceTools() {
		// tools
	}
}
