package de.obvara.service.container;

import de.obvara.service.api.IConfig;
import de.obvara.tools.component.IStartStop;

/**
 * A value object describing a behavior of a {@link IServiceContainerService}.
 * 
 */
public interface IServiceContainerBehavior extends IStartStop {

	/**
	 * The configuration holding this behavior's init parameters.
	 */
	public IConfig getConfig();

	/**
	 * @return The id of the {@link IServiceContainerBehavior}.
	 */
	public String getId();

	/**
	 * @return The {@link IServiceContainerContext} the behavior belongs to.
	 */
	public IServiceContainerContext getServiceContainerContext();

}
