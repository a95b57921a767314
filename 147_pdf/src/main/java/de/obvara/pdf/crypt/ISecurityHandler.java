package de.obvara.pdf.crypt;

/**
 * A security handler (e.g. the password based standard security handler):
 * authenticates the user and answers the file encryption key.
 */
public interface ISecurityHandler {

	/**
	 * The system security handler this belongs to.
	 *
	 * @return the system security handler
	 */
	public ISystemSecurityHandler getSystemSecurityHandler();

	/**
	 * Connects this handler with its system security handler (called by
	 * {@link ISystemSecurityHandler#setSecurityHandler(ISecurityHandler)}).
	 *
	 * @param handler the system security handler
	 */
	public void setSystemSecurityHandler(ISystemSecurityHandler handler);

	/**
	 * The name of the handler (the /Filter value).
	 *
	 * @return the name
	 */
	public String getName();

	/**
	 * Prepares the handler for decryption: authenticates (e.g. with the
	 * empty user password) and computes the file key.
	 *
	 * @throws COSSecurityException if authentication fails
	 */
	public void initialize() throws COSSecurityException;

	/**
	 * The file encryption key (after authentication).
	 *
	 * @return the key
	 * @throws COSSecurityException if the key is not known
	 */
	public byte[] getCryptKey() throws COSSecurityException;

	/**
	 * Writes the handler's entries into the encryption dictionary of the
	 * system security handler.
	 *
	 * @throws COSSecurityException if the entries can't be computed
	 */
	public void apply() throws COSSecurityException;

	/**
	 * The permissions granted to the current user.
	 *
	 * @return the permissions
	 */
	public PermissionFlags getPermissionFlags();
}
