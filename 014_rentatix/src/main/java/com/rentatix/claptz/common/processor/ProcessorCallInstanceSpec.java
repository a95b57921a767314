/*
 * Adapts an InstanceSpec to the ProcessorCall operations by passing each one to the wrapped spec.
 * The role handed to the superclass is null.
 */
package com.rentatix.claptz.common.processor;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;

@Deprecated
public class ProcessorCallInstanceSpec extends ProcessorCall {
	private static final ILogger Log = PACKAGE.Log;

	private InstanceSpec spec;

	public ProcessorCallInstanceSpec(InstanceSpec spec) {
		super(null);
		this.spec = spec;
	}

	@Override
	public IArgs getArgsContainer() {
		return spec.toArgs();
	}

	@Override
	public IArgs getProcessorFactoryArgs() {
		return spec.getArgs();
	}

	@Override
	public String getProcessorFactoryId() throws ObjectCreationException {
		// A spec without a resolvable factory yields a null id here instead of failing.
		if (spec.getRealFactory() == null) {
			return null;
		}
		return spec.getRealFactory().getId();
	}

	@Override
	public IFactory getRealFactory() throws ObjectCreationException {
		return spec.getRealFactory();
	}

	@Override
	public void setProcessorFactory(IFactory factory) {
		spec.setFactory(factory);
	}

	@Override
	public void setProcessorFactoryArgs(IArgs args) {
		// The spec's argument map is cleared and refilled in place, so anything already holding
		// that map sees the new arguments with no stale keys left.
		spec.getArgs().clear();
		ArgTools.putAll(spec.getArgs(), args);
	}
}
