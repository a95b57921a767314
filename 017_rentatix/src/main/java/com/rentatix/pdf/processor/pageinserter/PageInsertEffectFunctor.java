/*
 * Starts page insertion from the application: perform looks up the application window from the
 * call args and hands it to insertPages, which acts only when the window's subject is a paged
 * viewer. It packs the viewer's document and the window's component into fresh args, sets a
 * synchpoint on the document's session, then runs the processor factory wizard for the page
 * inserter.
 */
package com.rentatix.pdf.processor.pageinserter;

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

/**
 * Creates a new Page in the Document at the selected Page
 * 
 */
public class PageInsertEffectFunctor implements IFunctor {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	protected void insertPages(IApplicationWindow project) {
		IApplicationSubject subject = project.getSubject();
		if (subject instanceof IPagedViewer) {
			IPagedViewer viewer = (IPagedViewer) subject;
			Args args = Args.create();
			// The subject must also be an IDocumentProcessor and the document's impl a PDDocument,
			// or these casts throw ClassCastException.
			IDocument doc = ((IDocumentProcessor) subject).getDocument();
			args.put("document", doc);
			args.put("component", project.getComponent());
			// The synchpoint is set before the wizard runs, so it comes ahead of any change the
			// inserter makes.
			DocumentSession.get(((PDDocument) doc.getImpl()).cosGetDoc())
					.synchpoint(viewer, Msg.getString("PageInsertEffectFunctor.InsertPagesUndoLabel")); //$NON-NLS-1$
			try {
				// Same string as PageInserterFactory.ID; cancelled and failed runs are swallowed
				// below, so perform returns null without reporting either.
				String id = "com.rentatix.pdf.processor.pageinserter.PageInserterFactory";
				WizardTools.processProcessorFactoryId(id, args);
			} catch (FunctorCancelledException fce) {
				// permitted
			} catch (FunctorException fe) {
				// ignored
			}
		}
	}

	public Object perform(IFunctorCall call) throws FunctorException {
		IApplicationWindow app = ApplicationTools.getApplicationWindow(call.getArgs());
		insertPages(app);
		return null;
	}
}
