/*
 * Starts a page import from other documents into the document shown in the application window
 * taken from the call's arguments. Only windows whose subject is a paged viewer are handled. For
 * those, an undo synchpoint is recorded on the document's session, and then the page importer
 * wizard runs with the document and the window component as arguments. Cancelling and functor
 * errors both end quietly.
 */
package com.rentatix.pdf.processor.pageimporter;

import com.rentatix.application.pdf.undo.DocumentSession;
import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationSubject;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.common.wizard.WizardTools;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.viewer.model.IPagedViewer;

public class PageImportEffectFunctor implements IFunctor {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Import pages from other documents.
	 * 
	 */
	protected void importPages(IApplicationWindow window) {
		IApplicationSubject subject = window.getSubject();
		// Any other kind of subject makes the call do nothing, with no synchpoint and no wizard.
		if (subject instanceof IPagedViewer) {
			IPagedViewer viewer = (IPagedViewer) subject;
			Args args = Args.create();
			IDocument document = ((IDocumentProcessor) subject).getDocument();
			// The wizard arguments carry the target document under "document" and the window's
			// component under "component".
			args.put("document", document);
			args.put("component", window.getComponent());
			// mark as undoable now
			DocumentSession.get(((PDDocument)document.getImpl()).cosGetDoc()).synchpoint(viewer,
					Msg.getString("PageImportEffectFunctor.ImportPagesUndoLabel")); //$NON-NLS-1$
			// The synchpoint above is always set before the wizard runs, so it is recorded even
			// when the user cancels or the wizard fails.
			try {
				WizardTools.processProcessorFactoryId(
						PageImporterFactory.ID, args);
			} catch (FunctorCancelledException e) {
				// user cancel
			} catch (FunctorException e) {
				// functor error
			}
		}
	}

	@Override
	public Object perform(IFunctorCall call) throws FunctorException {
		importPages(ApplicationTools.getApplicationWindow(call.getArgs()));
		// The functor never returns a result.
		return null;
	}

}
