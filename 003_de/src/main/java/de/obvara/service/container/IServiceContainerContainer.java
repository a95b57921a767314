package de.obvara.service.container;

import de.obvara.service.api.IServiceContainer;
import de.obvara.service.api.ServiceException;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.component.ISuspendResume;
import de.obvara.tools.functor.IArgs;

import java.util.Map;

/**
 * An enclosing container managing a number of the {@link IServiceContainerContext} instances.
 */
public interface IServiceContainerContainer extends IAttributeSupport, IStartStop, ISuspendResume,
        IServiceContainerDecoratorHost {

    /**
     * The new context gets a copy of the container's session expiration; it is not registered
     * automatically.
     */
    public IServiceContainerContext createServiceContainerContext();

    /**
     * Runs a service by name; implementations that lack this support throw a ServiceException.
     */
    public Object execute(String serviceName, IArgs args, Map<String, Object> env) throws ServiceException;

    /**
     * An id is assigned when the container is constructed.
     */
    public String getId();

    /**
     * @return the IServiceContainer instance to be used in {@link IServiceContainerContext}s.
     */
    public IServiceContainer getServiceContainer();

    /**
     * @return An array of {@link IServiceContainerContext} objects
     */
    public IServiceContainerContext[] getServiceContainerContexts();

    /**
     * @return True if the {@link IServiceContainerContainer} should be started automatically
     */
    public boolean isAutoStart();

    /**
     * Lookup a {@link IServiceContainerContext} by id.
     * 
     * @param id
     * @return A {@link IServiceContainerContext} instance or null.
     */
    public IServiceContainerContext lookupServiceContainerContext(String id);

    /**
     * Register a new {@link IServiceContainerContext}.
     * 
     * @param serviceContext
     */
    public void registerServiceContainerContext(IServiceContainerContext serviceContext);

    /**
     * Unregister a {@link IServiceContainerContext}.
     * 
     * @param serviceContext
     */
    public void unregisterServiceContainerContext(IServiceContainerContext serviceContext);

}
