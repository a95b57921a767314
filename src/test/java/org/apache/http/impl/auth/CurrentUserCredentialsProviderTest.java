package org.apache.http.impl.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import de.obvara.tools.authenticate.BasicCredentialProvider;
import de.obvara.tools.authenticate.ICredentialProvider;
import de.obvara.tools.authenticate.NTCredential;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.http.authenticate.HttpCredentialScope;
import de.obvara.tools.servicelocator.ServiceLocator;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;

/**
 * NTLM proxy authentication off Windows: no current-user shortcut, the configured credential
 * provider answers, and the NTLM messages come from the Java engine.
 */
class CurrentUserCredentialsProviderTest {

	@Test
	void ntlmOffWindowsUsesConfiguredProviderAndJavaEngine() throws Exception {
		BasicCredentialProvider configured = new BasicCredentialProvider();
		HttpCredentialScope scope = new HttpCredentialScope("proxy.example", 3128, null, "ntlm");
		NTCredential credential = new NTCredential("user", Secret.hide("pw".toCharArray()), "DOMAIN");
		configured.setCredential(scope, credential);
		// The provider finds the configured store through the global ServiceLocator, so it is
		// registered first and removed in finally so other tests do not see it.
		ServiceLocator.get().put(ICredentialProvider.class, configured);
		try {
			CurrentUserCredentialsProvider provider = new CurrentUserCredentialsProvider();
			// The configured instance itself is returned.
			assertSame(credential, provider.getCredential(scope));
			// a rejected credential is dropped from the configured store
			provider.removeCredential(scope);
			assertNull(provider.getCredential(scope));

			// the empty current-user credential would go to SSPI, which is missing here
			byte[] type1 = Base64.getDecoder().decode(new NativeNTLMEngineImpl().generateType1Msg(null, null));
			// A type 1 message starts with the "NTLMSSP" signature and a zero byte; the
			// little-endian message type follows at offset 8.
			assertEquals("NTLMSSP", new String(type1, 0, 7, StandardCharsets.US_ASCII));
			assertEquals(1, type1[8]);
		} finally {
			ServiceLocator.get().remove(ICredentialProvider.class);
		}
	}
}
