/*
 * Concrete wizard factory that builds an X509CertificateNodeExporterWizard from the incoming args,
 * after which the base factory attaches the node. getTargetFactoryId returns
 * X509CertificateNodeExporterFactory.ID.
 */
package com.rentatix.security.certstore.export;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class X509CertificateNodeExporterWizardFactory extends
		CommonCertificateNodeExporterWizardFactory {

	public static final String ID = X509CertificateNodeExporterWizardFactory.class
			.getName();

	@Override
	protected CommonCertificateNodeExporterWizard basicCreateCertificateNodeExporterWizard(
			IArgs args) throws ObjectCreationException {
		return new X509CertificateNodeExporterWizard(this, args);
	}

	protected String getTargetFactoryId() {
		return X509CertificateNodeExporterFactory.ID;
	}

}
