package de.obvara.security.extension;

/**
 * The interface of X509 certificate extension support. Besides basic extensions
 * that are handled transparently by the underlying security API X509
 * certificates my have extensions as defined in RFC 3280,4.2.
 * <p>
 * X509Extensions are in their original form BASE64 encoded ASN1 objects.
 */
public interface IX509ExtensionSupport {
	/**
	 * get the value of extension with identifier {@code oid}.
	 *
	 * @param oid
	 *            The object identifier of the requested extension
	 * 
	 * @return The requested extension
	 */
	public IX509Extension getX509Extension(String oid);

	/**
	 * get all extensions handled by this object (including all non critical
	 * ones!!).
	 * 
	 * @return All extensions
	 */
	public IX509Extension[] getX509Extensions();

}
