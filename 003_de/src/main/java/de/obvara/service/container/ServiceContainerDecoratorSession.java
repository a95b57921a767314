/*
 * Chooses the container session bound to each request and marks it active for the duration of the
 * call. invokeBefore resolves the "_session" argument through getSession, which looks up or
 * creates sessions in the context's registry. When the argument is empty, it falls back to the
 * protocol session. Arguments carrying "perform" are control requests: they end with
 * ServiceBreakException, after an optional dispose, instead of invoking the service. invokeFinally
 * touches and deactivates whatever session invokeBefore left on the request.
 */
package de.obvara.service.container;

import de.obvara.service.api.IService;
import de.obvara.service.api.IServiceRequest;
import de.obvara.service.api.IServiceResponse;
import de.obvara.service.api.ServiceException;
import de.obvara.service.common.ServiceBreakException;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.session.ISession;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.Yalf;

public class ServiceContainerDecoratorSession extends
		ServiceContainerDecoratedService {

	/**
	 * Path read from the request arguments; its value may be a session, an ISession, an id string
	 * or an argument map.
	 */
	public static final String ARG_SESSION = "_session";

	/**
	 * False by default; when true, the session already on the request is the fallback if the
	 * argument yields none.
	 */
	private boolean bindToProtocolSession = false;

	public ServiceContainerDecoratorSession(
			ServiceContainerService containerService, IService service) {
		super(containerService, service);
	}

	protected Object getLogLabel() {
		return "sc decorator session";
	}

	/**
	 * Maps the argument to a session. Null gives null, and a container session is returned as is.
	 * An ISession is looked up by its id and may yield null. A String must name a registered
	 * session, otherwise ServiceException. An IArgs is read as "perform", "id" and "lazy". Any
	 * other type is rejected.
	 */
	protected IServiceContainerSession getSession(Object value)
			throws ServiceException {
		IServiceContainerContext context = getServiceContainerService()
				.getServiceContainerContext();
		IServiceContainerSessionRegistry registry = context
				.getServiceContainerSessionRegistry();
		// Lookup and creation happen under the registry's monitor, so two calls of this method for
		// the same id cannot both miss the session and both create it.
		synchronized (registry) {
			IServiceContainerSession session = null;
			if (value == null) {
				session = null;
			} else if (value instanceof IServiceContainerSession) {
				session = (IServiceContainerSession) value;
			} else if (value instanceof ISession) {
				session = registry.lookupSession(((ISession) value).getId());
			} else if (value instanceof String) {
				session = registry.lookupSession((String) value);
				if (session == null) {
					String msg = "no session " + (String) value;
					throw new ServiceException(msg);
				}
			} else if (value instanceof IArgs) {
				try {
					IArgs args = (IArgs) value;
					String action = ArgTools.getString(args, "perform", null);
					String id = ArgTools.getString(args, "id", null);
					session = registry.lookupSession(id);
					boolean lazy = ArgTools.getBool(args, "lazy", false);
					// With no registered session: "create" creates one. A non-empty id creates one
					// only when "lazy" is true, for example {id: "s1", lazy: true}, and otherwise
					// fails. An empty id without "create" yields null.
					if (session == null) {
						// session does not exists
						if ("create".equals(action)) {
							session = context.createServiceContainerSession(id,
									args);
						} else if (!StringTools.isEmpty(id)) {
							if (lazy) {
								session = context.createServiceContainerSession(
										id, args);
							} else {
								String msg = "no session " + id;
								throw new ServiceException(msg);
							}
						}
					} else {
						// the session exists
						if ("create".equals(action)) {
							// "create" for an id that is already registered is an error rather
							// than a reuse.
							throw new ServiceException("session already active");
						}
					}
				} catch (ObjectCreationException e) {
					throw new ServiceException("session creation failed", e);
				}
			} else {
				throw new ServiceException(
						"'_session' argument type not supported");
			}
			return session;
		}
	}

	@Override
	protected void invokeBefore(IServiceRequest request,
			IServiceResponse response) throws ServiceBreakException,
			ServiceException {
		// we decide which session to bind to the request
		IServiceContainerServiceRequest serviceContainerServiceRequest = (IServiceContainerServiceRequest) request;
		IServiceContainerSession protocolSession = null;
		// An expired protocol session is detached from the request and disposed before the choice
		// is made, so it is never attached again.
		if (isBindToProtocolSession()) {
			protocolSession = serviceContainerServiceRequest
					.getServiceContainerSession();
			if (protocolSession != null && protocolSession.isExpired()) {
				PACKAGE.Log.trace("{} protocol session {} invalid, dispose",
						getLogLabel(), protocolSession.getId());
				serviceContainerServiceRequest.setServiceContainerSession(null);
				protocolSession.dispose();
				protocolSession = null;
			}
		}
		Object arg = ArgTools.getPath(serviceContainerServiceRequest
				.getServiceRequest().getArgs(), ARG_SESSION);
		// A session from the argument takes precedence over the protocol session.
		IServiceContainerSession session = getSession(arg);
		if (session == null) {
			session = protocolSession;
		}
		if (session == null) {
			PACKAGE.Log.trace("{} no session", getLogLabel()); // NLS
		} else {
			String id = session.getId();
			Yalf.get().getMDC().put("sessionId", id);
			PACKAGE.Log.trace("{} attach session {}", getLogLabel(), id); // NLS
		}
		// Set even when null, so the request always carries the session chosen here.
		serviceContainerServiceRequest.setServiceContainerSession(session);
		// Any "perform" value stops the request with ServiceBreakException carrying the session.
		// "dispose" requires a session and disposes it first; this happens before setActive and
		// before the parent's hook.
		if (arg instanceof IArgs) {
			IArgs fArgs = (IArgs) arg;
			String perform = ArgTools.getString(fArgs, "perform", null);
			if (perform != null) {
				if ("dispose".equals(perform)) {
					if (session == null) {
						throw new ServiceException("no session");
					}
					PACKAGE.Log.info("{} perform, dispose session {}", getLogLabel(),
							session.getId());
					session.dispose();
					throw new ServiceBreakException(session);
				} else {
					throw new ServiceBreakException(session);
				}
			}
		}
		if (session != null) {
			session.setActive(true);
		}
		super.invokeBefore(request, response);
	}

	@Override
	protected void invokeFinally(IServiceRequest request) {
		// The session is touched before being deactivated; both happen after the parent's cleanup.
		super.invokeFinally(request);
		IServiceContainerSession session = ((IServiceContainerServiceRequest) request)
				.getServiceContainerSession();
		if (session != null) {
			session.touch();
			session.setActive(false);
		}
	}

	/**
	 * Answer <code>true</code> if the protocol session is bound to the context
	 * session for a given request.
	 */
	public boolean isBindToProtocolSession() {
		return bindToProtocolSession;
	}

	public void setBindToProtocolSession(boolean bindToProtocolSession) {
		this.bindToProtocolSession = bindToProtocolSession;
	}

}
