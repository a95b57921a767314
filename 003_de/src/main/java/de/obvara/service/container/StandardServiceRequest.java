package de.obvara.service.container;

import de.obvara.service.api.IServiceRequest;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.session.ISession;

/**
 * A call context for a service invocation
 * 
 */
public class StandardServiceRequest implements IServiceContainerServiceRequest,
		IServiceRequest {

	/**
	 * Created lazily on the first setAttribute; until then, reads return null or no keys.
	 */
	private AttributeMap attributes;

	private IArgs args;

	private final String name;

	private IServiceContainerSession serviceContainerSession;

	private final IServiceContainerService serviceContainerService;

	/**
	 * Timestamp in milliseconds since the epoch, fixed when the object is constructed.
	 */
	private final long created = System.currentTimeMillis();

	/**
	 * Create a {@link StandardServiceRequest} for <code>service</code> and with
	 * name <code>name</code>.
	 * 
	 * @param serviceContainerService
	 * @param name
	 * @param args
	 */
	protected StandardServiceRequest(IServiceContainerService serviceContainerService,
			String name, IArgs args) {
		super();
		this.serviceContainerService = serviceContainerService;
		this.args = args;
		this.name = name;
	}

	/**
	 * Create a new {@link IServiceContainerSession} for this request.
	 * 
	 * @throws ObjectCreationException
	 */
	protected IServiceContainerSession createSession()
			throws ObjectCreationException {
		// The session is created with a null id and empty arguments.
		return getServiceContainerService().getServiceContainerContext()
				.createServiceContainerSession((String) null, Args.create());
	}

	public IArgs getArgs() {
		return args;
	}

	public final synchronized Object getAttribute(Object key) {
		if (attributes == null) {
			return null;
		}
		return attributes.getAttribute(key);
	}

	public Object[] getAttributeKeys() {
		if (attributes == null) {
			// An empty array is returned instead of null when no attribute was ever set.
			return new String[0];
		}
		return attributes.getKeys();
	}

	/**
	 * May return null if no attribute has been set yet.
	 */
	public AttributeMap getAttributes() {
		return attributes;
	}

	/**
	 * @return The creation date of the call context.
	 */
	public long getCreated() {
		return created;
	}

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * 
	 * @return The service this call context will execute
	 */
	protected IServiceContainerService getServiceContainerService() {
		return serviceContainerService;
	}

	public IServiceContainerSession getServiceContainerSession() {
		return serviceContainerSession;
	}

	/**
	 * <code>StandardServiceRequest</code> is also the
	 * {@link IServiceRequest} for the service call.
	 */
	public IServiceRequest getServiceRequest() {
		return this;
	}

	/**
	 * The session to be used in the current request context.
	 * <p>
	 * If there is no current session in this call context, a new session is
	 * created for this call context.
	 * 
	 * @return The session used for this call context.
	 * 
	 * @throws InternalError
	 *             if a new session could not be created
	 * 
	 */
	public synchronized ISession getSession() {
		// A disposed session is replaced as well as a missing one, so callers always receive a
		// session from a live container session.
		if (serviceContainerSession == null
				|| serviceContainerSession.isDisposed()) {
			try {
				serviceContainerSession = createSession();
				// The new session is marked active before it is handed out.
				serviceContainerSession.setActive(true);
			} catch (ObjectCreationException e) {
				// Creation failure becomes an unchecked error, because ISession getSession
				// declares no checked exceptions.
				throw new InternalError("default session creation failed ("
						+ e.getMessage() + ")");
			}
		}
		return serviceContainerSession.getSession();
	}

	public final synchronized Object removeAttribute(Object key) {
		if (attributes == null) {
			return null;
		}
		return attributes.removeAttribute(key);
	}

	public void setArgs(IArgs args) {
		this.args = args;
	}

	public final synchronized Object setAttribute(Object key, Object value) {
		if (attributes == null) {
			attributes = new AttributeMap();
		}
		return attributes.setAttribute(key, value);
	}

	public void setServiceContainerSession(
			IServiceContainerSession serviceContainerSession) {
		this.serviceContainerSession = serviceContainerSession;
	}

	@Override
	public String toString() {
		// The hash code tells apart several requests that share a name.
		return "request " + getName() + "() - " + hashCode();
	}

}
