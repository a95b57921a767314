package com.rentatix.security.certstore.certs;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.locator.ILocator;

import java.util.ArrayList;
import java.util.List;

public class CertificateImporterTools {

	/**
	 * Returns an array of all {@link IFactory} instances for
	 * {@link ICertificateImporter} that registered themselves with the
	 * application
	 * 
	 * 
	 * @return An array of factories
	 */
	public static IFactory[] getImporterFactories() {
		return (IFactory[]) Outlet.get()
				.lookupFactories(ICertificateImporter.class);
	}
	
	/**
	 * Returns an array of all {@link IFactory} instances for
	 * {@link IFileBasedCertificateImporter} that can load from a locator
	 * 
	 * @param locator the locator with the certificate content
	 * @return An array of factories
	 */
	public static IFactory[] getImporterFactoriesForSource(ILocator locator) {
		IFactory[] certificateImporters = Outlet.get().lookupFactories(
				IFileBasedCertificateImporter.class);
		List<IFactory> availableImporters = new ArrayList<IFactory>();
		for (int i = 0; i < certificateImporters.length; i++) {
			// The cast assumes every factory registered for IFileBasedCertificateImporter is an
			// IFileBasedCertificateImporterFactory; if one is not, a ClassCastException is thrown.
			final IFileBasedCertificateImporterFactory fileFactory = (IFileBasedCertificateImporterFactory) certificateImporters[i];
			List<String> supportedFileExtensions = (List<String>) fileFactory
					.getSupportedFileExtensions().getFileExtensionStrings();
			for (String extension : supportedFileExtensions) {
				if (locator.getType().equalsIgnoreCase(extension)) {
					availableImporters.add(fileFactory);
					// if one of the supported extensions match we can stop evaluating the extensions of the current factory
					break;
				}
			}
		}
		
		return availableImporters.toArray(new IFactory[availableImporters
				.size()]);
	}

	/**
	 * Returns the first matching factory in lookup order, or null when none match.
	 */
	public static IFileBasedCertificateImporterFactory getImporterFactoryForSource(
			ILocator locator) {
		IFactory[] factories = Outlet.get().lookupFactories(
				IFileBasedCertificateImporter.class);
		for (int i = 0; i < factories.length; i++) {
			final IFileBasedCertificateImporterFactory factory = (IFileBasedCertificateImporterFactory) factories[i];
			List<String> supportedFileExtensions = (List<String>) factory
					.getSupportedFileExtensions().getFileExtensionStrings();
			for (String extension : supportedFileExtensions) {
				if (locator.getType().equalsIgnoreCase(extension)) {
					return factory;
				}
			}
		}
		return null;
	}

	private CertificateImporterTools() {
		// prevent instances
	}
}
