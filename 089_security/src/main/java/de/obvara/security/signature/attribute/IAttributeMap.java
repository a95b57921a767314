package de.obvara.security.signature.attribute;

import java.io.IOException;
import java.util.Set;

/**
 * Holds attributes keyed by OID string. get returns whatever attribute type the caller chooses and
 * can throw an IOException.
 */
public interface IAttributeMap {

	public boolean contains(String oid);

	public <A extends IAttribute> A get(String type) throws IOException;

	public Set<String> getOIDs();

}
