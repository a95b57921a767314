/*
 * Turns a Spring Security Authentication key into its name so it can serve as a string key; a null
 * key maps to null.
 */
package de.obvara.cloudsuite.gears.security.spring;

import de.obvara.cloudsuite.gears.model.persistence.common.IKeyConverter;

import org.springframework.security.core.Authentication;

public class AuthenticationToStringConverter implements IKeyConverter {

	@Override
	public String convert(Object key) {
		if (key == null) {
			return null;
		}
		// Any other key type is rejected with an exception.
		if (!(key instanceof Authentication authentication)) {
			throw new IllegalArgumentException(
					"spring Authentication object expected");
		}
		return authentication.getName();
	}

}
