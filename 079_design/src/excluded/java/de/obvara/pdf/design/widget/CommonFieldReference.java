/*
 * Base class for references that point to an AcroForm field through its widget annotations.
 * getField caches the field lazily; on success it also makes one of the field's annotations the
 * reference's annotation. createField returns null here, and subclasses supply the lookup. Page
 * information is read separately through detectField, which looks up the field by the name in the
 * reference attributes each time. The pages become sorted zero-based indices, and from those a
 * localized list of one-based page numbers is built for the tooltip.
 */
package de.obvara.pdf.design.widget;

import de.obvara.pdf.app.annotation.widget.WidgetFactory;
import de.obvara.pdf.design.CommonAnnotationReference;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A common base class for an annotation widget field reference.
 */
abstract public class CommonFieldReference extends CommonAnnotationReference
		implements IFieldReference {
	private static IMessageBundle Msg = PACKAGE.Messages;

	private PDAcroFormField field;

	/**
	 * The cached field is cleared so that getField resolves it again against doc.
	 */
	protected CommonFieldReference(CommonFieldReference ref, PDDocument doc) {
		super(ref, doc);
		field = null;
	}

	protected CommonFieldReference(PDAcroFormField field, PDAnnotation annotation) {
		// When no annotation is given, one of the field's annotations stands in for it; in that
		// case field must not be null.
		super(annotation != null ? annotation : field.getAnyAnnotation());
		this.field = field;
		setSubType("Widget");
	}

	protected CommonFieldReference(PDDocument doc) {
		super(doc);
		setSubType("Widget");
	}

	final protected PDAcroFormField basicGetField() {
		return field;
	}

	@Override
	protected PDAnnotation createAnnotation() {
		// Going through getField fills the cache and the annotation together.
		PDAcroFormField field = getField();
		if (field == null) {
			return null;
		}
		// for the CommonFieldReference the main representation is
		// the field, not the annotation
		return field.getAnyAnnotation();
	}

	protected PDAcroFormField createField() {
		return null;
	}

	/**
	 * Find a field matching the reference attributes in doc.
	 */
	protected PDAcroFormField detectField() {
		if (getDocument() == null || getDocument().getAcroForm() == null) {
			return null;
		}
		// try to find an field with the configured name in the document
		String fieldName = WidgetFactory.getFieldName(getAttributes());
		// The name comes from the reference attributes, not from a cached field, so the lookup
		// follows the current document.
		PDAcroFormField field = getDocument().getAcroForm().getField(fieldName);
		if (field == null) {
			return null;
		}
		// The lookup result is raised to its logical root before it is returned.
		return field.getLogicalRoot();
	}

	@Override
	final public PDAcroFormField getField() {
		if (field == null) {
			field = createField();
			// The annotation is replaced only when a field was found; a null result leaves the
			// current annotation unchanged.
			if (field != null) {
				setAnnotation(field.getAnyAnnotation());
			}
		}
		return field;
	}

	protected int[] getPageIndices() {
		List pages = getPages();
		int[] pageIndices = new int[pages.size()];
		int i = 0;
		for (Iterator it = pages.iterator(); it.hasNext();) {
			PDPage page = (PDPage) it.next();
			pageIndices[i++] = page.getNodeIndex();
		}
		// Sorting makes the page text ascending whatever the order of the annotations.
		Arrays.sort(pageIndices);
		return pageIndices;
	}

	protected List getPages() {
		PDAcroFormField field = detectField();
		if (field == null) {
			return Collections.EMPTY_LIST;
		}
		List pages = new ArrayList();
		// One entry per annotation, so two widgets on the same page produce duplicate entries.
		for (Iterator i = field.getAnnotations().iterator(); i.hasNext();) {
			PDPage page = ((PDAnnotation) i.next()).getPage();
			pages.add(page);
		}
		return pages;
	}

	/**
	 * A human readable string representation of the pages reflected by this
	 * field reference.
	 */
	public String getPagesAsString() {
		int[] pages = getPageIndices();
		if ((pages == null) || (pages.length == 0)) {
			return Msg.getString("CommonFieldReference.onPageNone"); //$NON-NLS-1$
		}
		if (pages.length == 1) {
			return Msg.getString("CommonFieldReference.onPageSingle", //$NON-NLS-1$
					String.valueOf(pages[0] + 1));
		}
		StringBuilder buffer = new StringBuilder();
		int lastIndex = pages.length - 1;
		// The last page number is kept apart for the message: indices [0, 2, 4] give "1, 3" and
		// "5".
		for (int i = 0; i < lastIndex; i++) {
			buffer.append(pages[i] + 1);
			if (i + 1 < lastIndex) {
				buffer.append(", "); //$NON-NLS-1$
			}
		}
		String allButLast = buffer.toString();
		String last = String.valueOf(pages[lastIndex] + 1);
		return Msg.getString("CommonFieldReference.onPageMulti", allButLast, last); //$NON-NLS-1$
	}

	@Override
	public String getTip() {
		// The tooltip combines the label with the page text, so it includes a lookup of the
		// field's pages.
		return getLabel() + " " + getPagesAsString(); //$NON-NLS-1$
	}

	protected void setField(PDAcroFormField field) {
		this.field = field;
	}
}
