/*
 * Ties the common service container lifecycle to a web-service server. initializeAfterCreation
 * builds the server once through the subclass's createServer. configure then gives it this
 * container as context, and publishServices wraps each container service with createServiceWrapper
 * and adds it to the server. Resume and connector start run the superclass step first and then
 * start the server. Suspend and connector stop reverse that order, and basicStartBefore removes
 * every registered service before a start.
 */
package de.obvara.service.cxf.common;

import de.obvara.service.api.ServiceException;
import de.obvara.service.container.CommonServiceContainer;
import de.obvara.service.container.IServiceContainerContext;
import de.obvara.service.container.IServiceContainerService;
import de.obvara.service.container.ServiceContainerException;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.web.service.server.base.IWSServer;
import de.obvara.web.service.server.base.IWSService;
import de.obvara.web.service.server.jaxw.JAXWServer;

import java.util.ArrayList;

/**
 * Realization of an service {@link IServiceContainerContainer} based on Apache
 * CXF.
 */
public abstract class CXFServiceContainer extends CommonServiceContainer {

	/**
	 * Assigned only in initializeAfterCreation; the other methods read it through getServer, so a
	 * subclass override of getServer is honoured.
	 */
	private IWSServer server;

	protected CXFServiceContainer() {
		super();
	}

	@Override
	protected void basicResume() throws Exception {
		super.basicResume();
		// The null check covers lifecycle calls on a container whose server was never created.
		if (getServer() != null) {
			getServer().start();
		}
	}

	/**
	 * Removes all services from server
	 * 
	 */
	@Override
	protected void basicStartBefore() throws Exception {
		super.basicStartBefore();
		if (getServer() != null) {
			// The loop runs over a copy because removeService changes the server's own collection,
			// and removing while iterating that live collection could fail.
			for (IWSService service : new ArrayList<IWSService>(getServer()
					.getServices())) {
				getServer().removeService(service);
			}
		}
	}

	@Override
	protected void basicSuspend() throws Exception {
		// The server stops before the superclass suspend, the reverse of the order in basicResume.
		if (getServer() != null) {
			getServer().stop();
		}
		super.basicSuspend();
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);

		// configure CXF server
		getServer().setContext(this);
		// There is no null check here, so initializeAfterCreation must have run before configure
		// is called.
		getServer().configure(element);
	}

	protected abstract JAXWServer createServer() throws ObjectCreationException;
	
	protected abstract IWSService createServiceWrapper(IServiceContainerContext context,
			IServiceContainerService service) throws ServiceException;

	/**
	 * The JAXW server used by this service container context.
	 * 
	 * @return
	 */
	public IWSServer getServer() {
		return server;
	}

	/**
	 * Creates the CXF server
	 * 
	 */
	@Override
	public void initializeAfterCreation() {
		super.initializeAfterCreation();
		try {
			// initializeAfterCreation declares no checked exceptions, so a creation failure is
			// rethrown as the unchecked ServiceContainerException.
			server = createServer();
		} catch (ObjectCreationException e) {
			throw new ServiceContainerException(e);
		}
	}

	/**
	 * @return Always false
	 */
	@Override
	protected boolean isBindToProtocolSessionDefault() {
		return false;
	}

	/**
	 * Uses an appropriate JAX-WS service wrapper to wrap {@link IServiceContainerService} instances and add
	 * them to server.
	 * 
	 */
	@Override
	protected void publishServices(IServiceContainerContext context,
			IServiceContainerService service) throws ServiceException {
		// Each published service gets its own wrapper, registered on the single shared server.
		IWSService wrapper = createServiceWrapper(context, service);;
		getServer().addService(wrapper);
	}

	@Override
	public void serialize(IElement parent) throws ElementSerializationException {
		// Server settings go into the same parent element, before the container's own attributes.
		if (getServer() instanceof IElementSerializable) {
			((IElementSerializable) getServer()).serialize(parent);
		}
		super.serialize(parent);
	}

	@Override
	protected void startConnector() throws Exception {
		super.startConnector();
		if (getServer() != null) {
			getServer().start();
		}
	}

	@Override
	protected void stopConnector() throws Exception {
		if (getServer() != null) {
			getServer().stop();
		}
		super.stopConnector();
	}
}
