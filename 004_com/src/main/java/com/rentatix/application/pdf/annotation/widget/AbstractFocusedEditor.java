package com.rentatix.application.pdf.annotation.widget;

import com.rentatix.instrument.selection.FocusSupport;

import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.processor.document.model.IViewer;
import de.obvara.swt.control.edget.EdgetCanvas;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

/**
 * A widget editor that holds the focus while it is open: the widget is marked focused and key
 * strokes on the viewer canvas go to {@link #handleKeyPressed(KeyEvent)}; Escape closes it.
 */
public abstract class AbstractFocusedEditor extends WidgetEditor {

	private EdgetCanvas canvas;

	/**
	 * One listener instance, so the object added in basicOpen can be removed in basicClose.
	 */
	private final KeyListener keyListener = new KeyAdapter() {
		@Override
		public void keyPressed(KeyEvent event) {
			handleKeyPressed(event);
		}
	};

	protected AbstractFocusedEditor(IViewer viewer, WidgetSubHandler handler,
			PDWidgetAnnotation annotation, PDAcroFormField field) {
		super(viewer, handler, annotation, field);
	}

	@Override
	protected void basicClose() {
		FocusSupport.get(getViewer()).setFocus(getAnnotation(), false);
		// The canvas may be disposed before the editor closes, and SWT throws on calls to a
		// disposed widget.
		if (canvas != null && !canvas.isDisposed()) {
			canvas.removeKeyListener(keyListener);
		}
		canvas = null;
	}

	@Override
	protected void basicOpen() {
		FocusSupport.get(getViewer()).setFocus(getAnnotation(), true);
		canvas = getEdgetCanvas();
		// Without a canvas no keys are caught, so Escape cannot close the editor.
		if (canvas != null) {
			canvas.addKeyListener(keyListener);
		}
	}

	/**
	 * Escape closes the editor and ends the event; other keys are left to subclasses.
	 */
	protected void handleKeyPressed(KeyEvent event) {
		if (event.keyCode == SWT.ESC) {
			// doit false tells SWT not to process the Escape any further.
			event.doit = false;
			requestClose(true);
		}
	}

	/**
	 * The widget itself is redrawn by the viewer; the editor draws nothing of its own.
	 */
	@Override
	protected void updateRectangle() {
	}
}
