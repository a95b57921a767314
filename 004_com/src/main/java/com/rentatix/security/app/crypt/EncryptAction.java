/*
 * Menu action that encrypts the document in the current application window by running the document
 * encryptor wizard. It is enabled only when the window's subject is a document processor holding a
 * document whose type has at least one matching factory in CryptEnvironment. Before the wizard
 * runs, perform requires the document to have no unsaved changes. A changed document is either
 * saved automatically or answered with DocumentChangedMessageDialog, whose checkbox updates the
 * shared auto-save preference. The constructor publishes the newest instance through get.
 */
package com.rentatix.security.app.crypt;

import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationSubject;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.claptz.tools.ui.swt.SWTStageTools;
import com.rentatix.security.app.common.ui.DocumentChangedMessageDialog;
import com.rentatix.security.document.encryption.ui.DocumentEncryptorWizardFactory;

import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.tools.action.Action;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.yalf.api.Level;

public class EncryptAction extends Action {

	private static EncryptAction INSTANCE;

	private static final IMessageBundle Msg = PACKAGE.Messages;


	public static EncryptAction get() {
		return INSTANCE;
	}

	/**
	 * Each construction overwrites INSTANCE, so get returns the last instance created, or null
	 * before any exists.
	 */
	public EncryptAction() {
		INSTANCE = this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isChecked(IFunctorCall functor) {
		return false;
	}

	private boolean isDocumentEncryptable(IDocument document) {
		// An unchanged document goes straight to the wizard.
		if (!document.isChanged()) {
			return true;
		}
		// The dialog appears only while auto-save is off. Its checkbox result is stored in the
		// preference, so ticking it stops the dialog from showing on later encryptions.
		if (!CryptEnvironment.get().isAutoSaveDocument()) {
			DocumentChangedMessageDialog dialog = new DocumentChangedMessageDialog(SWTStageTools.getParentShellOrDefault(), document);
			dialog.open();
			CryptEnvironment.get().setAutoSaveDocument(dialog.isAutoSaveDocument());
		}
		// Read again because the dialog may have just changed it. After saving, the document
		// counts as encryptable only if the save cleared its changed state; a failed save is only
		// logged and leaves it changed.
		if (CryptEnvironment.get().isAutoSaveDocument()) {
			saveDocument(document);
			return !document.isChanged();
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isEnabled(IFunctorCall functor) {
		IApplicationWindow window = ApplicationTools.getApplicationWindow(functor.getArgs());
		if (window == null) {
			return false;
		}
		IApplicationSubject subject = window.getSubject();
		if (subject instanceof IDocumentProcessor) {
			IDocument document = ((IDocumentProcessor) subject).getDocument();
			if (document != null) {
				return isEncryptorAvailable(document.getType());
			}
		}
		return false;
	}

	protected boolean isEncryptorAvailable(IDocumentType docType) {
		if (docType == null) {
			return false;
		}
		IFactory[] encryptors = CryptEnvironment.get().getDocumentEncryptorFactories(docType);
		return encryptors.length > 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object perform(IFunctorCall functor) {
		// Relies on the state isEnabled checked: a window must exist and its subject must be an
		// IDocumentProcessor, or the lookup or cast fails here.
		IApplicationWindow window = ApplicationTools.getApplicationWindow(functor.getArgs());
		IApplicationSubject subject = window.getSubject();
		IDocument document = ((IDocumentProcessor) subject).getDocument();
		if (!isDocumentEncryptable(document)) {
			return null;
		}
		Args args = Args.create();
		args.put("document", document);
		try {
			return WizardTools.processWizardFactoryId(DocumentEncryptorWizardFactory.ID, args);
		} catch (FunctorCancelledException e) {
			// ignore
		} catch (FunctorException e) {
			// Other functor failures are reported under a fixed title; a cancelled wizard returns
			// null silently.
			Reporter.get().reportError("Error", e.getMessage(), e, 0);
		}
		return null;
	}

	protected void saveDocument(IDocument document) {
		try {
			Args args = Args.create();
			args.put("document", document);
			args.put("locatorRecentContext", null);
			// The saver is called by its functor id. Any exception is logged as a warning and not
			// passed on, so isDocumentEncryptable detects the failure through isChanged.
			FunctorTools.perform("com.rentatix.application.document.processor.DocumentSaverFactory", args);
		} catch (Exception e) {
			PACKAGE.Log.log(Level.WARN, "can't save document '" + document.getLongName() + "'", e);
		}
	}

}
