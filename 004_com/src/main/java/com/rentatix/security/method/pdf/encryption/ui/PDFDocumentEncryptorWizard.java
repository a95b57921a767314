/*
 * Builds the encryption wizard's page sequence from the state of the PDF in the "document"
 * argument. A signed document gets only the not-supported page. Otherwise the intro page is added
 * only when the document is already encrypted, followed by the revision, permissions and user
 * password pages. The processor returned is the current application subject.
 */
package com.rentatix.security.method.pdf.encryption.ui;

import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.security.document.encryption.ui.CommonDocumentEncryptorWizard;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

public class PDFDocumentEncryptorWizard extends CommonDocumentEncryptorWizard {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public PDFDocumentEncryptorWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
		setWindowTitle(Msg.getString("EncryptorWizard.title"));
	}

	@Override
	protected void basicStart() {

		super.basicStart();

		// Same precondition as the revision page: the "document" argument must hold an IDocument
		// backed by a PDDocument.
		final IDocument document = (IDocument) getArgs().get("document", null);
		final PDDocument pdDoc = (PDDocument) document.getImpl();

		// Check for signatures in document
		if (pdDoc.isSigned()) {
			// Encryption pages are never added for a signed document, so the user cannot step into
			// the settings pages.
			addPage(new EncryptorWizardPageNotSupported("Encrypt")); //$NON-NLS-1$

		} else {
			// A non-null read security handler means the document is already encrypted, and only
			// then is the intro page shown.
			if (pdDoc.cosGetDoc().stGetDoc().getReadSecurityHandler() != null) {
				addPage(new EncryptorWizardPageIntro("Encrypt")); //$NON-NLS-1$
			}
			addPage(new EncryptorWizardPageRevision("Encrypt")); //$NON-NLS-1$
			addPage(new EncryptorWizardPagePermissions("Encrypt")); //$NON-NLS-1$
			addPage(new EncryptorWizardPageUserPassword("Encrypt")); //$NON-NLS-1$
		}
	}

	@Override
	public IProcessor getProcessor() {
		// Casts whatever the application subject is, so it must implement IProcessor.
		return (IProcessor) ApplicationTools.getApplicationSubject();
	}
}
