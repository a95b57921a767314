/*
 * Holds per-session attributes in a private AttributeMap next to the repository the session
 * belongs to. The get, set and remove methods all delegate to that one map, and getRepository
 * returns the constructor argument.
 */
package de.obvara.cloudsuite.gears.repository.impl;

import de.obvara.cloudsuite.gears.repository.api.IRepository;
import de.obvara.cloudsuite.gears.repository.api.IRepositorySession;
import de.obvara.tools.attribute.AttributeMap;

public class RepositorySession implements IRepositorySession {
	/**
	 * Created with each session, so attribute storage is never shared between sessions.
	 */
	private final AttributeMap attributes = new AttributeMap();

	private final IRepository repository;

	public RepositorySession(IRepository repository) {
		super();
		this.repository = repository;
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	@Override
	public IRepository getRepository() {
		return repository;
	}

	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

}
