package com.rentatix.document.xml;

import de.obvara.tools.locator.ILocator;

import java.util.HashMap;
import java.util.Map;

/**
 * XML environment.
 */
public class XMLEnvironment {

	/**
	 * A single process-wide registry shared by the entity installer and the parsers.
	 */
	private final static XMLEnvironment ACTIVE = new XMLEnvironment();

	public static XMLEnvironment get() {
		return ACTIVE;
	}

	/**
	 * Not synchronized. Registering an existing public id replaces its locator, and unknown ids
	 * look up as null.
	 */
	private final Map<String, ILocator> entities;

	private XMLEnvironment() {
		super();
		entities = new HashMap<String, ILocator>(5);
	}

	/**
	 * @param publicId
	 *            the name of the entity
	 * @return the locator pointing to the entity
	 */
	public ILocator lookupEntity(String publicId) {
		return entities.get(publicId);
	}

	public void registerEntity(String publicId, ILocator entityLocator) {
		entities.put(publicId, entityLocator);
	}

	public void unregisterEntity(String publicId) {
		entities.remove(publicId);
	}

}
