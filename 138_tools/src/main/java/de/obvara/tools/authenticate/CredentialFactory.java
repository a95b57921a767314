package de.obvara.tools.authenticate;

import de.obvara.tools.crypto.Secret;
import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Creates user and password credentials from the arguments "qualifiedUserName" (a user, or
 * "domain/user" (or with a backslash) for an {@link NTCredential}) and "password" (characters, a
 * string or a {@link Secret}; copied).
 */
public class CredentialFactory extends CommonInstantiatingFactory<ICredential> {

	public static final String ARG_PASSWORD = "password"; //$NON-NLS-1$

	public static final String ARG_QUALIFIEDUSERNAME = "qualifiedUserName"; //$NON-NLS-1$

	public CredentialFactory() {
		super();
	}

	@Override
	protected ICredential basicCreateInstance(IArgs args) throws ObjectCreationException {
		String qualifiedUserName = ArgTools.getString(args, ARG_QUALIFIEDUSERNAME, null);
		// Read before the user check, so an invalid password argument fails even when the user
		// name is missing.
		Secret password = toSecret(ArgTools.getObject(args, ARG_PASSWORD, null));
		if (qualifiedUserName == null) {
			throw new ObjectCreationException("argument '" + ARG_QUALIFIEDUSERNAME + "' missing"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		int separator = qualifiedUserName.indexOf('\\');
		if (separator < 0) {
			separator = qualifiedUserName.indexOf('/');
		}
		// Strictly greater than 0: with a leading separator, as in "/jdoe", the whole string,
		// separator included, becomes the user name.
		if (separator > 0) {
			return new NTCredential(qualifiedUserName.substring(separator + 1), password,
					qualifiedUserName.substring(0, separator));
		}
		return new UserPasswordCredential(qualifiedUserName, password);
	}

	public Class getResultType() {
		return UserPasswordCredential.class;
	}

	private Secret toSecret(Object value) throws ObjectCreationException {
		if (value == null) {
			// A missing password becomes Secret.EMPTY, never null.
			return Secret.EMPTY;
		}
		if (value instanceof Secret) {
			return (Secret) value;
		}
		if (value instanceof char[]) {
			return Secret.hide((char[]) value);
		}
		// A string is turned into characters first; any other type is rejected.
		if (value instanceof String) {
			return Secret.hide(((String) value).toCharArray());
		}
		throw new ObjectCreationException("argument '" + ARG_PASSWORD + "' is no password"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
