/*
 * Creates a CertificateImporter bound to this factory, set up with the device that
 * CertificateImporter reads from the creation arguments.
 */
package com.rentatix.security.certstore.certs;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class CertificateImporterFactory extends CommonCertificateImporterFactory {
	public static final String ID = CertificateImporterFactory.class.getName();

	protected Object basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		CertificateImporter storeNodeExporter = new CertificateImporter(this);
		storeNodeExporter.setDevice(CertificateImporter.getDevice(args));
		return storeNodeExporter;
	}

	/**
	 * Reports Object as the result type, not the importer class itself.
	 */
	public Class getResultType() {
		return Object.class;
	}
}
