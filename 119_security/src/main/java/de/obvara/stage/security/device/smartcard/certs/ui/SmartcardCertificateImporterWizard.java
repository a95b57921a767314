/*
 * A wizard that, after the superclass start, adds a CertificateImporterPage in its default
 * multi-select mode, which stores the chosen certificates in the shared args.
 */
package de.obvara.stage.security.device.smartcard.certs.ui;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;

import de.obvara.tools.functor.IArgs;

public class SmartcardCertificateImporterWizard extends CommonWizard {

	public SmartcardCertificateImporterWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
		setDefaultImageName("icons/certificate_import");
	}

	protected void addSmartcardPage() {
		CertificateImporterPage certificatePage = new CertificateImporterPage();
		addPage(certificatePage);
	}

	@Override
	protected void basicStart() {
		super.basicStart();
		addSmartcardPage();
	}
}
