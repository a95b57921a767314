/*
 * Composes an import wizard from a nested device-selection wizard, created by factory id with this
 * wizard's args, followed by destination and trusted pages. On finish it copies the instance spec
 * under the child wizard's role from the child's args into this wizard's args, then runs the
 * inherited finish.
 */
package com.rentatix.security.certstore.certs;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;

import de.obvara.tools.exception.TunnelingException;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class CertificateImporterWizard extends CommonWizard {

	private ImportCertificateWizard deviceSelectionWizard;

	public CertificateImporterWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
		setForcePreviousAndNextButtons(true);
		setDefaultImageName("icons/certificate_import");
	}

	@Override
	protected boolean basicPerformFinish() {
		// deviceSelectionWizard is only assigned in basicStart, so finishing before start fails
		// here.
		String childRole = deviceSelectionWizard.getChildRole();
		InstanceSpec spec = InstanceSpec.get(deviceSelectionWizard.getArgs(),
				childRole, Object.class, null);
		// The spec has to be copied before super.basicPerformFinish, so that the inherited finish
		// sees the chosen device in this wizard's args.
		InstanceSpec.put(getArgs(), childRole, spec);
		return super.basicPerformFinish();
	}

	@Override
	protected void basicStart() {
		super.basicStart();
		try {
			deviceSelectionWizard = (ImportCertificateWizard) WizardTools
					.createWizard(ImportCertificateWizardFactory.ID, getArgs());
		} catch (ObjectCreationException e) {
			// basicStart cannot throw the checked creation exception, so it is wrapped in
			// TunnelingException.
			throw new TunnelingException(e);
		}
		// The pages are added in this order after the child wizard.
		addWizard(deviceSelectionWizard);
		addPage(new DestinationPage());
		addPage(new TrustedPage());
	}

}
