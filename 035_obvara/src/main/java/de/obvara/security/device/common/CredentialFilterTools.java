/*
 * Turns a configuration value into a credential filter: null or an empty string gives a null
 * filter, a non-empty string is parsed as a CredentialQuery expression, and any other type fails
 * with ObjectCreationException.
 */
package de.obvara.security.device.common;

import de.obvara.security.device.ICredentialFilter;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

public class CredentialFilterTools {
	public static ICredentialFilter createFilter(Object object)
			throws ObjectCreationException {
		if (object == null) {
			return null;
		}
		if (object instanceof String) {
			if (StringTools.isEmpty((String) object)) {
				return null;
			} else {
				return CredentialQuery.create((String) object);
			}
		} else {
			throw new ObjectCreationException("can't create ICredentialFilter from " //$NON-NLS-1$
					+ object);
		}
	}
}
