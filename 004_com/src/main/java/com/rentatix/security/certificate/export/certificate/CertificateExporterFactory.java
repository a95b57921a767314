package com.rentatix.security.certificate.export.certificate;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Creates the processor exporting the certificate given in the "certificate" argument (or the
 * certificates of the "certificateStore" argument): it runs the exporter chosen under the
 * "device" argument with the same arguments.
 */
public class CertificateExporterFactory extends CommonProcessorFactory {

	public static final String ID = CertificateExporterFactory.class.getName();

	/**
	 * Runs the chosen exporter with the certificate arguments.
	 */
	public static class CertificateExporter extends CommonProcessor {

		public CertificateExporter(IFactory factory) {
			super(factory);
		}

		@Override
		protected void basicRun() throws Exception {
			// Without a chosen exporter there is nothing to run, so the run fails instead of
			// reporting success.
			InstanceSpec spec = InstanceSpec.get(getArgs(), "device", IProcessor.class, null); //$NON-NLS-1$
			if (spec == null) {
				throw new ObjectCreationException("no certificate exporter selected"); //$NON-NLS-1$
			}
			// These arguments are copied into the chosen exporter's arguments. A value the spec
			// already defines is kept and never overwritten.
			for (String name : new String[] { "certificate", "certificateStore", "privateKey" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				if (getArgs().isDefined(name) && !spec.getArgs().isDefined(name)) {
					spec.getArgs().put(name, getArgs().get(name));
				}
			}
			// ok() is reached only if the chosen exporter ran without throwing.
			FunctorTools.perform(spec);
			ok();
		}
	}

	@Override
	protected CommonProcessor basicCreateInstance(IArgs args) throws ObjectCreationException {
		return new CertificateExporter(this);
	}

	@Override
	public Class getResultType() {
		return IProcessor.class;
	}
}
