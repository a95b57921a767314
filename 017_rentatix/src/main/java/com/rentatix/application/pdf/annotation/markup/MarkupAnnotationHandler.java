package com.rentatix.application.pdf.annotation.markup;

import com.rentatix.application.pdf.annotation.kernel.AbstractAnnotationHandler;
import com.rentatix.application.pdf.annotation.kernel.AnnotationEditor;
import com.rentatix.application.pdf.annotation.kernel.AnnotationShapeEditor;

import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.pdf.app.design.AnnotationDesignerRegistry;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.rendering.misc.FieldContentRenderer;
import de.obvara.processor.document.model.IViewer;
import de.obvara.swt.control.edget.EdgetEvent;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;

import java.util.Map;

/**
 * Handles the markup annotations of one subtype (the attribute "type" of its descriptor element,
 * for example "Square") in the viewer: it draws their appearance, shows their text as tooltip
 * and, when one is selected (a double click), opens an {@link AnnotationShapeEditor} on it, which
 * moves, resizes or (moved with the control key) copies it through the annotation's designer.
 */
public class MarkupAnnotationHandler extends AbstractAnnotationHandler implements IElementConfigurable {

	/**
	 * One renderer is shared by all instances of this handler.
	 */
	private static final FieldContentRenderer RENDERER = new FieldContentRenderer();

	private COSName annotationType;

	public MarkupAnnotationHandler() {
		super();
	}

	@Override
	public void configure(IElement element) {
		// configure must run first: until then getAnnotationType returns null.
		annotationType = COSName.create(element.attributeValue("type", null));
	}

	@Override
	public COSName getAnnotationType() {
		return annotationType;
	}

	@Override
	protected String getTooltipText(PDAnnotation annotation) {
		return annotation.getContents();
	}

	/**
	 * A selected annotation that is not locked and has a designer gets the shape editor of the
	 * viewer, in place of one that is open.
	 */
	@Override
	protected void handleSelection(EdgetEvent event, PDAnnotation annotation) {
		// Events without an editor, or from an editor whose model is not a viewer, are ignored.
		Object model = event.editor == null ? null : event.editor.getModel();
		// Locked annotations and subtypes without a designer get no editor, because the shape
		// editor works through the designer.
		if (!(model instanceof IViewer) || annotation.getFlags().isLocked()
				|| AnnotationDesignerRegistry.get().lookupAnnotationDesigner(annotation.cosGetSubtype()) == null) {
			return;
		}
		IViewer viewer = (IViewer) model;
		AnnotationEditor open = AnnotationEditor.get(viewer, AnnotationShapeEditor.class);
		// At most one shape editor per viewer: an open one is closed before the new one opens.
		if (open != null && open.isOpen()) {
			open.close();
		}
		new AnnotationShapeEditor(viewer, annotation).open();
	}

	@Override
	public void renderAnnotation(PDAnnotation annotation, Map renderOptions, IGraphicsContext igc) {
		RENDERER.renderAnnotation(annotation, renderOptions, igc);
	}
}
