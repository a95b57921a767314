package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;
import de.obvara.security.certificate.IX509Attribute;

/**
 * Maps a generic Attribute to its typed adapter.
 */
public interface IX509AttributeFactory {

	/**
	 * @param attribute
	 * 
	 * @return The adapter for attribute, =not null
	 */
	public IX509Attribute create(Attribute attribute);

}
