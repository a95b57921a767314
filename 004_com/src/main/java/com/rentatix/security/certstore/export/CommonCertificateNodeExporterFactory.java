/*
 * Base factory for node exporters. Subclasses only construct the processor, and
 * basicCreateInstance then stores the object under the "node" argument on it. So every exporter
 * built here has its node set before it is returned.
 */
package com.rentatix.security.certstore.export;

import com.rentatix.security.certstore.ICertificateNode;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public abstract class CommonCertificateNodeExporterFactory extends
		CommonProcessorFactory {

	public static final String ID = CommonCertificateNodeExporterFactory.class
			.getName();

	@Override
	protected CommonProcessor basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		CommonCertificateNodeExporter processor = basicCreateCertificateNodeExporter(args);
		// The cast fails with ClassCastException if the "node" value is not an ICertificateNode.
		processor.setNode((ICertificateNode) args.get("node")); //$NON-NLS-1$
		return processor;
	}

	protected abstract CommonCertificateNodeExporter basicCreateCertificateNodeExporter(
			IArgs args) throws ObjectCreationException;

	@Override
	public Class getResultType() {
		return ICertificateNodeExporter.class;
	}

}
