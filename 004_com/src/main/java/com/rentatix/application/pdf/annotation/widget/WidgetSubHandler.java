package com.rentatix.application.pdf.annotation.widget;

import com.rentatix.application.pdf.annotation.kernel.AbstractAnnotationHandler;

import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.pdf.rendering.misc.FieldContentRenderer;
import de.obvara.processor.document.model.IViewer;
import de.obvara.swt.control.edget.EdgetEvent;

import java.util.Map;

/**
 * Handles the widget annotations of one kind of form field in the viewer: it draws them with its
 * renderer and, when a widget is activated, opens the editor the subclass provides. Widgets of
 * other fields get the plain rendering and no mouse handling.
 */
public abstract class WidgetSubHandler extends AbstractAnnotationHandler {

	/**
	 * Draws the widgets of fields this handler does not handle.
	 */
	private static final FieldContentRenderer PLAIN_RENDERER = new FieldContentRenderer();

	private FieldContentRenderer renderer;

	protected WidgetSubHandler() {
		super();
		// Called from the constructor, so an override runs before the subclass's own fields are
		// initialized.
		initializeRenderer();
	}

	/**
	 * True if this handler handles widgets of <code>field</code>.
	 */
	protected abstract boolean accepts(PDAcroFormField field);

	@Override
	public COSName getAnnotationType() {
		// Every sub handler answers for the widget subtype; accepts() separates them by field
		// kind.
		return PDWidgetAnnotation.CN_Subtype_Widget;
	}

	public FieldContentRenderer getRenderer() {
		return renderer;
	}

	/**
	 * Activation (a click) on a widget of a handled field opens the editor of
	 * {@link #handleActivation(IViewer, PDWidgetAnnotation, PDAcroFormField)}, if the event comes
	 * from a viewer.
	 */
	@Override
	protected void handleActivation(EdgetEvent event, PDAnnotation annotation) {
		// An event without an editor, or from an editor whose model is not a viewer, opens
		// nothing.
		Object model = event.editor == null ? null : event.editor.getModel();
		if (!(model instanceof IViewer) || !isHandled(annotation)) {
			return;
		}
		// isHandled has already checked that this is a widget annotation.
		PDWidgetAnnotation widget = (PDWidgetAnnotation) annotation;
		handleActivation((IViewer) model, widget, widget.getAcroFormField());
	}

	/**
	 * Opens the editor for the widget <code>annotation</code> of <code>field</code> in
	 * <code>viewer</code>; null if activation opens none (the default).
	 */
	protected WidgetEditor handleActivation(IViewer viewer, PDWidgetAnnotation annotation,
			PDAcroFormField field) {
		return null;
	}

	/**
	 * Sets the renderer for the widgets of this handler; the plain field content renderer by
	 * default.
	 */
	protected void initializeRenderer() {
		setRenderer(new FieldContentRenderer());
	}

	/**
	 * True if <code>annotation</code> is a widget of a field this handler handles.
	 */
	protected boolean isHandled(PDAnnotation annotation) {
		// The type is checked before getAcroFormField is called, so accepts() is only asked about
		// fields of widget annotations.
		return annotation instanceof PDWidgetAnnotation
				&& accepts(((PDWidgetAnnotation) annotation).getAcroFormField());
	}

	@Override
	public void mouseEntered(EdgetEvent event, PDAnnotation annotation) {
		// Mouse events reach the base handling only for widgets of handled fields.
		if (isHandled(annotation)) {
			super.mouseEntered(event, annotation);
		}
	}

	@Override
	public void mouseExited(EdgetEvent event, PDAnnotation annotation) {
		if (isHandled(annotation)) {
			super.mouseExited(event, annotation);
		}
	}

	@Override
	public void mousePressed(EdgetEvent event, PDAnnotation annotation) {
		if (isHandled(annotation)) {
			super.mousePressed(event, annotation);
		}
	}

	@Override
	public void mouseReleased(EdgetEvent event, PDAnnotation annotation) {
		if (isHandled(annotation)) {
			super.mouseReleased(event, annotation);
		}
	}

	/**
	 * Widgets of handled fields are drawn by this handler's renderer, all others by the plain
	 * field content renderer.
	 */
	@Override
	public void renderAnnotation(PDAnnotation annotation, Map renderOptions, IGraphicsContext igc) {
		// Every widget annotation passed in is drawn, handled or not; only the renderer differs.
		FieldContentRenderer used = isHandled(annotation) ? getRenderer() : PLAIN_RENDERER;
		used.renderAnnotation(annotation, renderOptions, igc);
	}

	public void setRenderer(FieldContentRenderer renderer) {
		this.renderer = renderer;
	}
}
