/*
 * Base wizard for device based encryption that nests a device selection wizard. basicStart runs
 * the base start, creates the nested wizard from this wizard's arguments through its factory ID,
 * and adds it. On finish, the instance spec chosen in the nested wizard under its child role is
 * copied into this wizard's arguments before the base finish runs. basicStart must therefore run
 * before basicPerformFinish.
 */
package com.rentatix.security.app.encryption.ui;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.security.document.encryption.ui.CommonDocumentEncryptorWizard;

import de.obvara.tools.exception.TunnelingException;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public abstract class DeviceBasedDocumentEncryptorWizard extends
		CommonDocumentEncryptorWizard {

	public static final String ARG_CERTIFICATEFILTER = "certificateFilter"; //$NON-NLS-1$

	private EncryptorDeviceSelectionWizard deviceSelectionWizard;

	protected DeviceBasedDocumentEncryptorWizard(IWizardFactory factory,
			IArgs args) {
		super(factory, args);
		setForcePreviousAndNextButtons(true);
	}

	@Override
	protected boolean basicPerformFinish() {
		String childRole = deviceSelectionWizard.getChildRole();
		InstanceSpec spec = InstanceSpec.get(deviceSelectionWizard.getArgs(),
				childRole, Object.class, null);
		// The selection wizard's child role is cekEncryptor, so the chosen spec lands under the
		// same key that DeviceBasedDocumentEncryptor.getCekEncryptor reads.
		InstanceSpec.put(getArgs(), childRole, spec);
		return super.basicPerformFinish();
	}

	@Override
	protected void basicStart() {
		super.basicStart();

		try {
			deviceSelectionWizard = (EncryptorDeviceSelectionWizard) WizardTools
					.createWizard(EncryptorDeviceSelectionWizardFactory.ID,
							getArgs());
		} catch (ObjectCreationException e) {
			// basicStart declares no checked exception, so a creation failure is rethrown wrapped
			// in TunnelingException.
			throw new TunnelingException(e);
		}
		addWizard(deviceSelectionWizard);
	}

	protected EncryptorDeviceSelectionWizard getDeviceSelectionWizard() {
		return deviceSelectionWizard;
	}

}
