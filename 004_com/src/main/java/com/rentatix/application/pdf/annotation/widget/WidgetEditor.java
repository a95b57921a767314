package com.rentatix.application.pdf.annotation.widget;

import com.rentatix.application.pdf.annotation.kernel.AnnotationEditor;

import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.processor.document.model.IViewer;

/**
 * Base of the editors a {@link WidgetSubHandler} opens on a form field widget in the viewer.
 */
public abstract class WidgetEditor extends AnnotationEditor {

	private final PDAcroFormField field;

	private final WidgetSubHandler handler;

	protected WidgetEditor(IViewer viewer, WidgetSubHandler handler, PDWidgetAnnotation annotation,
			PDAcroFormField field) {
		super(viewer, annotation);
		// The handler and the field are fixed for the editor's lifetime.
		this.handler = handler;
		this.field = field;
	}

	/**
	 * One widget editor at a time per viewer.
	 */
	@Override
	protected Class getEditorType() {
		return WidgetEditor.class;
	}

	public PDAcroFormField getField() {
		return field;
	}

	public WidgetSubHandler getHandler() {
		return handler;
	}
}
