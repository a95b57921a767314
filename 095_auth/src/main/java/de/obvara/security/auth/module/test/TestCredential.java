/*
 * Wraps one string value as a credential bound to a TestCredentialSpec. create checks the spec
 * type first, and equality compares the values.
 */
package de.obvara.security.auth.module.test;

import de.obvara.aaa.authenticate.api.AuthenticationException;
import de.obvara.aaa.authenticate.api.AuthenticationFailed;
import de.obvara.aaa.authenticate.api.ICredentialSpec;
import de.obvara.aaa.authenticate.impl.CommonCredential;
import de.obvara.tools.lang.LangTools;

import java.util.Objects;

public class TestCredential extends CommonCredential {

	public static TestCredential create(ICredentialSpec spec, String pin)
			throws AuthenticationException {
		// A null spec also lands here, since instanceof is false for null, and the caller sees an
		// authentication failure.
		if (!(spec instanceof TestCredentialSpec)) {
			throw new AuthenticationFailed("TestCredentialSpec expected");
		}
		return new TestCredential(
				(TestCredentialSpec) spec, pin);
	}

	private final String value;

	public TestCredential(TestCredentialSpec spec, String value) {
		super(spec);
		this.value = value;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof TestCredential)) {
			return false;
		}
		// Only the value is compared, not the spec, so equal values from different specs count as
		// equal.
		return LangTools.equals(this.value, ((TestCredential) obj).getValue());
	}

	public String getValue() {
		return this.value;
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), value);
	}

}
