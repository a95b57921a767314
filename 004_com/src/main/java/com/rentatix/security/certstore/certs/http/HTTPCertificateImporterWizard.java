/*
 * After the common start-up it adds a single HTTPAddressPage, whose committed values become the
 * arguments from which the importer is later built.
 */
package com.rentatix.security.certstore.certs.http;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;

import de.obvara.tools.functor.IArgs;

/**
 * A wizard to import URL-based certificates.
 */
public class HTTPCertificateImporterWizard extends CommonWizard {

	public HTTPCertificateImporterWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
		setDefaultImageName("icons/certificate_import");
	}

	@Override
	protected void basicStart() {
		super.basicStart();
		addPage(new HTTPAddressPage());
	}
}
