/*
 * Creates the URL import wizard and names HTTPCertificateImporterFactory by ID as target, which
 * the address page reaches through getTargetFactory.
 */
package com.rentatix.security.certstore.certs.http;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.tools.functor.IArgs;

public class HTTPCertificateImporterWizardFactory extends CommonWizardFactory {

	public HTTPCertificateImporterWizardFactory() {
		super();
	}

	@Override
	protected IWizard basicCreateInstance(IArgs args) {
		return new HTTPCertificateImporterWizard(this, args);
	}

	@Override
	protected String getTargetFactoryId() {
		return HTTPCertificateImporterFactory.ID;
	}
}
