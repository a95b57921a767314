/*
 * Handles signature form-field widgets: activating one opens a SignatureEditor, and a popup on a
 * signed field shows a context menu for that signature. To pick the menu's selection, handlePopup
 * builds a signature container for the field's document and finds the entry for the field's
 * signature. It uses that entry's validation state when the container has a state object, and
 * otherwise falls back to the field itself. Field content is drawn by a
 * SignatureFieldContentRenderer.
 */
package com.rentatix.security.method.pdf.common;

import com.rentatix.application.contribution.WidgetContributionTools;
import com.rentatix.application.pdf.annotation.widget.WidgetEditor;
import com.rentatix.claptz.common.ui.SingleObjectSelection;

import de.obvara.pdf.pd.PDAFSignatureField;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.security.method.pdf.signature.PDFSignatureContainer;
import de.obvara.processor.document.model.IViewer;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.standard.validation.VSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.swt.control.edget.EdgetEvent;

import java.awt.geom.Point2D;

import org.eclipse.swt.widgets.Menu;

public class WidgetSignatureHandler extends
		com.rentatix.application.pdf.annotation.widget.WidgetSignatureHandler {

	public WidgetSignatureHandler() {
		set(this);
	}

	@Override
	protected WidgetEditor handleActivation(IViewer viewer,
			PDWidgetAnnotation annot, PDAcroFormField field) {
		WidgetEditor editor = new SignatureEditor(viewer, this, annot, field);
		editor.open();
		return editor;
	}

	@Override
	protected void handlePopup(EdgetEvent event, PDAnnotation annot) {
		// The casts require a widget annotation backed by a signature field; anything else throws
		// ClassCastException.
		PDAFSignatureField field = (PDAFSignatureField) ((PDWidgetAnnotation) annot)
				.getAcroFormField();
		// Unsigned fields return without consuming the event.
		if (!field.isSigned()) {
			return;
		}
		event.consume();
		Object selection = null;
		PDFSignatureContainer container = PDFSignatureContainer
				.createSignatureContainer(field.getDoc());
		ISignatureContainerEntry entry = container.getEntry(field
				.getSignature());
		IVSSignatureContainer containerState = VSSignatureContainer
				.getSignatureContainerState(container);
		if (containerState != null) {
			selection = containerState.getEntryState(entry);
		}
		// With no container state or no entry state, the field itself is the selection.
		if (selection == null) {
			selection = field;
		}
		Menu menu = WidgetContributionTools.createMenu(event.editor, event.editor.getModel(),
				new SingleObjectSelection(selection), new Point2D.Float(event.x, event.y));
		if (menu != null) {
			menu.setVisible(true);
		}
	}

	@Override
	protected void initializeRenderer() {
		setRenderer(new SignatureFieldContentRenderer());
	}
}
