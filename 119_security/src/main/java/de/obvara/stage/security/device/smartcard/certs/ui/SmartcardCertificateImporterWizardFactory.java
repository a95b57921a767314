/*
 * Creates SmartcardCertificateImporterWizard instances from the given args, with itself as
 * factory, and targets the SmartcardCertificateImporterFactory id.
 */
package de.obvara.stage.security.device.smartcard.certs.ui;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.stage.security.device.smartcard.certs.SmartcardCertificateImporterFactory;
import de.obvara.tools.functor.IArgs;

public class SmartcardCertificateImporterWizardFactory extends
		CommonWizardFactory {

	@Override
	protected IWizard basicCreateInstance(IArgs args) {
		return new SmartcardCertificateImporterWizard(this, args);
	}

	@Override
	protected String getTargetFactoryId() {
		return SmartcardCertificateImporterFactory.ID;
	}
}
