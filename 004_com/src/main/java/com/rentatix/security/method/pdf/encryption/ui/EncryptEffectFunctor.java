/*
 * Starts the PDF encryption wizard for the document of the active application window, but only
 * when the window's subject is a PDFViewer. For any other subject nothing happens. The wizard is
 * started through the encryptor factory's ID, with arguments that preset permissions, revision,
 * metadata encryption, empty passwords and the window's component.
 */
package com.rentatix.security.method.pdf.encryption.ui;

import com.rentatix.application.pdf.common.AbstractPDFViewer;
import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationSubject;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.processor.document.pdf.common.PDFViewer;
import com.rentatix.security.method.pdf.encryption.PDFDocumentEncryptorFactory;

import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.CommonFunctor;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctorCall;

public class EncryptEffectFunctor extends CommonFunctor {

	protected void encryptDocument(IApplicationWindow window) {
		IApplicationSubject subject = window.getSubject();
		if (subject instanceof PDFViewer) {
			AbstractPDFViewer viewer = (AbstractPDFViewer) subject;
			Args args;
			args = Args.create();
			args.put("document", ((IDocumentProcessor) subject).getDocument()); //$NON-NLS-1$
			args.put("permissions", -4); //$NON-NLS-1$
			// Revision 4 is what the permissions page reads when it becomes visible, so all of its
			// checkboxes start enabled.
			args.put("revision", 4); //$NON-NLS-1$
			args.put("metadata", true); //$NON-NLS-1$
			args.put("owner", ""); //$NON-NLS-1$//$NON-NLS-2$
			args.put("user", ""); //$NON-NLS-1$//$NON-NLS-2$
			args.put("component", window.getComponent()); //$NON-NLS-1$
			// Both cancelling the wizard and a functor failure end the command without a message
			// or rethrow.
			try {
				WizardTools.processProcessorFactoryId(
						PDFDocumentEncryptorFactory.ID, args);
			} catch (FunctorCancelledException e) {
			} catch (FunctorException e) {
			}

		}
	}

	@Override
	public Object perform(IFunctorCall call) throws FunctorException {
		// perform always returns null, whatever the wizard outcome.
		encryptDocument(ApplicationTools.getApplicationWindow(call.getArgs()));
		return null;
	}
}
