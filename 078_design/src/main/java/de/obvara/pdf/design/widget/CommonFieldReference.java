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

@Deprecated
public abstract class CommonFieldReference extends CommonAnnotationReference
		implements IFieldReference {

	private static IMessageBundle Msg = PACKAGE.Messages;

	private PDAcroFormField field;

	/**
	 * The copy starts without a field, which is found again lazily.
	 */
	protected CommonFieldReference(CommonFieldReference ref, PDDocument doc) {
		super(ref, doc);
		field = null;
	}

	/**
	 * {@code field} and {@code annotation} are logically linked. If
	 * {@code annotation} is <code>null</code>, any annotation of the field is
	 * used.
	 * 
	 * @param field
	 * @param annotation
	 */
	protected CommonFieldReference(PDAcroFormField field, PDAnnotation annotation) {
		// Fails with a NullPointerException if both field and annotation are null.
		super(annotation == null ? field.getAnyAnnotation() : annotation);
		this.field = field;
		setSubType("Widget");
	}

	protected CommonFieldReference(PDDocument doc) {
		super(doc);
		setSubType("Widget");
	}

	/**
	 * Answer the basic field of this annotation reference. This might be
	 * <code>null</code> even if {@link #getField()} would answer with a field.
	 * 
	 * @return The basic field of this annotation reference.
	 */
	final protected PDAcroFormField basicGetField() {
		return field;
	}

	/**
	 * This implementation answers any {@link PDAnnotation} of the field or
	 * <code>null</code> if there is no field.
	 * 
	 * @return An annotation for this reference or <code>null</code>.
	 */
	@Override
	protected PDAnnotation createAnnotation() {
		PDAcroFormField tmpField = getField();
		if (tmpField == null) {
			return null;
		}
		return tmpField.getAnyAnnotation();
	}

	/**
	 * Create a new field for this field reference. This default
	 * implementation answers <code>null</code>.
	 * 
	 * @return The new field.
	 */
	protected PDAcroFormField createField() {
		return null;
	}

	/**
	 * Answer the logical root of the AcroForm field named by the attributes of
	 * this field reference or <code>null</code>.
	 * 
	 * @return The AcroForm field for this field reference or <code>null</code>.
	 */
	protected PDAcroFormField detectField() {
		if ((getDocument() == null)
				|| (getDocument().getAcroForm() == null)) {
			return null;
		}
		String fieldName = WidgetFactory.getFieldName(getAttributes());
		PDAcroFormField tmpField = getDocument().getAcroForm().getField(
				fieldName);
		if (tmpField == null) {
			return null;
		}
		return tmpField.getLogicalRoot();
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj);
	}

	/**
	 * Answer the field for this field reference or <code>null</code>.
	 * <p>
	 * If no field is known yet, it is created via {@link #createField()} and
	 * any of its annotations becomes the annotation of this reference.
	 * 
	 * @return The AcroForm field for this reference.
	 */
	@Override
	public final PDAcroFormField getField() {
		if (field == null) {
			field = createField();
			// When creation gives null, the field stays unset, so createField runs again on the
			// next call.
			if (field != null) {
				setAnnotation(field.getAnyAnnotation());
			}
		}
		return field;
	}

	/**
	 * The sorted, zero based indices of the pages the annotations of this
	 * reference are connected with.
	 * 
	 * @return The sorted, zero based page indices.
	 */
	protected int[] getPageIndices() {
		// Annotations without a page would yield null entries here and fail when their index is
		// read.
		List pages = getPages();
		int[] pageIndices = new int[pages.size()];
		int i = 0;
		for (@SuppressWarnings("unused")
		Iterator it = pages.iterator(); it.hasNext(); i++) {
			PDPage page = (PDPage) it.next();
			// Page node indices are zero based; getPagesAsString adds 1 when it shows them.
			pageIndices[i] = page.getNodeIndex();
		}
		Arrays.sort(pageIndices);
		return pageIndices;
	}

	/**
	 * <p>
	 * The pages the annotations of the detected field are on. This list might
	 * have more than one element.
	 * </p>
	 * <p>
	 * The order is not guaranteed - it is presented as is.
	 * </p>
	 * 
	 * @return The pages this reference object is recognized on.
	 */
	protected List getPages() {
		PDAcroFormField tmpField = detectField();
		if (tmpField == null) {
			return Collections.emptyList();
		}
		List pages = new ArrayList();
		for (Iterator i = tmpField.getAnnotations().iterator(); i.hasNext();) {
			PDPage page = PDAnnotationTools
					.getPage((PDAnnotation) i.next());
			pages.add(page);
		}
		return pages;
	}

	public String getPagesAsString() {
		int[] pages = getPageIndices();
		// With no pages, the "onPageNone" message is used.
		if ((pages == null) || (pages.length == 0)) {
			return Msg.getString("CommonFieldReference.onPageNone");
		}
		if (pages.length == 1) {
			return Msg.getString("CommonFieldReference.onPageSingle", String
					.valueOf(pages[0] + 1));
		}
		StringBuilder buffer = new StringBuilder();
		int lastIndex = pages.length - 1;
		// All pages but the last are joined with ", ", for example indices 0, 2, 4 become "1, 3"
		// and "5".
		for (int i = 0; i < lastIndex; i++) {
			buffer.append(pages[i] + 1);
			if (i + 1 < lastIndex) {
				buffer.append(", ");
			}
		}
		String allButLast = buffer.toString();
		String last = String.valueOf(pages[lastIndex] + 1);
		return Msg.getString("CommonFieldReference.onPageMulti", allButLast,
				last);
	}

	@Override
	public String getTip() {
		return getLabel() + " " + getPagesAsString();
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	/**
	 * Set the field of this reference.
	 * 
	 * @param field
	 */
	protected void setField(PDAcroFormField field) {
		this.field = field;
	}
}
