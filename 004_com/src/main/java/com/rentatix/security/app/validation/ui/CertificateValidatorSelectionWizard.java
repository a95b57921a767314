/*
 * Lets the user choose one certificate validator factory and hands on the result of the sub-wizard
 * that the chosen factory creates. basicStart adds a selection page only when the number of
 * processor factories is not exactly one, and then runs the base start. createSelectionWizard
 * passes this wizard's launch-target flag on to each sub-wizard it creates. process copies the
 * sub-wizard's result as this wizard's result. getStandardProcessorFactories returns the factories
 * registered for ICertificateValidator.
 */
package com.rentatix.security.app.validation.ui;

import com.rentatix.claptz.common.wizard.IWizard;
import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;
import com.rentatix.claptz.common.wizard.swt.ProcessorFactorySelectionPage;
import com.rentatix.claptz.common.wizard.swt.ProcessorFactorySelectionWizard;
import com.rentatix.security.app.validation.ICertificateValidator;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

public class CertificateValidatorSelectionWizard extends
		ProcessorFactorySelectionWizard {

	static final private IMessageBundle Msg = PACKAGE.Messages;
	
	public CertificateValidatorSelectionWizard(IWizardFactory factory,
			IArgs args) {
		super(factory, args);
	}

	@Override
	protected void basicStart() {
		// With exactly one factory there is nothing to choose, so no page is added. Zero factories
		// and two or more factories both add the page.
		if (getProcessorFactories().length != 1) {
			ProcessorFactorySelectionPage methodSelectionPage = new ProcessorFactorySelectionPage(
					""); //$NON-NLS-1$
			methodSelectionPage.setTitle(Msg.getString("CertificateValidatorSelectionWizard.SelectionPageLabel")); //$NON-NLS-1$
			methodSelectionPage.setDescription(Msg.getString("CertificateValidatorSelectionWizard.SelectionPageDescription")); //$NON-NLS-1$
			methodSelectionPage.setFactories(getProcessorFactories());
			methodSelectionPage.setMayBeSkipped(false);
			addPage(methodSelectionPage);
		}
		// The base start runs after the selection page is added, so the page is already registered
		// when it runs.
		super.basicStart();
	}

	@Override
	protected IWizard createSelectionWizard(IFactory factory)
			throws ObjectCreationException {
		IWizard wizard = super.createSelectionWizard(factory);
		// Only CommonWizard instances carry a launch-target setting. Any other wizard is returned
		// unchanged.
		if (wizard instanceof CommonWizard) {
			((CommonWizard) wizard).setLaunchTarget(isLaunchTarget());
		}
		return wizard;
	}

	public IFactory[] getStandardProcessorFactories() {
		return Outlet.get().lookupFactories(ICertificateValidator.class);
	}

	protected boolean process() throws FunctorException {
		IWizard selectionWizard = getSelectionWizard();
		// With no selection wizard the result is left as it was, and process still reports
		// success.
		if (selectionWizard != null) {
			setResult(selectionWizard.getResult());
		}
		return true;
	}

}
