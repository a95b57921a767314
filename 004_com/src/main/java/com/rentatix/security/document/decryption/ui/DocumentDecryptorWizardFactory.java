package com.rentatix.security.document.decryption.ui;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;
import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.security.document.decryption.CommonDocumentDecryptor;

import de.obvara.document.model.IDocument;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Creates the decryption wizard for the document in the "document" argument: the wizard of the
 * first registered document decryptor that has one and accepts the arguments.
 */
public class DocumentDecryptorWizardFactory extends CommonWizardFactory {

	public static final String ID = DocumentDecryptorWizardFactory.class.getName();

	@Override
	protected IWizard basicCreateInstance(IArgs args) throws ObjectCreationException {
		IDocument document = (IDocument) args.get("document", null); //$NON-NLS-1$
		if (document == null) {
			throw new ObjectCreationException("no document to decrypt"); //$NON-NLS-1$
		}
		// Only the last creation failure is kept. It is thrown only if no factory produced a
		// wizard.
		ObjectCreationException failure = null;
		// Factories are tried in the order the outlet returns them, so the first one that gives a
		// wizard wins.
		for (IFactory decryptorFactory : Outlet.get().lookupFactories(CommonDocumentDecryptor.class)) {
			try {
				IWizard wizard = WizardTools.createWizardForFactory(decryptorFactory, args);
				// A null wizard means this decryptor offers none for these arguments, so the next
				// factory is tried.
				if (wizard != null) {
					return wizard;
				}
			} catch (ObjectCreationException e) {
				failure = e;
			}
		}
		if (failure != null) {
			throw failure;
		}
		// Reached when no factory gave a wizard and none failed, including when no decryptor is
		// registered at all.
		throw new ObjectCreationException("no decryptor for document '" //$NON-NLS-1$
				+ document.getLongName() + "'"); //$NON-NLS-1$
	}
}
