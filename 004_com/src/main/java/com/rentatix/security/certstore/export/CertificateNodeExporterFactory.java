/*
 * Builds the exporter processor for a certificate node by asking the node itself. The node is read
 * from the "node" argument and handed, with the method name "Exporter" and the same args, to
 * ObjectModelTools.invoke, and the result is cast to CommonProcessor. Every failure in that call
 * leaves basicCreateInstance as an ObjectCreationException, so callers handle one exception type.
 */
package com.rentatix.security.certstore.export;

import com.rentatix.security.certstore.ICertificateNode;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.objectmodel.ObjectModelTools;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.reflect.ObjectCreationException;

public class CertificateNodeExporterFactory extends CommonProcessorFactory {

	public static final String ID = CertificateNodeExporterFactory.class.getName();

	public static final String METHOD_EXPORTER = "Exporter"; //$NON-NLS-1$

	@Override
	protected CommonProcessor basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		ICertificateNode node = (ICertificateNode) args.get("node"); //$NON-NLS-1$
		return basicCreateExporter(node, args);
	}

	protected CommonProcessor basicCreateExporter(ICertificateNode node,
			IArgs args) throws ObjectCreationException {
		try {
			return (CommonProcessor) ObjectModelTools.invoke(node,
					METHOD_EXPORTER, args);
		} catch (MethodException e) {
			// Unwrapping lets an ObjectCreationException thrown inside the node's method reach the
			// caller unchanged, while any other cause is wrapped in a new one.
			Throwable cause = e.getCause() != null ? e.getCause() : e;
			if (cause instanceof ObjectCreationException) {
				throw (ObjectCreationException) cause;
			}
			throw new ObjectCreationException(cause);
		} catch (Exception e) {
			// A failed cast to CommonProcessor also ends here.
			throw new ObjectCreationException("unexpected error", e); //$NON-NLS-1$
		}
	}

	@Override
	public Class getResultType() {
		return Object.class;
	}

}
