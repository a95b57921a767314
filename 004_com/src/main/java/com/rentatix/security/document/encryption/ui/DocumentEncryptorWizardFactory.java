package com.rentatix.security.document.encryption.ui;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;
import com.rentatix.security.app.crypt.CryptEnvironment;

import de.obvara.document.model.IDocument;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Creates the encryption wizard for the document in the "document" argument: the choice among the
 * document encryptors that support the document's type, followed by the wizard of the chosen one.
 */
public class DocumentEncryptorWizardFactory extends CommonWizardFactory {

	public static final String ID = DocumentEncryptorWizardFactory.class.getName();

	@Override
	protected IWizard basicCreateInstance(IArgs args) throws ObjectCreationException {
		IDocument document = (IDocument) args.get("document", null); //$NON-NLS-1$
		if (document == null) {
			throw new ObjectCreationException("no document to encrypt"); //$NON-NLS-1$
		}
		// Checked here so that a document without encryptors fails at creation rather than opening
		// an empty selection.
		IFactory[] factories = CryptEnvironment.get().getDocumentEncryptorFactories(document.getType());
		if (factories.length == 0) {
			throw new ObjectCreationException("no encryptor for document '" //$NON-NLS-1$
					+ document.getLongName() + "'"); //$NON-NLS-1$
		}
		// The arguments are passed on unchanged. The selection wizard reads the document from them
		// and looks the factories up again.
		return new DocumentEncryptorSelectionWizard(this, args);
	}
}
