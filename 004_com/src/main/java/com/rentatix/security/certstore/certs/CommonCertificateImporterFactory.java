/*
 * Abstract base factory for certificate importers that files them under the OTHER category and
 * declares ICertificateImporter as the result type.
 */
package com.rentatix.security.certstore.certs;

import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.tools.category.ICategory;
import de.obvara.tools.category.ICategorySupport;
import de.obvara.tools.category.StandardCategoryRegistry;

/**
 * A factory definition for a {@link CommonCertificateImporter}
 */
public abstract class CommonCertificateImporterFactory extends
		CommonProcessorFactory implements ICategorySupport  {

	public ICategory getCategory() {
		return StandardCategoryRegistry.OTHER;
	}

	@Override
	public Class getResultType() {
		return ICertificateImporter.class;
	}

}
