/*
 * Wizard for choosing which signature decorator factory to use. It puts a selection page listing
 * the decorator factories ahead of the inherited start logic and hides that page when there is
 * only one factory to choose from. Child wizards created for the chosen factory inherit this
 * wizard's launch-target setting. process does no work and reports success.
 */
package com.rentatix.security.method.pdf.signing;

import com.rentatix.claptz.common.wizard.IWizard;
import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;
import com.rentatix.claptz.common.wizard.swt.ProcessorFactorySelectionPage;
import com.rentatix.claptz.common.wizard.swt.ProcessorFactorySelectionWizard;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

public class DecoratorSelectionWizard extends ProcessorFactorySelectionWizard {
	private static final String DEFAULT_IMAGE_NAME = "icons/quill"; //$NON-NLS-1$

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public DecoratorSelectionWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
		setDefaultImageName(DEFAULT_IMAGE_NAME);
		// The chosen factory is registered under the "decorator" role, which matches
		// ISignatureDecorator.ARG_DECORATOR.
		setChildRole("decorator"); //$NON-NLS-1$
	}

	@Override
	protected void basicStart() {
		ProcessorFactorySelectionPage selectionPage = new ProcessorFactorySelectionPage(
				"DecoratorFactorySelectionPage");
		selectionPage.setTitle(Msg.getString("DecoratorFactorySelectionPage.Title")); //$NON-NLS-1$
		selectionPage.setDescription(Msg.getString("DecoratorFactorySelectionPage.Description")); //$NON-NLS-1$
		selectionPage.setFactories(getProcessorFactories());
		addPage(selectionPage);
		// With exactly one factory there is nothing to choose, so the page stays in the sequence
		// but is hidden.
		if (getProcessorFactories().length == 1) {
			selectionPage.setHidden(true);
		}
		// The selection page is added before the inherited start runs, so it comes ahead of any
		// pages the parent adds.
		super.basicStart();
	}

	@Override
	protected IWizard createSelectionWizard(IFactory factory) throws ObjectCreationException {
		IWizard instance = super.createSelectionWizard(factory);
		if (instance instanceof CommonWizard) {
			((CommonWizard) instance).setLaunchTarget(isLaunchTarget());
		}
		return instance;
	}

	@Override
	public IFactory[] getStandardProcessorFactories() {
		// The standard choices come from the PDF signature environment's registered decorator
		// factories.
		return PDFSignatureEnvironment.get().getDecoratorFactories();
	}

	@Override
	protected boolean process() throws FunctorException {
		return true;
	}
}
