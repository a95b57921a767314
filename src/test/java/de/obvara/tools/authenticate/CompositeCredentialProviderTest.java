package de.obvara.tools.authenticate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.tools.http.authenticate.HttpCredentialScope;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/**
 * The application's credential store and the providers registered with it.
 */
class CompositeCredentialProviderTest {

	@Test
	void acceptingScopeAsksNoProviderForCredential() {
		AtomicInteger asked = new AtomicInteger();
		CompositeCredentialProvider store = new CompositeCredentialProvider();
		// This provider accepts every scope and counts how often it is asked for a credential.
		store.registerCredentialProvider(new ICredentialProvider() {
			@Override
			public boolean acceptCredentialScope(ICredentialScope scope) {
				return true;
			}

			@Override
			public ICredential getCredential(ICredentialScope scope) {
				asked.incrementAndGet();
				return null;
			}
		});
		assertTrue(store.acceptCredentialScope(new HttpCredentialScope("host.example", 80, null, "basic")));
		// Accepting a scope must be decided without fetching a credential.
		assertEquals(0, asked.get());
	}
}
