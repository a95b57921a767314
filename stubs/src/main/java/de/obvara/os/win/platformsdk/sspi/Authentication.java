// Stand-in for the Windows SSPI native layer (platform SDK, secur32: AcquireCredentialsHandle, InitializeSecurityContext).
// SSPI exists only on Windows, so every native call fails with a WinerrorException here.
package de.obvara.os.win.platformsdk.sspi;

import de.obvara.os.win.platformsdk.WinerrorException;

/**
 * The SSPI authentication calls.
 */
public final class Authentication {

	/** ERROR_NOT_SUPPORTED: the request is not supported. */
	private static final int ERROR_NOT_SUPPORTED = 50;

	private Authentication() {
		super();
	}

	/**
	 * The credentials of the logged-on user for <code>packageName</code> (AcquireCredentialsHandle).
	 * 
	 * @throws WinerrorException
	 *             always here: no SSPI on this platform
	 */
	public static CredentialsHandle acquireCredentialsHandle(String packageName) throws WinerrorException {
		throw new WinerrorException(ERROR_NOT_SUPPORTED);
	}

	/**
	 * Takes the context's current token and replaces it by the next handshake token
	 * (InitializeSecurityContext).
	 * 
	 * @throws WinerrorException
	 *             always here: no SSPI on this platform
	 */
	public static void initializeSecurityContext(SecurityContext context) throws WinerrorException {
		throw new WinerrorException(ERROR_NOT_SUPPORTED);
	}
}
