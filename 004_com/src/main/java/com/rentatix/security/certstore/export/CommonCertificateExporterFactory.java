package com.rentatix.security.certstore.export;

import com.rentatix.security.certificate.export.ICertificateExporter;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Base of factories creating certificate exporters through {@link #basicCreateExporter(IArgs)}.
 */
public abstract class CommonCertificateExporterFactory extends CommonProcessorFactory {

	protected abstract CommonCertificateExporter basicCreateExporter(IArgs args)
			throws ObjectCreationException;

	@Override
	protected CommonProcessor basicCreateInstance(IArgs args) throws ObjectCreationException {
		// Subclasses only supply the exporter. Processor creation always goes through here.
		return basicCreateExporter(args);
	}

	@Override
	public Class getResultType() {
		// This declares the products as ICertificateExporter, the type the export wizard looks
		// exporters up by.
		return ICertificateExporter.class;
	}
}
