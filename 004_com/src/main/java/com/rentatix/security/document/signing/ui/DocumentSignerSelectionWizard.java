/*
 * Lets the user pick a document signer factory from those SignatureEnvironment reports for the
 * "document" arg, and keeps the choice under the child role "documentSigner". basicStart adds the
 * selection page before delegating to the base start. The page can be hidden through
 * isShowSelectionPage. Each wizard created for a chosen factory inherits this wizard's
 * launch-target setting, and its initial args receive the "document" arg. process adopts the
 * chosen sub-wizard's result as this wizard's result.
 */
package com.rentatix.security.document.signing.ui;

import com.rentatix.claptz.common.wizard.IWizard;
import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;
import com.rentatix.claptz.common.wizard.swt.ProcessorFactorySelectionPage;
import com.rentatix.claptz.common.wizard.swt.ProcessorFactorySelectionWizard;
import com.rentatix.security.app.signing.SignatureEnvironment;

import de.obvara.document.model.IDocument;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Wizard zur Ausw&auml;hl eines Document-Signerns aus den in der SigningEngine
 * gemeldeten.
 * 
 */
public class DocumentSignerSelectionWizard extends ProcessorFactorySelectionWizard {

	static private final String DEFAULT_IMAGE_NAME = "icons/quill"; //$NON-NLS-1$

	static private final IMessageBundle Msg = PACKAGE.Messages;

	public DocumentSignerSelectionWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
		setDefaultImageName(DEFAULT_IMAGE_NAME);
		setChildRole("documentSigner");
	}

	@Override
	protected void basicStart() {
		ProcessorFactorySelectionPage page = new ProcessorFactorySelectionPage(
				"DocumentSignerFactorySelectionPage");
		page.setTitle(Msg.getString("DocumentSignerFactorySelectionPage.Title"));
		page.setDescription(Msg.getString("DocumentSignerFactorySelectionPage.Description"));
		page.setFactories(getProcessorFactories());
		// The page is still added when hidden, so it stays in the page list but is not shown.
		page.setHidden(!isShowSelectionPage());
		addPage(page);
		super.basicStart();
	}

	@Override
	protected IWizard createSelectionWizard(IFactory factory)
			throws ObjectCreationException {
		IWizard wizard = super.createSelectionWizard(factory);
		// Only CommonWizard instances receive the launch-target setting. Other IWizard types are
		// returned unchanged.
		if (wizard instanceof CommonWizard) {
			((CommonWizard) wizard).setLaunchTarget(isLaunchTarget());
		}
		return wizard;
	}

	@Override
	protected IArgs getInitialArgs(IFactory selectedFactory) {
		IArgs initialArgs = super.getInitialArgs(selectedFactory);
		String documentArgName = "document";
		// The document is copied even when it is absent, in which case the key is put with
		// whatever the get returns.
		initialArgs.put(documentArgName, getArgs().get(documentArgName));
		return initialArgs;
	}

	public IFactory[] getStandardProcessorFactories() {
		String documentArgName = "document";
		IDocument document = (IDocument) getArgs().get(documentArgName);
		// The document may be null here if the args lack it. The environment decides what to offer
		// in that case.
		return SignatureEnvironment.get().getDocumentSignerFactories(document);
	}

	protected boolean process() throws FunctorException {
		// Without a sub-wizard the result is left untouched, yet the method still reports success.
		if (getSelectionWizard() != null) {
			setResult(getSelectionWizard().getResult());
		}
		return true;
	}
}
