/*
 * Editor for a PDF signature widget that reacts to a mouse press or to Enter. Both paths lead to
 * handleActivate, which looks at the field's signed flag. A signed field runs the document
 * validator functor with full forced validation and block set to false. An unsigned field opens
 * the signing wizard, handing it the application window, the document and this field. Failures are
 * shown through Reporter with localized texts; cancelling the wizard is silent.
 */
package com.rentatix.security.method.pdf.common;

import com.rentatix.application.pdf.annotation.widget.AbstractFocusedEditor;
import com.rentatix.application.pdf.annotation.widget.WidgetSubHandler;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.application.model.IViewPart;
import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.security.document.validation.DocumentValidatorFactory;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.design.widget.ExistingFieldReference;
import de.obvara.pdf.pd.PDAFSignatureField;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.processor.document.model.IViewer;
import de.obvara.security.app.validation.common.EnumForceValidationLevel;
import de.obvara.swt.control.edget.EdgetEvent;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reporter.Reporter;

import org.eclipse.swt.events.KeyEvent;

/**
 * Editor for signature fields: validates a signed field or starts the signing
 * wizard for an empty one.
 * 
 */
public class SignatureEditor extends AbstractFocusedEditor {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public SignatureEditor(IViewer viewer, WidgetSubHandler handler,
			PDWidgetAnnotation annotation, PDAcroFormField field) {
		super(viewer, handler, annotation, field);
	}

	private PDAFSignatureField getMyField() {
		// The cast assumes the field given to the constructor is a signature field.
		return (PDAFSignatureField) getField();
	}

	private void handleActivate() {
		IDocument document = getViewer().getDocument();
		if (getMyField().isSigned()) {
			Args args = Args.create();
			args.put("forceValidation", EnumForceValidationLevel.FULL);
			args.put("block", Boolean.FALSE);
			// Only the document is passed to the validator; the field itself is not part of the
			// arguments.
			args.put("document", document);
			try {
				FunctorTools.perform(DocumentValidatorFactory.ID, args);
			} catch (FunctorException e) {
				Reporter
						.get()
						.reportError(
								Msg
										.getString("SignatureEditor.reportError.title"), //$NON-NLS-1$
								Msg
										.getString("SignatureEditor.errorValidatingSignature"), e, 0); //$NON-NLS-1$
			}
		} else {
			// The viewer must also be an IViewPart, or this cast throws before the wizard starts.
			IApplicationWindow applicationWindow = ((IViewPart) getViewer())
					.getApplicationWindow();
			Args args = Args.create();
			args.put("com.rentatix.application.window", applicationWindow);
			args.put("document", getViewer().getDocument());
			// The wizard gets this existing field together with its widget annotation, and its
			// position page is turned off.
			args.put("field", new ExistingFieldReference(getMyField(),
					getAnnotation()));
			args.put("showPositionPage", Boolean.FALSE);
			try {
				WizardTools
						.processWizardFactoryId(
								"com.rentatix.security.method.pdf.signing.ui.PDFDocumentSignerWizardFactory",
								args);
			} catch (FunctorCancelledException e) {
				// ignore. the user has cancelled.
			} catch (Exception e) {
				String errorTitle = Msg.getString("SignatureEditor.errorSign.title"); //$NON-NLS-1$
				// The exception's localized message is passed as the parameter of the message
				// text.
				String errorMessage = Msg
						.getString(
								"SignatureEditor.errorSign.message", new Object[] { e.getLocalizedMessage() }); //$NON-NLS-1$
				Reporter.get().reportError(errorTitle, errorMessage, e, 0);
			}
		}
	}

	@Override
	protected void handleKeyPressed(KeyEvent event) {
		super.handleKeyPressed(event);
		// If the superclass handling cleared event.doit, Enter is not acted on.
		if (event.doit) {
			// Both carriage return and line feed count as Enter.
			if (event.character == '\r' || event.character == '\n') {
				handleActivate();
			}
		}
	}

	@Override
	public void mousePressed(EdgetEvent event) {
	    super.mousePressed(event);
        // Every press runs activation after the superclass handling, with no check of button or
        // click count.
        handleActivate();
	}

}
