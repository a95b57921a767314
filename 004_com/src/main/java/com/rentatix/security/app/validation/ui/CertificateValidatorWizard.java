/*
 * Outer wizard that wraps a CertificateValidatorSelectionWizard and reports that child's result as
 * its own. basicStart first builds an instance spec from this wizard's arguments and passes it to
 * the child under the "selection" key. It then creates the child through its factory ID and adds
 * it. basicPerformFinish copies the child's chosen spec, under the child's role, back into this
 * wizard's arguments before the base finish runs. basicGetResult and basicPerformFinish both need
 * basicStart to have set methodSelectionWizard.
 */
package com.rentatix.security.app.validation.ui;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;

import de.obvara.tools.exception.TunnelingException;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class CertificateValidatorWizard extends CommonWizard {

	private CertificateValidatorSelectionWizard methodSelectionWizard;

	public CertificateValidatorWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
		setForcePreviousAndNextButtons(true);
		setDefaultImageName("icons/certificate"); //$NON-NLS-1$
	}

	protected Object basicGetResult() {
		try {
			// A FunctorException from the child is swallowed and reported as a null result.
			return methodSelectionWizard.getResult();
		} catch (FunctorException e) {
			return null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rentatix.claptz.common.wizard.
	 * swt.CommonWizard#basicPerformFinish()
	 */
	@Override
	protected boolean basicPerformFinish() {
		String childRole = methodSelectionWizard.getChildRole();
		InstanceSpec result = InstanceSpec.get(methodSelectionWizard.getArgs(),
				childRole, Object.class, null);
		// The copy is made before the base finish is called, so this wizard's arguments already
		// hold the child's spec when it runs.
		InstanceSpec.put(getArgs(), childRole, result);
		return super.basicPerformFinish();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.rentatix.claptz.common.wizard.swt.CommonWizard#basicStart()
	 */
	@Override
	protected void basicStart() {
		super.basicStart();
		try {
			InstanceSpec currentSpec = InstanceSpec.createFromFactory(
					Object.class, (String) null, getArgs());
			Args args = Args.create();
			InstanceSpec.put(args, "selection", currentSpec); //$NON-NLS-1$
			// The cast holds because the factory registered under this ID,
			// CertificateValidatorSelectionWizardFactory, creates
			// CertificateValidatorSelectionWizard.
			methodSelectionWizard = (CertificateValidatorSelectionWizard) WizardTools
					.createWizard(
							CertificateValidatorSelectionWizardFactory.ID,
							args);
			// The child passes this flag on to each sub-wizard it creates in
			// createSelectionWizard.
			methodSelectionWizard.setLaunchTarget(true);
		} catch (ObjectCreationException e) {
			// basicStart declares no checked exceptions, so the checked ObjectCreationException is
			// wrapped in the unchecked TunnelingException.
			throw new TunnelingException(e);
		}
		// This line is reached only when the child was created, because a creation failure has
		// already thrown.
		addWizard(methodSelectionWizard);
	}

	protected CertificateValidatorSelectionWizard getMethodSelectionWizard() {
		return methodSelectionWizard;
	}

}
