/*
 * Provides a shared attribute map that holds nothing: contains is false, get returns null and
 * getOIDs is empty. The private constructor keeps INSTANCE as the only instance.
 */
package de.obvara.security.signature.attribute;

import java.util.Collections;
import java.util.Set;

public final class EmptyAttributeMap implements IAttributeMap {

	public static final EmptyAttributeMap INSTANCE = new EmptyAttributeMap();

	private EmptyAttributeMap() {
	}

	@Override
	public boolean contains(String oid) {
		return false;
	}

	@Override
	public IAttribute get(String type) {
		return null;
	}

	@Override
	public Set<String> getOIDs() {
		return Collections.emptySet();
	}
}
