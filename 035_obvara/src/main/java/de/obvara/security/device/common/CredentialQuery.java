package de.obvara.security.device.common;

import de.obvara.security.device.ICredential;
import de.obvara.security.device.ICredentialFilter;
import de.obvara.tools.reflect.ObjectCreationException;

public class CredentialQuery extends AbstractQuery implements
		ICredentialFilter {

	/**
	 * Create a configured instance of this class.
	 * 
	 * @param expr
	 *            The {@link String} expression used to build the filter.
	 * @return An instance of this class.
	 * @exception ObjectCreationException
	 *                A failure constructing the needed temporary objects.
	 */
	public static CredentialQuery create(String expr)
			throws ObjectCreationException {
		try {
			return new CredentialQuery(expr);
		} catch (Exception e) {
			throw new ObjectCreationException(e);
		}
	}

	protected CredentialQuery(String expr) {
		super(expr);
	}

	@Override
	public boolean accept(ICredential credential) {
		// The expression sees the credential under the name "credential", exposed through the
		// wrapper's getters only.
		return queryObject("credential", //$NON-NLS-1$
				CredentialWrapper.create(credential));
	}

}
