/*
 * NTLM engine that uses the Windows SSPI bindings for the current user, with `NTLMEngineImpl` as a
 * pure Java fallback. The type 1 call picks the path: native only when host and domain are both
 * empty. On that path it acquires a credentials handle, creates a security context and
 * Base64-encodes the first token. On any failure it releases and switches over. The `useFallback`
 * flag that call sets governs the type 3 call, so the type 1 call must come first on the same
 * instance.
 */
package org.apache.http.impl.auth;

import de.obvara.os.win.platformsdk.WinerrorException;
import de.obvara.os.win.platformsdk.sspi.Authentication;
import de.obvara.os.win.platformsdk.sspi.CredentialsHandle;
import de.obvara.os.win.platformsdk.sspi.SecurityContext;
import de.obvara.tools.string.StringTools;

import java.util.Base64;

public class NativeNTLMEngineImpl implements NTLMEngine {

	/**
	 * Built in the constructor so switching needs no further setup.
	 */
	private NTLMEngine fallback;

	/**
	 * Only ever set to true, so the switch lasts for this instance's lifetime.
	 */
	private boolean useFallback = false;

	private CredentialsHandle credential;

	private SecurityContext context;

	public NativeNTLMEngineImpl() {
		fallback = new NTLMEngineImpl();
	}

	protected void acquireCredentialsHandle() throws NTLMEngineException {
		try {
			credential = Authentication.acquireCredentialsHandle("NTLM");
			context = new SecurityContext(credential);
		} catch (WinerrorException e) {
			// The error code is shown in hex, e.g. 255 becomes "0xff".
			throw new NTLMEngineException("native NTLM engine error acquire credentials handle(0x"
					+ Integer.toString(e.getErrorCode(), 16) + ")", e);
		}
	}

	@Override
	public String generateType1Msg(String host, String domain) throws NTLMEngineException {
		if (StringTools.isEmpty(host) && StringTools.isEmpty(domain)) {
			try {
				acquireCredentialsHandle();
				// A null input token starts the handshake with no prior server token.
				byte[] token = initializeSecurityContext(null);
				return Base64.getEncoder().encodeToString(token);
			} catch (Exception e) {
				// switch to pure Java implementation
				release();
			}
		}
		// Also reached whenever a host or domain is given, without trying the native path.
		useFallback = true;
		return fallback.generateType1Msg(host, domain);
	}

	@Override
	public String generateType3Msg(String username, String password, String host, String domain,
			String challenge) throws NTLMEngineException {
		if (useFallback) {
			return fallback.generateType3Msg(username, password, host, domain, challenge);
		}
		try {
			byte[] token = Base64.getDecoder().decode(challenge);
			// The decoded server challenge feeds the same context that produced the type 1 token.
			byte[] response = initializeSecurityContext(token);
			return Base64.getEncoder().encodeToString(response);
		} catch (NTLMEngineException e) {
			throw e;
		} catch (Exception e) {
			throw new NTLMEngineException("error initializing security context", e);
		} finally {
			// The context is disposed after every type 3 attempt, whether it succeeds or fails.
			release();
		}
	}

	protected byte[] initializeSecurityContext(byte[] current) throws Exception {
		try {
			// The output token replaces the input on the context and is read back after the SSPI
			// call.
			context.setCurrentToken(current);
			Authentication.initializeSecurityContext(context);
			return context.getCurrentToken();
		} catch (WinerrorException e) {
			throw new NTLMEngineException(
					"native NTLM engine error initialize security context (0x"
							+ Integer.toString(e.getErrorCode(), 16) + ")", e);
		}
	}

	protected void release() {
		// The null check covers release after the credentials handle was acquired but the context
		// was never created.
		if (context != null) {
			context.dispose();
		}
	}
}
