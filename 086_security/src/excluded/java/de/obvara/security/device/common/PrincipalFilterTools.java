package de.obvara.security.device.common;

import de.obvara.security.certificate.filter.standard.X509CertificateSelectorSerializer;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

import java.io.IOException;

public class PrincipalFilterTools {

	/**
	 * Create a usable {@link IPrincipalFilter} instance.
	 * 
	 * @param filterInput
	 *            The input for generating the filter. This can either be a
	 *            javascript expression that refers to the principal as
	 *            <code>principal</code> or a certificate selector expression
	 *            that is converted to javascript.
	 * @return A usable filter instance, or null for null or empty input.
	 * @throws ObjectCreationException
	 *             if the input is not a string or can't be converted
	 */
	public static IPrincipalFilter createFilter(Object filterInput) throws ObjectCreationException {
		if (filterInput == null) {
			return null;
		}
		if (filterInput instanceof String) {
			String filterScript = (String) filterInput;
			if (StringTools.isEmpty(filterScript)) {
				return null;
			}
			// Any input containing "principal." is taken as ready JavaScript; all other text is
			// read as a certificate selector expression.
			if (filterScript.indexOf("principal.") >= 0) {
				return PrincipalJSQuery.create(filterScript);
			} else {
				X509CertificateSelectorSerializer serializer = new X509CertificateSelectorSerializer();
				try {
					// The converted script may come back empty, which yields no filter rather than
					// an error.
					filterScript = serializer.toJavaScript(filterScript);
					if (StringTools.isEmpty(filterScript)) {
						return null;
					}
					return PrincipalJSQuery.create(filterScript);
				} catch (IOException e) {
					// Conversion failure is reported with both the input and the cause message.
					throw new ObjectCreationException(
							"can't create IPrincipalFilter from " + filterInput + "(" + e.getMessage() + ")");
				}
			}
		} else {
			// Non-string, non-null input is rejected.
			throw new ObjectCreationException("can't create IPrincipalFilter from " + filterInput);
		}
	}

}
