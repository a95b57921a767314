/*
 * Wraps a service so that its call arguments are unmarshalled with an IPCMarshaller before
 * invocation and its result value is marshalled afterwards, while an IPC scope is carried from
 * request to request in the container session. invokeBefore reads the scope stored in the
 * request's session and installs it with IPCScope.set before unmarshalling. invokeAfter marshals
 * the response value, writes the current scope back to the session and then clears it. The two
 * hooks share the scope only through IPCScope, and the session keeps it between requests.
 */
package de.obvara.service.container;

import de.obvara.service.api.IService;
import de.obvara.service.api.IServiceRequest;
import de.obvara.service.api.IServiceResponse;
import de.obvara.service.api.ServiceException;
import de.obvara.service.common.ServiceBreakException;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.ipc.IIPCScope;
import de.obvara.tools.ipc.IPCMarshaller;
import de.obvara.tools.ipc.IPCScope;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;

public class ServiceContainerDecoratorIPC extends ServiceContainerDecoratedService {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Session attribute key under which the scope is kept; both hooks must use the same key for
	 * the scope to survive between requests.
	 */
	private static final Attribute ATTR_IPC_SCOPE = new Attribute("ipcScope");

	public ServiceContainerDecoratorIPC(
			ServiceContainerService containerService, IService service) {
		super(containerService, service);
	}

	@Override
	protected IServiceResponse invokeAfter(IServiceRequest request,
			IServiceResponse response) throws ServiceException {
		IPCMarshaller marshaller = new IPCMarshaller();
		try {
			// The marshalled form replaces the response value in place; an IOException is rethrown
			// as ServiceException.
			response.setValue(marshaller.marshal(response.getValue()));
		} catch (IOException e) {
			throw new ServiceException(e);
		}
		// we store/update the scope in the session, if any
		IServiceContainerSession serviceContainerSession = ((IServiceContainerServiceRequest) request)
				.getServiceContainerSession();
		// The scope is stored only when both the scope and the session exist, so a null scope
		// never overwrites one that is already stored.
		if (IPCScope.lookup() != null && serviceContainerSession != null) {
			serviceContainerSession.getSession()
					.setAttribute(ATTR_IPC_SCOPE, IPCScope.lookup());
		}
		// Cleared after being saved, so the scope installed for this request is not still set once
		// the request is over.
		IPCScope.set(null);
		return super.invokeAfter(request, response);
	}

	@Override
	protected void invokeBefore(IServiceRequest request,
			IServiceResponse response) throws ServiceBreakException,
			ServiceException {
		// The parent's before-hook runs first, so the scope is installed and the arguments are
		// unmarshalled only after it has returned.
		super.invokeBefore(request, response);
		IIPCScope scope = null;
		// we lookup the scope from the session, if any
		IServiceContainerSession serviceContainerSession = ((IServiceContainerServiceRequest) request)
				.getServiceContainerSession();
		if (serviceContainerSession != null) {
			scope = (IIPCScope) serviceContainerSession.getSession()
					.getAttribute(ATTR_IPC_SCOPE);
		}
		// Set even when null, which replaces any scope that is still installed.
		IPCScope.set(scope);
		try {
			new IPCMarshaller().unmarshal(request.getArgs());
		} catch (IOException e) {
			throw new ServiceException(e);
		}
	}

}
