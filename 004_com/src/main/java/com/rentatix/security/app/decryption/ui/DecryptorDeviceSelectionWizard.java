/*
 * Wizard step that picks the decryptor factory for a device-based decryption. The child role is
 * set to the cekDecryptor key, so the parent wizard can read the chosen instance spec from this
 * wizard's args under that key. basicStart adds a selection page that cannot be skipped unless
 * exactly one factory exists, then continues with the superclass start.
 * getStandardProcessorFactories supplies the decryptor factories of the crypt environment.
 */
package com.rentatix.security.app.decryption.ui;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.ProcessorFactorySelectionPage;
import com.rentatix.claptz.common.wizard.swt.ProcessorFactorySelectionWizard;
import com.rentatix.security.app.crypt.CryptEnvironment;
import com.rentatix.security.app.decryption.DeviceBasedDocumentDecryptor;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

public class DecryptorDeviceSelectionWizard extends ProcessorFactorySelectionWizard
		implements IDeviceSelectionWizard {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public DecryptorDeviceSelectionWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
		// DeviceBasedDocumentDecryptorWizard reads this role back in basicPerformFinish to copy
		// the selection, so both sides depend on the same key.
		setChildRole(DeviceBasedDocumentDecryptor.ARG_CEKDECRYPTOR);
	}

	/**
	 * @see com.rentatix.claptz.common.wizard.CommonWizard#basicStart()
	 */
	@Override
	protected void basicStart() {
		// With exactly one factory no page is added. With zero factories, or with two or more, the
		// page is added and lists them.
		if (getProcessorFactories().length != 1) {
			ProcessorFactorySelectionPage page = getProcessorFactorySelectionPage();
			page.setTitle(Msg.getString("DecryptorDeviceSelectionWizard.Title")); //$NON-NLS-1$
			page.setDescription(Msg.getString("DecryptorDeviceSelectionWizard.Description")); //$NON-NLS-1$
			page.setSkipPageLabel(Msg.getString("DecryptorDeviceSelectionWizard.SkipPageLabel")); //$NON-NLS-1$
			page.setFactories(getProcessorFactories());
			// The user must make a selection on this page; it cannot be skipped.
			page.setMayBeSkipped(false);
			addPage(page);
		}
		// continue processing
		super.basicStart();
	}

	/**
	 * @return {@link ProcessorFactorySelectionPage}
	 */
	protected ProcessorFactorySelectionPage getProcessorFactorySelectionPage() {
		// Creates a new page on each call, using a fixed page name. Subclasses can override this
		// to supply a different page.
		return new ProcessorFactorySelectionPage(
				"DecryptorDeviceFactorySelectionPage"); //$NON-NLS-1$
	}

	/**
	 * @see com.rentatix.claptz.common.wizard.swt.ProcessorFactorySelectionWizard#getStandardProcessorFactories()
	 */
	public IFactory[] getStandardProcessorFactories() {
		return CryptEnvironment.get().getDecryptorFactories();
	}

}
