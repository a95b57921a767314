/*
 * Creates GeneratedCertificateImporterWizard instances for the given args; getTargetFactoryId
 * links this wizard factory to GeneratedCertificateImporterFactory by its ID.
 */
package com.rentatix.security.certstore.certs.generate;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.tools.functor.IArgs;

public class GeneratedCertificateImporterWizardFactory extends
		CommonWizardFactory {

	@Override
	protected IWizard basicCreateInstance(IArgs args) {
		return new GeneratedCertificateImporterWizard(this, args);
	}

	protected String getTargetFactoryId() {
		return GeneratedCertificateImporterFactory.ID;
	}
}
