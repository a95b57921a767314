/*
 * Validates a document's signatures and presents the outcome, either in a state dialog or as a PDF
 * signature report opened in a viewer. The command methods take the document from the call
 * arguments or use the current document, optionally show it in a viewer first and run the document
 * validator factory. showState(IValidationState) turns a state into a node tree and opens
 * StateDialog on the UI thread. Failures are reported through Reporter and not rethrown.
 */
package com.rentatix.security.app.validation;

import com.rentatix.claptz.tools.ui.swt.SWTStageTools;
import com.rentatix.report.base.DocumentReportCreatorFactory;
import com.rentatix.report.common.PDFReportRendererFactory;
import com.rentatix.security.app.validation.details.IStateNode;
import com.rentatix.security.app.validation.details.StateDialog;
import com.rentatix.security.app.validation.details.StateNodeTools;
import com.rentatix.security.document.validation.DocumentValidatorFactory;
import com.rentatix.security.document.validation.IVSSignedDocument;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.DocumentEnvironment;
import de.obvara.document.model.IDocument;
import de.obvara.processor.document.model.IViewer;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.event.wrapper.EventTools;
import de.obvara.tools.event.wrapper.IRequestEvent;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.ui.Toolkit;

import org.eclipse.swt.widgets.Shell;

public class ValidationTools {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * This command shows a dialog reporting status information of digital signed
	 * document
	 * 
	 * @param call
	 *            A functor call.
	 */
	public static void cliPerformValidationDialog(IFunctorCall call) {
		// Works on a copy, so the caller's argument map is never modified by the steps below.
		IArgs args = call.getArgs().copy();
		// The document is closed when the block ends. A null result means no document could be
		// found, and the method returns silently.
		try (IDocument document = DocumentTools.createDocumentOrCurrent(args, "document");) {
			if (document == null) {
				return;
			}
			// The document is opened in a viewer unless "viewDocument" is explicitly false.
			if (ArgTools.getBool(args, "viewDocument", true)) {
				FunctorTools.perform("DocumentViewerFactory", Args.createNamed(
						new Object[] { "document", document }));
			}
			IVSSignedDocument r = (IVSSignedDocument) FunctorTools.perform(DocumentValidatorFactory.ID, args);
			showState(r);
		} catch (Exception e) {
			String title = Msg.getString("ValidationTools.cliPerformValidationDialog.title"); //$NON-NLS-N$
			String message = Msg.getString("ValidationTools.cliPerformValidationDialog.message", e //$NON-NLS-N$
					.getLocalizedMessage());
			Reporter.get().reportError(title, message, e, 0);
		}
	}

	public static void cliPerformValidationReport(IFunctorCall call) {
		IArgs args = call.getArgs().copy();
		try (IDocument document = DocumentTools.createDocumentOrCurrent(args, "document");) {
			if (document == null) {
				return;
			}
			if (ArgTools.getBool(args, "viewDocument", true)) {
				FunctorTools.perform("DocumentViewerFactory", Args.createNamed(
						new Object[] { "document", document }));
			}
			// The report creator receives the document, a model built by the signature report
			// model factory and a PDF renderer, and returns a new document that is then opened in
			// a viewer.
			Args reportArgs = Args.create();
			reportArgs.put("document", document);
			InstanceSpec.put(reportArgs, "model",
					InstanceSpec.createFromFactory(Object.class,
							"de.obvara.stage.report.signature.SignatureReportModelFactory", Args.create()));
			InstanceSpec.put(reportArgs, "renderer",
					InstanceSpec.createFromFactory(Object.class, PDFReportRendererFactory.ID, Args.create()));
			IDocument createDocument = (IDocument) FunctorTools.perform(DocumentReportCreatorFactory.ID, reportArgs);
			FunctorTools.perform("DocumentViewerFactory", Args.createNamed(
					new Object[] { "document", createDocument }));
		} catch (Exception e) {
			String title = Msg.getString("ValidationTools.cliPerformValidationReport.title"); //$NON-NLS-N$
			String message = Msg.getString("ValidationTools.cliPerformValidationReport.message", //$NON-NLS-N$
					e.getLocalizedMessage());
			Reporter.get().reportError(title, message, e, 0);
		}
	}

	public static void showDialog(IFunctorCall call) {
		// The viewer that sent the request event takes precedence, then the current document;
		// nothing happens when neither yields a document.
		IDocument document = null;
		IRequestEvent jEvent = EventTools.getJEvent(call.getArgs());
		if (jEvent != null) {
			Object target = jEvent.getTarget();
			if (target instanceof IViewer) {
				document = ((IViewer) target).getDocument();
			}
		}
		if (document == null) {
			document = DocumentEnvironment.get().getCurrentDocument();
		}
		if (document == null) {
			return;
		}
		showState(document);
	}

	public static void showState(IDocument document) {
		// hold the document while it is validated and its state is shown
		Object hDocument = document.acquire();
		try {
			Args args = Args.create();
			args.put("document", document);

			IVSSignedDocument r = (IVSSignedDocument) FunctorTools.perform(DocumentValidatorFactory.ID, args);
			showState(r);
		} catch (Exception e) {
			String title = Msg.getString("ValidationTools.cliPerformValidationDialog.title"); //$NON-NLS-N$
			String message = Msg.getString("ValidationTools.cliPerformValidationDialog.message", e //$NON-NLS-N$
					.getLocalizedMessage());
			Reporter.get().reportError(title, message, e, 0);
		} finally {
			if (document != null) {
				document.release(hDocument);
			}
		}
	}

	public static void showState(final IValidationState state) {
		// Uses the default parent shell and hides the root node.
		showState(state, null, true);
	}

	public static void showState(final IValidationState state, final Shell shell, final boolean hideRoot) {
		// The node tree is built on the calling thread; only the dialog is created through
		// invokeNow on the UI toolkit. A null shell falls back to the default parent shell.
		final IStateNode stateNode = StateNodeTools.createNode(state);
		Toolkit.get().invokeNow(new Runnable() {
			public void run() {
				Shell dialogShell;
				if (shell != null) {
					dialogShell = shell;
				} else {
					dialogShell = SWTStageTools.getParentShellOrDefault();
				}
				StateDialog dialog;
				dialog = new StateDialog(dialogShell, stateNode, hideRoot);
				dialog.open();
			}
		});
	}

}
