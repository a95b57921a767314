/*
 * Creates SmartcardCertificateExporterWizard instances from the given args, with itself as
 * factory, and targets the SmartcardCertificateExporterFactory id.
 */
package de.obvara.stage.security.device.smartcard.certs.ui;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.stage.security.device.smartcard.certs.SmartcardCertificateExporterFactory;
import de.obvara.tools.functor.IArgs;

public class SmartcardCertificateExporterWizardFactory extends
		CommonWizardFactory {

	@Override
	protected IWizard basicCreateInstance(IArgs args) {
		return new SmartcardCertificateExporterWizard(this, args);
	}

	@Override
	protected String getTargetFactoryId() {
		return SmartcardCertificateExporterFactory.ID;
	}
}
