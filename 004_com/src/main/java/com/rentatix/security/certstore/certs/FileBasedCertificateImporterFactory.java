/*
 * Abstract factory that builds a FileBasedCertificateImporter through the basicCreateImporter hook
 * and then fills its locators from the "locator" arg. An ILocator array is used as is, a String is
 * parsed by LocatorTools.createLocators against the application locator factory, and any other
 * value goes to ArgTools.getLocator, whose single result is wrapped in a one-element array.
 */
package com.rentatix.security.certstore.certs;

import com.rentatix.application.common.ApplicationLocatorFactory;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;

public abstract class FileBasedCertificateImporterFactory extends
		CommonCertificateImporterFactory implements
		IFileBasedCertificateImporterFactory {
	/**
	 * Create the importer.
	 * 
	 * @param argsCertificateImporter
	 * 
	 * @return The importer used to read the files.
	 */
	protected abstract FileBasedCertificateImporter basicCreateImporter(
			IArgs argsCertificateImporter);

	/**
	 * Create the importer and configure its locators from the "locator" arg.
	 * 
	 * @param args
	 */
	@Override
	protected Object basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		FileBasedCertificateImporter importer = basicCreateImporter(args);
		// Stays null when the arg yields no locator, and the importer then receives null.
		ILocator[] locators = null;
		Object value = args.get("locator"); //$NON-NLS-1$
		if (value instanceof ILocator[]) {
			locators = (ILocator[]) value;
		} else if (value instanceof String) {
			try {
				locators = LocatorTools.createLocators((String) value,
						ApplicationLocatorFactory.get());
			} catch (IOException e) {
				// A parse failure while creating locators from the string surfaces as an
				// ObjectCreationException.
				throw new ObjectCreationException(e);
			}
		} else {
			ILocator loc = ArgTools.getLocator(args, "locator", null, //$NON-NLS-1$
					ApplicationLocatorFactory.get());
			if (loc != null) {
				locators = new ILocator[] { loc };
			}
		}
		importer.setLocators(locators);
		return importer;
	}

	@Override
	public Class getResultType() {
		return IFileBasedCertificateImporter.class;
	}
}
