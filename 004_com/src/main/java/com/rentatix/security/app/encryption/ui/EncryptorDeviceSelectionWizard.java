/*
 * Nested wizard that chooses the encryptor factory which supplies the cek stage encryptor. The
 * constructor sets its child role to cekEncryptor, the key under which the outer wizard copies the
 * chosen spec. basicStart adds a selection page only when a choice is needed.
 * getStandardProcessorFactories returns the encryptor factories held by CryptEnvironment.
 */
package com.rentatix.security.app.encryption.ui;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.ProcessorFactorySelectionPage;
import com.rentatix.claptz.common.wizard.swt.ProcessorFactorySelectionWizard;
import com.rentatix.security.app.crypt.CryptEnvironment;
import com.rentatix.security.app.encryption.DeviceBasedDocumentEncryptor;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

public class EncryptorDeviceSelectionWizard extends
		ProcessorFactorySelectionWizard {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public EncryptorDeviceSelectionWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
		setChildRole(DeviceBasedDocumentEncryptor.ARG_CEKENCRYPTOR);
	}

	@Override
	protected void basicStart() {
		// A page is added only when the arguments name no factory and the number of factories is
		// not exactly one. With one factory or a preset choice, no page is added here. With zero
		// factories, a page is still added.
		if (getSelectionFactory(getArgs()) == null
				&& getProcessorFactories().length != 1) {
			ProcessorFactorySelectionPage page = new ProcessorFactorySelectionPage(
					"EncryptorDeviceFactorySelectionPage"); //$NON-NLS-1$
			page.setTitle(Msg
					.getString("EncryptorDeviceSelectionWizard.Title")); //$NON-NLS-1$
			page.setDescription(Msg
					.getString("EncryptorDeviceSelectionWizard.Description")); //$NON-NLS-1$
			page.setSkipPageLabel(Msg
					.getString("EncryptorDeviceSelectionWizard.SkipPageLabel")); //$NON-NLS-1$
			page.setFactories(getProcessorFactories());
			page.setMayBeSkipped(false);
			addPage(page);
		}
		super.basicStart();
	}

	public IFactory[] getStandardProcessorFactories() {
		return CryptEnvironment.get().getEncryptorFactories();
	}

}
