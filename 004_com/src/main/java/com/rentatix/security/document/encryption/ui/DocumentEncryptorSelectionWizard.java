package com.rentatix.security.document.encryption.ui;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.ProcessorFactorySelectionPage;
import com.rentatix.claptz.common.wizard.swt.ProcessorFactorySelectionWizard;
import com.rentatix.security.app.crypt.CryptEnvironment;

import de.obvara.document.model.IDocument;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

/**
 * Selects one of the document encryptors of the document's type (the page is hidden when there is
 * only one), adds the wizard of the chosen encryptor and runs the encryptor on finish.
 */
public class DocumentEncryptorSelectionWizard extends ProcessorFactorySelectionWizard {

	private static final String DEFAULT_IMAGE_NAME = "icons/lock"; //$NON-NLS-1$

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public DocumentEncryptorSelectionWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
		setDefaultImageName(DEFAULT_IMAGE_NAME);
	}

	@Override
	protected void basicStart() {
		ProcessorFactorySelectionPage page = new ProcessorFactorySelectionPage(
				"DocumentEncryptorFactorySelectionPage"); //$NON-NLS-1$
		page.setTitle(Msg.getString("DocumentEncryptorFactorySelectionPage.Title")); //$NON-NLS-1$
		page.setDescription(Msg.getString("DocumentEncryptorFactorySelectionPage.Description")); //$NON-NLS-1$
		// DocumentEncryptorWizardFactory creates this wizard only after finding at least one
		// factory, so when started from there the list is not empty.
		IFactory[] factories = getProcessorFactories();
		page.setFactories(factories);
		// With a single factory there is nothing to choose. The page is still added, only hidden,
		// so that factory still counts as the selection.
		if (factories.length == 1) {
			page.setHidden(true);
		}
		addPage(page);
		// The page is added before super.basicStart, so it comes ahead of any pages the superclass
		// start adds.
		super.basicStart();
	}

	@Override
	protected IArgs getInitialArgs(IFactory factory) {
		IArgs args = super.getInitialArgs(factory);
		// The chosen encryptor's wizard needs the document, so it is copied from this wizard's own
		// arguments.
		args.put("document", getArgs().get("document")); //$NON-NLS-1$ //$NON-NLS-2$
		return args;
	}

	@Override
	public IFactory[] getStandardProcessorFactories() {
		// There is no null check here: the "document" argument must be present.
		// DocumentEncryptorWizardFactory rejects creation without it.
		IDocument document = (IDocument) getArgs().get("document"); //$NON-NLS-1$
		return CryptEnvironment.get().getDocumentEncryptorFactories(document.getType());
	}
}
