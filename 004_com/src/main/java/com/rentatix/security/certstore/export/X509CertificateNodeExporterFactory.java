/*
 * Concrete exporter factory that creates an X509CertificateNodeExporter bound to itself. The base
 * factory then sets the node from the args, which are otherwise unused here.
 */
package com.rentatix.security.certstore.export;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class X509CertificateNodeExporterFactory extends
		CommonCertificateNodeExporterFactory {

	public static final String ID = X509CertificateNodeExporterFactory.class
			.getName();

	@Override
	protected CommonCertificateNodeExporter basicCreateCertificateNodeExporter(
			IArgs args) throws ObjectCreationException {
		return new X509CertificateNodeExporter(this);
	}

}
