/*
 * Creates NTLM schemes for HttpClient over the native engine; after one construction failure,
 * every later call returns a default `NTLMScheme` instead.
 */
package org.apache.http.impl.auth;

import de.obvara.tools.yalf.api.Level;

import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthSchemeProvider;
import org.apache.http.protocol.HttpContext;

public class NativeNTLMSchemeProvider implements AuthSchemeProvider {

	private boolean nativeFailed = false;

	@Override
	public AuthScheme create(HttpContext context) {
		if (!nativeFailed) {
			try {
				NTLMEngine engine = new NativeNTLMEngineImpl();
				PACKAGE.Log.log(Level.DEBUG, "native NTLM engine created");
				return new NTLMScheme(engine);
			} catch (Throwable e) {
				PACKAGE.Log.log(Level.WARN, "error initializing native NTLM engine", e);
				// Sticky per provider instance, so native construction is never retried.
				nativeFailed = true;
			}
		}
		return new NTLMScheme();
	}

}
