package de.obvara.security.virtualkeystore.resolver;

/**
 * A resolver for a keystore (JKS).
 * <p>
 * This is intended to have personal keys stored in a file. The {@link #getAlias()
 * alias} is used to decide which contained certificate is used as the primary
 * certificate for this resolver.
 */
public class KeyStoreResolver extends JKSResolver {

	public KeyStoreResolver() {
		super();
	}

	public KeyStoreResolver(String path, String alias) {
		super(path, alias);
	}

	/**
	 * @return Always <code>null</code>.
	 */
	public String getPassword() {
		// A password is never kept here; the key password is supplied per call to getPrivateKey.
		return null;
	}

	/**
	 * The password is ignored.
	 * 
	 * @param password
	 *            The password to set.
	 */
	public void setPassword(String password) {
	}

}
