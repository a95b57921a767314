/*
 * Import wizard that shows the file page in multi-file mode, then the password page, then
 * certificate selection.
 */
package com.rentatix.security.certstore.certs.keystore;

import com.rentatix.claptz.common.wizard.IWizardFactory;

import de.obvara.tools.functor.IArgs;

public class KeystoreCertificateImporterWizard extends KeystoreWizard {

	public KeystoreCertificateImporterWizard(IWizardFactory pFactory, IArgs pArgs) {
		super(pFactory, pArgs);
		setDefaultImageName("icons/certificate_import");
	}

	@Override
	protected void basicStart() {
		super.basicStart();
		addPage(new KeystoreImportFilePage(true));
		addPage(new KeystorePasswordPage());
		addPage(new SelectCertificatePage());
	}

	@Override
	protected void updatePageActivation() {
		super.updatePageActivation();
		// Without a facade, the page registered as "SelectX509" is switched off.
		if (getFacade() == null) {
			getDeactivated().add(getPage("SelectX509"));
		}
	}
}
