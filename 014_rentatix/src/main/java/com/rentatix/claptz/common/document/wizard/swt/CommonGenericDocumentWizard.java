package com.rentatix.claptz.common.document.wizard.swt;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;

import de.obvara.tools.exception.TunnelingException;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jface.ChildWizardException;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A document wizard with nothing of its own: the pages come from the wizards it adds and the
 * arguments declared by its factory and the target factory. It adds the factory selection wizard
 * of {@link #getFactorySelectionWizardId()} on its arguments (with the document), which launches
 * the chosen processor when this wizard launches; the chosen factory is kept under
 * {@link #getChildRole()}.
 */
public abstract class CommonGenericDocumentWizard extends CommonDocumentWizard {

	private CommonWizard factorySelectionWizard;

	public CommonGenericDocumentWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
		setForcePreviousAndNextButtons(true);
	}

	@Override
	protected boolean basicPerformFinish() {
		String childRole = getChildRole();
		InstanceSpec.put(getArgs(), childRole,
				InstanceSpec.get(factorySelectionWizard.getArgs(), childRole, Object.class, null));
		try {
			setResult(factorySelectionWizard.getResult());
		} catch (FunctorException e) {
			throw new ChildWizardException(e);
		}
		return super.basicPerformFinish();
	}

	@Override
	protected void basicStart() {
		super.basicStart();
		getArgs().put(ARG_DOCUMENT, getDocument());
		try {
			factorySelectionWizard = (CommonWizard) WizardTools.createWizard(getFactorySelectionWizardId(),
					getArgs());
		} catch (ObjectCreationException e) {
			throw new TunnelingException(e);
		}
		factorySelectionWizard.setLaunchTarget(isLaunchTarget());
		addWizard(factorySelectionWizard);
	}

	/**
	 * The role under which the factory selection wizard keeps the chosen factory.
	 */
	protected abstract String getChildRole();

	/**
	 * The id of the factory of the wizard that selects the processor factory.
	 */
	protected abstract String getFactorySelectionWizardId();
}
