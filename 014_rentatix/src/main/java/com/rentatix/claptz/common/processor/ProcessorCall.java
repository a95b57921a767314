package com.rentatix.claptz.common.processor;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * The abstraction of a processor or an {@link InstanceSpec} of a processor.
 * 
 */
@Deprecated
public abstract class ProcessorCall {
	/**
	 * May be null, as in ProcessorCallInstanceSpec.
	 */
	private final String role;

	protected ProcessorCall(String role) {
		super();
		this.role = role;
	}

	/**
	 * The whole call as args, including the factory and its arguments.
	 */
	public abstract IArgs getArgsContainer();

	/**
	 * @return {@link IArgs} or <code>null</code>
	 */
	public abstract IArgs getProcessorFactoryArgs();

	/**
	 * The Id of the factory used to create the configured processor. Returns
	 * <code>null</code> in case no processor factory can be created.
	 * 
	 * @return The Id of the factory used to create the configured processor.
	 * @throws ObjectCreationException
	 */
	public abstract String getProcessorFactoryId()
			throws ObjectCreationException;

	/**
	 * The factory that actually creates the processor; may fail when it has to be resolved.
	 */
	public abstract IFactory getRealFactory() throws ObjectCreationException;

	protected String getRole() {
		return role;
	}

	public abstract void setProcessorFactory(IFactory factory);

	public abstract void setProcessorFactoryArgs(IArgs args);
}
