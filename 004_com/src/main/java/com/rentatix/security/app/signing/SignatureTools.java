package com.rentatix.security.app.signing;

import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.claptz.tools.ui.swt.SWTStageTools;
import com.rentatix.security.app.common.ui.DocumentChangedMessageDialog;
import com.rentatix.security.document.signing.ui.DocumentSignerWizardFactory;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

/**
 * Common functions that relate to signing.
 */
public class SignatureTools {

	private static final ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static void cliPerformSignatureWizard(IFunctorCall call) {
		// Works on a copy so the wizard cannot change the caller's arguments.
		IArgs args = call.getArgs().copy();
		try (IDocument document = DocumentTools.createDocumentOrCurrent(args, "document")) {
			if (document == null) {
				// No document given and none current, so there is nothing to sign.
				return;
			}
			WizardTools.processWizardFactoryId(DocumentSignerWizardFactory.ID, args);
		} catch (FunctorCancelledException e) {
			// ignore
		} catch (Exception e) {
			String msgTitle = Msg.getString("SignatureTools.cliPerformSignatureWizard.title"); //$NON-NLS-1$
			String msgMessage = Msg.getString("SignatureTools.cliPerformSignatureWizard.message", //$NON-NLS-1$
					e.getLocalizedMessage());
			// Any other failure is reported to the user instead of being thrown to the command
			// line caller.
			Reporter.get().reportError(msgTitle, msgMessage, e, 0);
		}
	}

	/**
	 * Ensure that document is not changed while it will be signed.
	 * 
	 * @param document
	 *            A document to sign
	 */
	public static boolean isDocumentSignable(IDocument document) {
		// no document to sign
		if (document == null) {
			return false;
		}
		// not changed not necessary to save the document
		if (!document.isChanged()) {
			// An unchanged document matches its saved state and can be signed as it is.
			return true;
		}
		// if the user dont want to auto save the document, (re)ask the question
		if (!SignatureEnvironment.get().isAutoSaveDocument()) {
			DocumentChangedMessageDialog dialog = new DocumentChangedMessageDialog(SWTStageTools.getParentShellOrDefault(), document);
			dialog.open();
			// The user's choice is remembered for the session, so once auto save is on the dialog
			// is no longer shown.
			SignatureEnvironment.get().setAutoSaveDocument(dialog.isAutoSaveDocument());
		}
		if (SignatureEnvironment.get().isAutoSaveDocument()) {
			saveDocument(document);
			// A failed save only logs a warning, so the document counts as signable only if it is
			// really unchanged now.
			return !document.isChanged();
		}
		// The user declined saving, so signing a document with unsaved edits is refused.
		return false;
	}

	/**
	 * Perform a document signature operation using the default workflow.
	 * 
	 * @param call
	 *            A FunctorCall. The document to sign may be passed in the call
	 *            arguments
	 */
	public static void performSignatureWizard(IFunctorCall call) {
		IArgs args = call.getArgs();
		try (IDocument document = DocumentTools.createDocumentOrCurrent(args, "document")) {
			// Signing is dispatched through the document's "application_sign" operation rather
			// than calling the wizard directly.
			document.invoke("application_sign", args);
		} catch (Exception e) {
			// Cancellation may arrive wrapped, so the cause is checked as well as the exception
			// itself.
			Throwable t = e.getCause() == null ? e : e.getCause();
			if (t instanceof FunctorCancelledException) {
				// ignore
			} else {
				String msgTitle = Msg.getString("SignatureTools.performSignatureWizard.title"); //$NON-NLS-1$
				String msgMessage = Msg.getString("SignatureTools.performSignatureWizard.message", //$NON-NLS-1$
						t.getLocalizedMessage());
				Reporter.get().reportError(msgTitle, msgMessage, t, 0);
			}
		}
	}

	protected static void saveDocument(IDocument document) {
		try {
			Args args = Args.create();
			args.put("document", document);
			args.put("locatorRecentContext", null);
			// Save errors are logged rather than thrown; the caller detects failure through
			// isChanged.
			FunctorTools.perform("com.rentatix.application.document.processor.DocumentSaverFactory", args);
		} catch (Exception e) {
			Log.log(Level.WARN, "can't save document '" + document.getLongName() + "'", e);
		}
	}

}
