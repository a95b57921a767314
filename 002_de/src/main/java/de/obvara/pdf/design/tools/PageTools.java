/*
 * Appends a deep copy of a page to a document and re-imports the copy's annotations. Widgets are
 * imported into the target form under their qualified name, optionally prefixed, and get a new
 * appearance. Other annotations are attached again unchanged.
 */
package de.obvara.pdf.design.tools;

import de.obvara.pdf.app.appearance.AppearanceCreatorTools;
import de.obvara.pdf.app.design.AnnotationDesignerException;
import de.obvara.pdf.pd.PDAcroForm;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDWidgetAnnotation;

import java.util.Iterator;
import java.util.List;

public class PageTools {

	public static void appendPageCopy(PDDocument doc, PDPage pdPage,
			String fieldPrefix) {
		PDPage newPage = PDPage.META
				.createFromCos(pdPage.cosGetObject().copyDeep());
		doc.getPageTree().addNode(newPage);
		pdImportFields(doc, newPage, fieldPrefix);
	}

	protected static void pdImportFields(PDDocument doc, PDPage page,
			String prefix) {
		List annotations = page.getAnnotations();
		if (annotations == null) {
			return;
		}
		// The list was read before this, so clearing the entry lets each annotation be added back,
		// with each widget replaced by its imported copy.
		page.cosRemoveField(PDPage.DK_Annots);
		for (Iterator i = annotations.iterator(); i.hasNext();) {
			PDAnnotation annotation = (PDAnnotation) i.next();
			if (annotation.isWidgetAnnotation()) {
				PDWidgetAnnotation ann = ((PDWidgetAnnotation) annotation);
				PDAcroForm acroForm = doc.getAcroForm();
				if (acroForm == null) {
					// A form is created only once a widget needs one.
					acroForm = FormTools.createAcroForm(doc);
				}
				String newFieldName = ann.getAcroFormField().getQualifiedName();
				if (prefix != null) {
					newFieldName = prefix + newFieldName;
				}
				try {
					PDWidgetAnnotation widget = FormTools.importWidget(ann,
							acroForm, newFieldName);
					page.addAnnotation(widget);
					AppearanceCreatorTools.createAppearance(widget
							.getAcroFormField());
				} catch (AnnotationDesignerException e) {
					e.printStackTrace();
				}
			} else {
				page.addAnnotation(annotation);
			}
		}
	}

}
