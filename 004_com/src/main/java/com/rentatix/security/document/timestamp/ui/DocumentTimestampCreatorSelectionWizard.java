/*
 * Lets the user choose one timestamp creator factory and then runs that factory's own wizard.
 * basicStart fills a selection page from getProcessorFactories and hides the page when there is
 * only one factory. The sub-wizard for the chosen factory receives the "document" argument through
 * getInitialArgs and this wizard's launch-target flag through createSelectionWizard. process
 * copies the sub-wizard's result as this wizard's result.
 */
package com.rentatix.security.document.timestamp.ui;

import com.rentatix.claptz.common.wizard.IWizard;
import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;
import com.rentatix.claptz.common.wizard.swt.ProcessorFactorySelectionPage;
import com.rentatix.claptz.common.wizard.swt.ProcessorFactorySelectionWizard;
import com.rentatix.security.app.timestamp.TimestampEnvironment;
import com.rentatix.security.document.timestamp.IDocumentTimestampCreator;

import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Select a factory from {@link IDocumentTimestampCreatorFactory} and configure
 * it
 * 
 */
public class DocumentTimestampCreatorSelectionWizard extends
		ProcessorFactorySelectionWizard {

	private static final String DEFAULT_IMAGE_NAME = "icons/clock"; //$NON-NLS-1$

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public DocumentTimestampCreatorSelectionWizard(IWizardFactory factory,
			IArgs args) {
		super(factory, args);
		setDefaultImageName(DEFAULT_IMAGE_NAME);
		setChildRole(IDocumentTimestampCreator.ARG_DOCUMENTTIMESTAMPCREATOR);
	}

	/*
	 * @see CommonWizard#basicStart()
	 */
	@Override
	protected void basicStart() {
		ProcessorFactorySelectionPage page = new ProcessorFactorySelectionPage(
				"DocumentTimestampCreatorFactorySelectionPage"); //$NON-NLS-1$
		page.setTitle(Msg.getString(
				"DocumentTimestampCreatorFactorySelectionPage.Title", //$NON-NLS-1$
				new Object[] {}));
		page.setDescription(Msg.getString(
				"DocumentTimestampCreatorFactorySelectionPage.Description", //$NON-NLS-1$
				new Object[] {}));
		IFactory[] factories = getProcessorFactories();
		page.setFactories(factories);
		// With exactly one factory there is nothing to choose, so the page is hidden but still
		// added.
		if (factories.length == 1) {
			page.setHidden(true);
		}
		addPage(page);
		// The selection page is added before super.basicStart, so it comes ahead of any pages that
		// the base class adds.
		super.basicStart();
	}

	@Override
	protected IWizard createSelectionWizard(IFactory factory)
			throws ObjectCreationException {
		/*
		 * modify the launch target
		 */
		IWizard selectionWizard = super.createSelectionWizard(factory);
		if (selectionWizard instanceof CommonWizard) {
			((CommonWizard) selectionWizard).setLaunchTarget(isLaunchTarget());
		}
		return selectionWizard;
	}

	@Override
	protected IArgs getInitialArgs(IFactory factory) {
		/*
		 * Pass the required "document" property to the sub - wizard.
		 */
		IArgs args = super.getInitialArgs(factory);
		// The timestamp sub-wizards read their document from the "document" argument, so it is
		// copied over from this wizard's args.
		args.put("document", //$NON-NLS-1$
				getArgs().get("document")); //$NON-NLS-1$
		return args;
	}

	public IFactory[] getStandardProcessorFactories() {
		// Stays null when no document was passed, and is handed on as is to
		// getDocumentTimestampCreatorFactories.
		IDocumentType targetType = null;
		IDocument document = (IDocument) getArgs().get(
				"document"); //$NON-NLS-1$
		if (document != null) {
			targetType = document.getType();
		}
		return TimestampEnvironment.get()
				.getDocumentTimestampCreatorFactories(targetType);
	}

	protected boolean process() throws FunctorException {
		// Without a sub-wizard the result is left unset, but the method still reports success.
		if (getSelectionWizard() != null) {
			setResult(getSelectionWizard().getResult());
		}
		return true;
	}
}
