// Stand-in for the Windows SSPI native layer (platform SDK, secur32): a security context; holds the handshake token, no native context.
package de.obvara.os.win.platformsdk.sspi;

/**
 * The state of an SSPI handshake: the token last received from the peer (input) or produced
 * by {@link Authentication#initializeSecurityContext(SecurityContext)} (output).
 */
public class SecurityContext {

	private byte[] currentToken;

	/**
	 * The credentials handle is ignored in this stub, unlike SSPI, which builds the context from
	 * it.
	 */
	public SecurityContext(CredentialsHandle credentialsHandle) {
		super();
	}

	public byte[] getCurrentToken() {
		return currentToken;
	}

	public void setCurrentToken(byte[] currentToken) {
		this.currentToken = currentToken;
	}

	/**
	 * Releases the context; without a native context there is nothing to free.
	 */
	public void dispose() {
		currentToken = null;
	}
}
