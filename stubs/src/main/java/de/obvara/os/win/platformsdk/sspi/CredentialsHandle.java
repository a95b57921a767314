// Stand-in for the Windows SSPI native layer (platform SDK, secur32): a credentials handle; no native handle exists here.
package de.obvara.os.win.platformsdk.sspi;

/**
 * The credentials of a security package, as acquired by
 * {@link Authentication#acquireCredentialsHandle(String)}.
 */
public class CredentialsHandle {

	private CredentialsHandle() {
		super();
	}
}
