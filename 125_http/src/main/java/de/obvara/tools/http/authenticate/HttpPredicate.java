/*
 * Accepts a credential scope only if it is an HttpCredentialScope, which lets callers select the
 * HTTP scopes.
 */
package de.obvara.tools.http.authenticate;

import de.obvara.aaa.authenticate.api.ICredentialScope;

import java.util.function.Predicate;

public class HttpPredicate implements Predicate<ICredentialScope> {

	public HttpPredicate() {
		super();
	}

	@Override
	public boolean test(ICredentialScope scope) {
		return scope instanceof HttpCredentialScope;
	}

}
