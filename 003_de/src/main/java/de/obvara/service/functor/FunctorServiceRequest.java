/*
 * Simple request that holds a fixed name, its creation time, args set after construction and a
 * lazily created attribute map, and has no session. The attribute methods synchronize on the
 * request, so the map is created only once.
 */
package de.obvara.service.functor;

import de.obvara.service.api.IServiceRequest;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.session.ISession;

/**
 * A simple {@link IServiceRequest} implementation
 * 
 */
public class FunctorServiceRequest implements IServiceRequest {

	private AttributeMap attributes;

	private IArgs args;

	/**
	 * Creation time in milliseconds since the epoch, taken when the object is built.
	 */
	private final long created = System.currentTimeMillis();

	private final String name;

	public FunctorServiceRequest(String name) {
		super();
		this.name = name;
	}

	@Override
	public IArgs getArgs() {
		// Null until setArgs is called.
		return args;
	}

	@Override
	public synchronized final Object getAttribute(Object name) {
		// Reads and removals before any setAttribute return null without creating the map.
		if (attributes == null) {
			return null;
		}
		return attributes.getAttribute(name);
	}

	public AttributeMap getAttributes() {
		return attributes;
	}

	@Override
	public long getCreated() {
		return created;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public ISession getSession() {
		// This request never has a session.
		return null;
	}

	@Override
	public synchronized final Object removeAttribute(Object name) {
		if (attributes == null) {
			return null;
		}
		return attributes.removeAttribute(name);
	}

	@Override
	public void setArgs(IArgs args) {
		this.args = args;
	}

	@Override
	public synchronized final Object setAttribute(Object name, Object value) {
		if (attributes == null) {
			attributes = new AttributeMap();
		}
		return attributes.setAttribute(name, value);
	}
}
