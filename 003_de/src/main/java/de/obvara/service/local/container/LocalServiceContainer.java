/*
 * In-process container that runs services by URI with no network. execute picks the service in the
 * root context (id "") whose path prefixes the URI path, builds a request from the first segment
 * after that path plus the args, invokes the decorated service and returns the response value. The
 * caller's session map carries the container session between calls under the key "session". Each
 * constructed instance joins a static list that lookupContainer searches by id.
 */
package de.obvara.service.local.container;

import de.obvara.service.api.IService;
import de.obvara.service.api.ServiceException;
import de.obvara.service.container.CommonServiceContainer;
import de.obvara.service.container.IServiceContainerContext;
import de.obvara.service.container.IServiceContainerService;
import de.obvara.service.container.IServiceContainerServiceRequest;
import de.obvara.service.container.IServiceContainerServiceResponse;
import de.obvara.service.container.IServiceContainerSession;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.yalf.api.ILogger;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LocalServiceContainer extends CommonServiceContainer {

	/**
	 * Only this class can reach the list, and it never removes from it, so every container built
	 * stays findable.
	 */
	private static final List<LocalServiceContainer> containers = new ArrayList<LocalServiceContainer>();

	@SuppressWarnings("hiding")
	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Lookup for a registered instance of {@link LocalServiceContainer} with
	 * given <code>id</code>. <code>null</code> if not found.
	 *
	 * @param id
	 *            The id of the {@link LocalServiceContainer} to lookup.
	 * @return A registered {@link LocalServiceContainer} for
	 *         <code>id</code> or <code>null</code>.
	 */
	static public LocalServiceContainer lookupContainer(String id) {
		for (LocalServiceContainer container : containers) {
			// Compares by the stored id; a container whose id is null is skipped.
			if (container.getId() != null && container.getId().equals(id)) {
				return container;
			}
		}
		return null;
	}

	public LocalServiceContainer() {
		super();
		// The container is registered as soon as it is built, but lookupContainer only matches it
		// once getId returns a non-null id.
		containers.add(this);
	}

	@Override
	public Object execute(String uriString, IArgs args,
			Map<String, Object> session) throws ServiceException {
		URI uri;
		try {
			uri = new URI(uriString);
		} catch (URISyntaxException e) {
			throw new ServiceException("malformed uri", e);
		}
		String uriPath = uri.getPath();
		String servicePath = null;
		IServiceContainerContext context = lookupServiceContainerContext("");
		if (context == null) {
			throw new ServiceException("no root context");
		}
		IServiceContainerService serviceContainerService = null;
		// first service whose path prefixes the uri path wins
		for (IServiceContainerService child : context
				.getServiceContainerServices()) {
			// The match is on plain string prefixes, so a service at "/" placed early in the list
			// captures every URI.
			if (uriPath.startsWith(child.getPath())) {
				serviceContainerService = child;
				servicePath = uriPath.substring(child.getPath().length(),
						uriPath.length());
				break;
			}
		}
		if (serviceContainerService == null) {
			throw new ServiceException("no service at " + uriPath);
		}
		// only the first segment after the service path is used
		if (servicePath.startsWith("/")) {
			servicePath = servicePath.substring(1);
		}
		// For example, service path "/svc" and URI path "/svc/echo/x" leave "/echo/x", then
		// "echo/x", then "echo".
		int pos = servicePath.indexOf('/');
		if (pos >= 0) {
			servicePath = servicePath.substring(0, pos);
		}
		IServiceContainerServiceRequest request = null;
		Object value = null;
		try {
			// request is assigned only once the session lookup and request creation succeed, so
			// the finally block writes back the request's session even when invoke throws.
			IServiceContainerSession serviceContainerSession = getSession(session);
			IService decoratedService = serviceContainerService
					.getDecoratedService();
			request = serviceContainerService.createServiceRequest(servicePath,
					args, serviceContainerSession);
			IServiceContainerServiceResponse response = serviceContainerService
					.createServiceResponse();
			decoratedService.invoke(request.getServiceRequest(),
					response.getServiceResponse());
			value = response.getServiceResponse().getValue();
		} finally {
			// If building the request failed, the caller's map keeps its previous session.
			if (request != null) {
				setSession(session, request.getServiceContainerSession());
			}
		}
		return value;
	}

	@Override
	protected boolean isBindToProtocolSessionDefault() {
		// Local containers bind to the protocol session by default.
		return true;
	}

	@SuppressWarnings("unchecked")
	private IServiceContainerSession getSession(Map session) {
		// Without a map there is no stored session, so the request is built with null.
		if (session == null) {
			return null;
		}
		return (IServiceContainerSession) session
				.get("session");
	}

	@SuppressWarnings("unchecked")
	private void setSession(Map session, IServiceContainerSession value) {
		// A null session removes the key from the map. With no map the value has nowhere to go and
		// is dropped.
		if (value == null) {
			if (session == null) {
				return;
			}
			session.remove("session");
		} else if (session != null) {
			session.put("session", value);
		}
	}

}
