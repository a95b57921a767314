/*
 * Creates a CertificateLoader for the "locator" arg, but only when at least one file-based
 * importer factory lists the locator's type among its extensions.
 */
package com.rentatix.security.certstore.certs;

import com.rentatix.application.common.ApplicationLocatorFactory;
import com.rentatix.application.document.processor.IFallbackLoader;
import com.rentatix.claptz.common.wizard.swt.IProcessorFactorySelector;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;

public class CertificateLoaderFactory extends CommonProcessorFactory {

	@Override
	protected CommonProcessor basicCreateInstance(IArgs args) {
		ILocator locator = ArgTools.getLocator(args, "locator", null,
				ApplicationLocatorFactory.get());
		final IFactory[] certificateImporters = CertificateImporterTools
				.getImporterFactoriesForSource(locator);
		// With no importer for the locator's type, null is returned instead of a loader.
		if (certificateImporters.length == 0) {
			return null;
		}
		// The selector always returns the array filtered at creation time, so later factory
		// registrations are not picked up.
		IProcessorFactorySelector importerFactorySelector = new IProcessorFactorySelector() {

			public IFactory[] getProcessorFactories() {
				return certificateImporters;
			}
		};
		CertificateLoader certificateLoader = new CertificateLoader(this,
				importerFactorySelector);
		certificateLoader.setLocator(locator);
		return certificateLoader;
	}

	@Override
	public Class<?> getResultType() {
		// The result type is IFallbackLoader.
		return IFallbackLoader.class;
	}
}
