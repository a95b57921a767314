/*
 * Base processor for exporting one certificate node. When run, it reads the "device" instance spec
 * from its args, lets subclasses add entries to that spec's args through fillDeviceArgs, and
 * performs it. It then reports success. The node is held in a field that
 * CommonCertificateNodeExporterFactory sets before returning the processor.
 */
package com.rentatix.security.certstore.export;

import com.rentatix.security.certstore.ICertificateNode;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;

public abstract class CommonCertificateNodeExporter extends CommonProcessor
		implements ICertificateNodeExporter {

	private ICertificateNode node;

	public CommonCertificateNodeExporter(IFactory factory) {
		super(factory);
	}

	@Override
	protected void basicRun() throws Exception {
		InstanceSpec spec = InstanceSpec.get(getArgs(), "device", //$NON-NLS-1$
				IProcessor.class, null);
		fillDeviceArgs(spec.getArgs());
		FunctorTools.perform(spec);
		// ok() is reached only if filling and performing the device spec threw nothing.
		ok();
	}

	protected void fillDeviceArgs(IArgs args) throws Exception {
	}

	public ICertificateNode getNode() {
		return node;
	}

	public void setNode(ICertificateNode node) {
		this.node = node;
	}

}
