/*
 * Menu action that builds a report for the document of the current application subject and then
 * shows it. It is enabled only when that subject is a document processor holding a document whose
 * type has at least one report model factory. Performing it runs the report creator wizard, opens
 * the resulting document in the document viewer and then releases it. If the wizard is cancelled
 * or creation fails, nothing is opened.
 */
package com.rentatix.report.base.ui;

import com.rentatix.application.document.processor.DocumentViewerFactory;
import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationSubject;
import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.report.base.ReportEnvironment;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.tools.action.Action;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reporter.Reporter;

public class CreateReportAction extends Action {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	protected IDocument basicCreateReport(IDocument inputDocument) {
		IArgs args = Args.create();
		// The wizard receives the subject's current document, taken from getDocument, under the
		// key document.
		args.put("document", getDocument());
		try {
			return (IDocument) WizardTools.processWizardFactoryId(
					DocumentReportCreatorWizardFactory.ID, args);
		} catch (FunctorCancelledException e) {
			// Cancelling the wizard is a normal outcome, so it returns null without an error
			// report.
			return null;
		} catch (Exception e) {
			// Wrapped exceptions are unwrapped one level, so the reported message comes from the
			// underlying cause when there is one.
			Throwable reportMe = e.getCause() == null ? e : e.getCause();
			Reporter.get().reportError(
					Msg.getString("CreateReportAction.error.title", new Object[0]),
					Msg.getString("CreateReportAction.error.message", //$NON-NLS-1$
							new Object[] { reportMe.getLocalizedMessage() }), reportMe, 0);
		}
		return null;
	}

	protected void basicOpenReport(IDocument inputDocument) {
		IArgs args = Args.create();
		args.put("document", inputDocument);
		try {
			FunctorTools.perform(DocumentViewerFactory.ID, args);
		} catch (Exception ex) {
			Throwable reportMe = ex.getCause() == null ? ex : ex.getCause();
			Reporter.get().reportError(
					Msg.getString("CreateReportAction.error.title", new Object[0]),
					Msg.getString("CreateReportAction.error.message", //$NON-NLS-1$
							new Object[] { reportMe.getLocalizedMessage() }), reportMe, 0);
		}
	}

	protected IDocument getDocument() {
		IApplicationSubject subject = ApplicationTools.getApplicationSubject();
		// Any other subject, or none, yields null, which disables the action.
		if (subject instanceof IDocumentProcessor) {
			return ((IDocumentProcessor) subject).getDocument();
		}
		return null;
	}

    @Override
	public boolean isChecked(IFunctorCall call) {
        return false;
    }

    @Override
	public boolean isEnabled(IFunctorCall call) {
		IDocument document = getDocument();
		if (document == null) {
			return false;
		}
		return isReportAvailable(document);
	}

	protected boolean isReportAvailable(IDocument document) {
		IFactory[] factories = ReportEnvironment.get()
				.getDocumentReportModelFactories(document.getType());
		// This uses the same filtering as ReportEnvironment, so enablement follows the model
		// factories registered for the document's type.
		return factories.length > 0;
	}

    @Override
	public Object perform(IFunctorCall call) {
		IDocument source = getDocument();
		IDocument report = basicCreateReport(source);
		if (report != null) {
			try {
				// The finally block releases the report even if opening it throws.
				basicOpenReport(report);
			} finally {
				report.release(report);
			}
		}
		// touch runs whether or not a report was created.
		touch();
		return null;
	}
	
}
