/*
 * Base for design-time references to form fields, tying one AcroForm field to one of its widget
 * annotations. The field sits in a single slot that getField fills lazily from createField, then
 * adopts one of the field's annotations. detectField finds the field by the name stored in the
 * attributes and returns its logical root. Page lookups go through detectField and collect the
 * page of each widget, which feeds the sorted, one-based, localized page text used in the tip.
 */
package de.obvara.pdf.design.widget;

import de.obvara.pdf.app.annotation.widget.WidgetFactory;
import de.obvara.pdf.design.CommonAnnotationReference;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDAnnotationTools;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class CommonFieldReference extends CommonAnnotationReference
		implements IFieldReference {

	private static IMessageBundle Msg = PACKAGE.Messages;

	private PDAcroFormField field;

	/**
	 * @param other
	 * @param doc
	 */
	protected CommonFieldReference(CommonFieldReference other, PDDocument doc) {
		super(other, doc);
		// A copy for another document starts without a field, so the next getField resolves it
		// again through createField.
		field = null;
	}

	/**
	 * @param pdField
	 * @param pdAnnotation
	 */
	protected CommonFieldReference(PDAcroFormField pdField,
			PDAnnotation pdAnnotation) {
		// Without an explicit widget, any annotation of the field becomes the referenced one.
		super(pdAnnotation == null ? pdField.getAnyAnnotation() : pdAnnotation);
		this.field = pdField;
		setSubType("Widget");
	}

	/**
	 * @param document
	 */
	protected CommonFieldReference(PDDocument document) {
		super(document);
		setSubType("Widget");
	}

	protected final PDAcroFormField basicGetField() {
		return field;
	}

	@Override
	protected PDAnnotation createAnnotation() {
		PDAcroFormField pdField = getField();
		if (pdField == null) {
			return null;
		}
		return pdField.getAnyAnnotation();
	}

	/**
	 * Yields no field by default, so getField stays null unless a subclass overrides this.
	 */
	protected PDAcroFormField createField() {
		return null;
	}

	protected PDAcroFormField detectField() {
		if ((getDocument() == null) || (getDocument().getAcroForm() == null)) {
			return null;
		}
		String fieldName = WidgetFactory.getFieldName(getAttributes());
		PDAcroFormField safeField = getDocument().getAcroForm().getField(
				fieldName);
		if (safeField == null) {
			return null;
		}
		// The field found by name is mapped to its logical root before it is returned.
		return safeField.getLogicalRoot();
	}

	public final PDAcroFormField getField() {
		if (field == null) {
			// Creation is tried only while the slot is empty, so a null result is tried again on
			// the next call.
			field = createField();
			if (field != null) {
				setAnnotation(field.getAnyAnnotation());
			}
		}
		return field;
	}

	/**
	 * The sorted indices of the pages this field is placed on.
	 * 
	 * @return
	 */
	protected int[] getPageIndices() {
		List pages = getPages();
		int[] idx = new int[pages.size()];
		int i = 0;
		for (Iterator it = pages.iterator(); it.hasNext();) {
			PDPage page = (PDPage) it.next();
			idx[i++] = page.getNodeIndex();
		}
		Arrays.sort(idx);
		return idx;
	}

	/**
	 * The pages this annotation refers to
	 * 
	 * @return
	 */
	protected List getPages() {
		PDAcroFormField safeField = detectField();
		if (safeField == null) {
			// No document, form or named field gives an empty list, and the page text then falls
			// back to the none message.
			return Collections.EMPTY_LIST;
		}
		List list = new ArrayList();
		for (Iterator i = safeField.getAnnotations().iterator(); i.hasNext();) {
			PDAnnotation annot = (PDAnnotation) i.next();
			list.add(PDAnnotationTools.getPage(annot));
		}
		return list;
	}

	/**
	 * A localized description of the pages this field is placed on.
	 * 
	 * @return
	 */
	public String getPagesAsString() {
		int[] pages = getPageIndices();
		if ((pages == null) || (pages.length == 0)) {
			return Msg.getString("CommonFieldReference.onPageNone");
		}
		if (pages.length == 1) {
			// Page indices are zero-based, so one is added for display.
			return Msg.getString("CommonFieldReference.onPageSingle", String
					.valueOf(pages[0] + 1));
		}
		StringBuilder sb = new StringBuilder();
		// All pages but the last are joined with commas, and the last is passed to the message
		// separately. Indices 0, 2, 4 give "1, 3" and "5".
		for (int i = 0, l = pages.length - 1; i < l; i++) {
			sb.append(pages[i] + 1);
			if (i + 1 < l) {
				sb.append(", ");
			}
		}
		String comma = sb.toString();
		String space = String.valueOf(pages[pages.length - 1] + 1);
		return Msg
				.getString("CommonFieldReference.onPageMulti", comma, space);
	}

	@Override
	public String getTip() {
		return getLabel() + " " + getPagesAsString();
	}

	/**
	 * @param field
	 */
	protected void setField(PDAcroFormField field) {
		this.field = field;
	}

}
