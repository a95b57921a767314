package de.obvara.pdf.layout.html.form;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.parser.PDLParseException;
import de.obvara.pdf.pd.AnnotationFlags;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDWidgetAnnotation;

import java.util.ArrayList;
import java.util.List;

/**
 * The "form" tag: it collects the hidden fields of the form and adds them to the page (without
 * size) when it ends.
 */
public class PDLHtmlTagFORM extends PDLHtmlTag {

	private final List<PDWidgetAnnotation> hiddenAnnotations = new ArrayList<>();

	protected PDLHtmlTagFORM(PDLHtmlHandler handler, PDLHtmlTag parent, IHtmlTag htmlTag) {
		super(handler, parent, htmlTag, parent.getHtmlElement());
	}

	public void addHiddenAnnotation(PDWidgetAnnotation annotation) {
		hiddenAnnotations.add(annotation);
	}

	@Override
	public void ended() throws PDLParseException {
		// Without a page attribute the hidden fields are not placed, but the list is still cleared
		// below.
		PDPage page = (PDPage) getPDEParser().getAttribute("page"); //$NON-NLS-1$
		if (page != null) {
			for (PDWidgetAnnotation annotation : hiddenAnnotations) {
				// Hidden fields get an empty rectangle. The hidden bit is OR-ed in, so the other
				// flags are kept.
				annotation.setRectangle(new CDSRectangle(0, 0, 0, 0));
				annotation.getFlags().setValue(annotation.getFlags().getValue() | AnnotationFlags.Bit_Hidden);
				// A field already on a page is not added a second time.
				if (annotation.getPage() == null) {
					page.addAnnotation(annotation);
				}
			}
		}
		hiddenAnnotations.clear();
		super.ended();
	}

	public List<PDWidgetAnnotation> getHiddenAnnotations() {
		return hiddenAnnotations;
	}

	@Override
	protected boolean isBlock() {
		return true;
	}
}
