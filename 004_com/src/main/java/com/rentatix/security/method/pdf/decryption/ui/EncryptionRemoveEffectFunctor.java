/*
 * Starts encryption removal for the document in the active application window. perform resolves
 * the window from the call arguments and always returns null. removeEncryption acts only when the
 * window's subject is a document processor whose PDF is encrypted. It then puts the document and
 * the window component into a fresh argument map and runs the processor registered under
 * PDFEncryptionRemoverFactory.ID through WizardTools.
 */
package com.rentatix.security.method.pdf.decryption.ui;

import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationSubject;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.document.pdf.PDFDocument;
import com.rentatix.security.method.pdf.decryption.PDFEncryptionRemoverFactory;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.CommonFunctor;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctorCall;

public class EncryptionRemoveEffectFunctor extends CommonFunctor {


	@Override
	public Object perform(IFunctorCall call) throws FunctorException {
		removeEncryption(ApplicationTools.getApplicationWindow(call.getArgs()));
		return null;
	}

	protected void removeEncryption(IApplicationWindow window) {
		IApplicationSubject subject = window.getSubject();
		if (subject instanceof IDocumentProcessor) {
			Args args = Args.create();
			IDocument document = ((IDocumentProcessor) subject).getDocument();
			// The cast requires the processor's document to be a PDFDocument.
			PDDocument pddoc = ((PDFDocument) document).getImpl();
			if (!pddoc.isEncrypted()) {
				return;
			}
			// The wizard and its intro page read the document back under this key.
			args.put("document", document);
			args.put("component", window.getComponent());
			try {
				WizardTools.processProcessorFactoryId(
						PDFEncryptionRemoverFactory.ID, args);
			} catch (FunctorCancelledException e) {
				// ignore
			} catch (FunctorException e) {
				// ignore
			}
		}
	}
}
