package com.rentatix.security.app.timestamp;

import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.claptz.tools.ui.swt.SWTStageTools;
import com.rentatix.security.app.common.ui.DocumentChangedMessageDialog;
import com.rentatix.security.document.timestamp.ui.DocumentTimestampCreatorWizardFactory;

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

public class TimestampTools {

	private static final ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Perform a timestamp wizard in a document context.
	 *
	 * The processing functor is able to build the initial argument map as well
	 * as to allow for a user interaction during the wizard. It is registered for
	 * processing under the id
	 * {@link DocumentTimestampCreatorWizardFactory#ID}.
	 *
	 * @param locatorDevice
	 */
	public static void cliPerformTimestampWizard(IFunctorCall locatorDevice) {
		// The arguments are copied so wizard changes do not leak back into the caller's call.
		IArgs args = locatorDevice.getArgs().copy();

		try (IDocument document = DocumentTools.createDocumentOrCurrent(
				args, "document")) {
			// With no document to work on the wizard is skipped without any report.
			if (document == null) {
				return;
			}
			WizardTools.processWizardFactoryId(
					DocumentTimestampCreatorWizardFactory.ID, args);
		} catch (FunctorCancelledException e) {
			// ignore
			;
		} catch (Exception e) {
			String message = Msg.getString(
					"TimestampTools.cliPerformTimestampCreatorWizard.title",
					new Object[] {});

			String detail = Msg.getString(
					"TimestampTools.cliPerformTimestampCreatorWizard.message",
					new Object[] {
							e.getLocalizedMessage()
					});

			Reporter.get().reportError(
					message,
					detail, e,
					0);
		}
	}

	/**
	 * Check if the document may be processed. May handle based on the user
	 * configuration issues about saving.
	 *
	 * @param document
	 * @return true if the document is unchanged or could be saved
	 */
	public static boolean isDocumentSignable(IDocument document) {
		// Returns true only when the document is unchanged or saving left it unchanged.
		if (document == null) {
			return false;
		}
		if (!document.isChanged()) {
			return true;
		}
		boolean auto = TimestampEnvironment.get().isAutoSaveDocument();
		if (!auto) {
			// Without auto-save the user is asked; the choice becomes the new session setting and
			// is persisted when the environment is destroyed.
			DocumentChangedMessageDialog dialog = new DocumentChangedMessageDialog(
					SWTStageTools.getParentShellOrDefault(), document);
			dialog.open();
			TimestampEnvironment.get().setAutoSaveDocument(dialog.isAutoSaveDocument());
		}

		// Re-read because the dialog may have just enabled auto-save.
		auto = TimestampEnvironment.get().isAutoSaveDocument();
		if (auto) {
			saveDocument(document);
			// A failed save is only logged, so the document stays changed and this yields false.
			return !document.isChanged();
		}
		return false;
	}

	/**
	 * Perform a timestamp wizard in a document context by invoking the
	 * document's timestamp entry.
	 *
	 * @param locatorDevice
	 */
	public static void performTimestampWizard(
			IFunctorCall locatorDevice) {
		IArgs args = locatorDevice.getArgs();
		try (IDocument document = DocumentTools.createDocumentOrCurrent(
				args, "document")) {
			// Goes through the document's own "application_createTimestamp" entry instead of the
			// wizard factory directly.
			document.invoke("application_createTimestamp", args);
		} catch (Exception e) {
			// Invocation may wrap the real error, so the cause is examined; a wrapped cancel is
			// treated as a plain user cancel.
			Throwable cause = e.getCause() == null ? e : e.getCause();
			if (cause instanceof FunctorCancelledException) {
				return;
			}

			String message = Msg.getString(
					"TimestampTools.performTimestampCreatorWizard.title",
					new Object[] {});

			String detail = Msg.getString(
					"TimestampTools.performTimestampCreatorWizard.message",
					new Object[] {
							cause.getLocalizedMessage(),
					});

			Reporter.get().reportError(
					message, detail,
					cause, 0);
		}

	}

	protected static void saveDocument(IDocument document) {
		try {
			Args saverArgs = Args.create();
			saverArgs.put("document", document);
			// Put explicitly as null so the saver gets no recent-file context.
			saverArgs.put("locatorRecentContext", null);
			FunctorTools.perform("com.rentatix.application.document.processor.DocumentSaverFactory", saverArgs);
		} catch (Exception e) {
			Log.log(Level.WARN, "can't save document '"
					+ document.getLongName() + "'", e);
		}
	}

}
