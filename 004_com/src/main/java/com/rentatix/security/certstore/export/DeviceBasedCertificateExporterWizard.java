/*
 * Base export wizard that nests a device selection wizard and carries its choice back into its own
 * args. On start it copies its args and lets subclasses add entries through fillDeviceArgs. It
 * then creates an ExportCertificateWizard from that copy and adds it as a child. On finish it
 * takes the instance spec stored under the child wizard's role and puts it into its own args.
 * basicStart must run before basicPerformFinish, which reads the child wizard field.
 */
package com.rentatix.security.certstore.export;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;
import com.rentatix.security.certificate.export.ExportCertificateWizard;
import com.rentatix.security.certificate.export.ExportCertificateWizardFactory;

import de.obvara.tools.exception.TunnelingException;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public abstract class DeviceBasedCertificateExporterWizard extends CommonWizard {

	private ExportCertificateWizard deviceSelectionWizard;

	public DeviceBasedCertificateExporterWizard(IWizardFactory factory,
			IArgs args) {
		super(factory, args);
		setForcePreviousAndNextButtons(true);
		setDefaultImageName("icons/certificate"); //$NON-NLS-1$
	}

	@Override
	protected boolean basicPerformFinish() {
		String childRole = deviceSelectionWizard.getChildRole();
		InstanceSpec spec = InstanceSpec.get(deviceSelectionWizard.getArgs(),
				childRole, Object.class, null);
		// Storing the spec under the same role before the superclass finish runs makes it visible
		// in this wizard's args during that call.
		InstanceSpec.put(getArgs(), childRole, spec);

		return super.basicPerformFinish();
	}

	@Override
	protected void basicStart() {
		super.basicStart();

		IArgs newArgs = getArgs().copy();
		try {
			fillDeviceArgs(newArgs);

			deviceSelectionWizard = (ExportCertificateWizard) WizardTools
					.createWizard(ExportCertificateWizardFactory.ID, newArgs);
		} catch (ObjectCreationException e) {
			// $JL-EXC$
			throw new TunnelingException(e);
		} catch (Exception e) {
			// $JL-EXC$
			// $JL-TUNNEL$
			throw new TunnelingException(e);
		}
		addWizard(deviceSelectionWizard);
	}

	protected void fillDeviceArgs(IArgs args) throws Exception {
	}
}
