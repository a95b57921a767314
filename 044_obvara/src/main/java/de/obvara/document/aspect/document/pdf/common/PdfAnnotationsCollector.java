/*
 * Walks every page of a PDF in order and turns each annotation into a DtoAnnotationControl keyed
 * by name, with widget annotations keyed by their form field's qualified name. A control already
 * in the aspect under that name is reused, so annotations sharing a name become one control with
 * several appearances. Each appearance records the page index and the annotation's rectangle in
 * page space. The filter built from the collector's arguments decides, through addIfApplicable,
 * whether a control is added as a match or only as known.
 */
package de.obvara.document.aspect.document.pdf.common;

import de.obvara.document.aspect.type.annotation.AnnotationsAspect;
import de.obvara.document.aspect.type.annotation.DtoAnnotationAppearance;
import de.obvara.document.aspect.type.annotation.DtoAnnotationControl;
import de.obvara.document.model.IDocument;
import com.rentatix.document.pdf.PDFDocument;
import de.obvara.pdf.cds.CDSDate;
import de.obvara.pdf.pd.PDAFSignatureField;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDMarkupAnnotation;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDPageTree;
import de.obvara.pdf.pd.PDPopupAnnotation;
import de.obvara.pdf.pd.PDWidgetAnnotation;

import jakarta.ws.rs.InternalServerErrorException;

import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

public class PdfAnnotationsCollector extends CommonAnnotationsCollector {

	@Override
	public void collect(IDocument document, AnnotationsAspect aspect) {
		// The filter is built before the try block, so an unsupported filter argument surfaces as
		// IllegalArgumentException, not as the wrapped server error.
		Predicate<DtoAnnotationControl> filter = createFilter(getArgs());
		try {
			PDDocument pdDoc = ((PDFDocument) document).getImpl();
			PDPageTree tree = pdDoc.getPageTree();
			int index = 0;
			// index counts pages from 0 alongside the next-page walk, so the third page gets index
			// 2.
			for (PDPage page = tree.getFirstPage(); page != null; page = page.getNextPage(), index++) {
				List annots = page.getAnnotations();
				if (annots != null) {
					for (Iterator it = annots.iterator(); it.hasNext();) {
						PDAnnotation annot = (PDAnnotation) it.next();
						String name = annot.getName();
						if (annot instanceof PDWidgetAnnotation) {
							PDAcroFormField field = ((PDWidgetAnnotation) annot).getAcroFormField();
							// Widgets take the field's qualified name, so all widgets of one form
							// field merge into one control.
							name = field.getQualifiedName();
						}
						// On reuse, mergeAnnotationControl overwrites type, dates and content with
						// the latest annotation's values, while appearances keep adding up.
						DtoAnnotationControl control = aspect.getAnnotationControl(name);
						if (control == null) {
							control = new DtoAnnotationControl(name);
						}
						mergeAnnotationControl(control, annot);
						DtoAnnotationAppearance appearance = createAnnotationAppearance(page, index, annot);
						control.addAppearance(appearance);
						// This runs once per annotation, so a control with three appearances is
						// handed to the aspect three times.
						addIfApplicable(aspect, filter, control);
					}
				}
			}
		} catch (Exception e) {
			throw new InternalServerErrorException("error reading PDF document", e);
		}
	}

	protected DtoAnnotationAppearance createAnnotationAppearance(PDPage page, int index, PDAnnotation annot) {
		DtoAnnotationAppearance control = new DtoAnnotationAppearance();
		control.setPage(index);
		control.setRectangle(createRectangle(page, annot.getNormalizedRectangle()));
		return control;
	}

	protected void mergeAnnotationControl(DtoAnnotationControl control, PDAnnotation annot) {
		// Every annotation sets type, modified date and contents. Markup and popup annotations add
		// text and subject, markup also adds the creation date, and widgets add the field type.
		control.setType(annot.cosGetSubtype().stringValue());
		control.setModified(CDSDate.format(annot.getModified()));
		control.setContent(annot.getContents());
		if (annot instanceof PDMarkupAnnotation) {
			control.setText(((PDMarkupAnnotation) annot).getText());
			control.setSubject(((PDMarkupAnnotation) annot).getSubject());
			control.setCreated(CDSDate.format(((PDMarkupAnnotation) annot).getCreationDate()));
		} else if (annot instanceof PDPopupAnnotation) {
			control.setText(((PDPopupAnnotation) annot).getText());
			control.setSubject(((PDPopupAnnotation) annot).getSubject());
		} else if (annot instanceof PDWidgetAnnotation) {
			PDAcroFormField field = ((PDWidgetAnnotation) annot).getAcroFormField();
			control.setSubType(field.cosGetFieldType().stringValue());
			if (field instanceof PDAFSignatureField) {
				// The flag is stored as the string "true" or "false", which a filter entry of
				// "true", or "!true" for unsigned fields, matches through evaluateFieldPredicate.
				control.setProperty("signed", String.valueOf(((PDAFSignatureField) field).isSigned()));
			}
		}
	}

}
