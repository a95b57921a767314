/*
 * Base decryption wizard that nests the device selection wizard and adds a summary page after it.
 * basicStart runs the standard setup, creates the nested wizard by its factory ID with this
 * wizard's args, and adds it. It then adds a summary page that can be skipped and also serves as
 * the error page. On finish, the instance spec chosen in the nested wizard under its child role is
 * copied into this wizard's args before the superclass finish runs.
 */
package com.rentatix.security.app.decryption.ui;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.claptz.common.wizard.swt.SummaryPage;
import com.rentatix.security.document.decryption.ui.CommonDocumentDecryptorWizard;

import de.obvara.tools.exception.TunnelingException;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

import org.eclipse.jface.dialogs.IDialogConstants;

public abstract class DeviceBasedDocumentDecryptorWizard extends
		CommonDocumentDecryptorWizard {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * argument key for the certificate filter.
	 */
	public static final String ARG_CERTIFICATEFILTER = "certificateFilter";

	private DecryptorDeviceSelectionWizard deviceSelectionWizard;

	protected DeviceBasedDocumentDecryptorWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);

		// Previous and Next buttons are always shown, even while the summary page can be skipped.
		setForcePreviousAndNextButtons(true);
	}

	@Override
	protected boolean basicPerformFinish() {
		// basicStart must have run first; otherwise deviceSelectionWizard is null here.
		String childRole = deviceSelectionWizard.getChildRole();
		InstanceSpec processorSpec = InstanceSpec.get(deviceSelectionWizard
				.getArgs(), childRole, Object.class, null);
		// The copy is stored under the same role key, cekDecryptor, so later processing finds the
		// selected decryptor factory under that argument.
		InstanceSpec.put(getArgs(), childRole, processorSpec);
		return super.basicPerformFinish();
	}

	@Override
	protected void basicStart() {
		// perform any standard initialization
		super.basicStart();
		// now create the wizard specific pages
		try {
			// The checked creation exception is wrapped in an unchecked TunnelingException,
			// because basicStart cannot declare it.
			deviceSelectionWizard = (DecryptorDeviceSelectionWizard) createDeviceSelectionWizard();
		} catch (ObjectCreationException e) {
			throw new TunnelingException(e);
		}
		addWizard(deviceSelectionWizard);

		SummaryPage page = new SummaryPage(SummaryPage.class.getName());
		page.setMayBeSkipped(true);
		// The preamble is formatted with the Finish button label, so the text can name the button
		// the user must press.
		page.setSummaryPreamble(Msg.getString(
				"DeviceBasedDocumentDecryptorWizard.SummaryPreamble", //$NON-NLS-1$
				IDialogConstants.FINISH_LABEL));
		addPage(page);
		// The same page serves as the summary and the error page, so errors are shown in the place
		// where the result would be.
		setErrorPage(page);
	}

	protected IDeviceSelectionWizard createDeviceSelectionWizard()
			throws ObjectCreationException {
		// Overrides must return a DecryptorDeviceSelectionWizard, because basicStart casts the
		// result to that type.
		return (DecryptorDeviceSelectionWizard) WizardTools.createWizard(
				DecryptorDeviceSelectionWizardFactory.ID, getArgs());
	}

	protected IDeviceSelectionWizard getDeviceSelectionWizard() {
		return deviceSelectionWizard;
	}

}
