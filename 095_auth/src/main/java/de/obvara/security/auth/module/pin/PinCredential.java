package de.obvara.security.auth.module.pin;

import de.obvara.aaa.authenticate.api.AuthenticationException;
import de.obvara.aaa.authenticate.api.AuthenticationFailed;
import de.obvara.aaa.authenticate.api.ICredentialSpec;
import de.obvara.aaa.authenticate.impl.CommonCredential;
import de.obvara.tools.lang.LangTools;

import java.util.Objects;

/**
 * A PIN directly transmitted.
 * 
 */
public class PinCredential extends CommonCredential {

	/**
	 * Create a new {@link PinCredential} for {@code pin}.
	 * 
	 * @param spec
	 *            credential creation parameters.
	 * @param pin
	 *            the PIN value.
	 * @return A new {@link PinCredential} for {@code pin}.
	 * @throws AuthenticationException
	 *             If {@code spec} is not a {@link PinCredentialSpec}.
	 */
	public static PinCredential create(ICredentialSpec spec, String pin) throws AuthenticationException {
		// Rejecting other spec types here keeps the cast below from throwing ClassCastException.
		if (!(spec instanceof PinCredentialSpec)) {
			throw new AuthenticationFailed("PinCredentialSpec expected");
		}
		return new PinCredential((PinCredentialSpec) spec, pin);
	}

	private final String value;

	/**
	 * Stores the value as given. create is the entry point that checks the spec type.
	 */
	public PinCredential(PinCredentialSpec spec, String value) {
		super(spec);
		this.value = value;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality compares only the PIN value, not the spec.
		if (!(obj instanceof PinCredential)) {
			return false;
		}
		return LangTools.equals(value, ((PinCredential) obj).getValue());
	}

	public String getValue() {
		return value;
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), value);
	}

}
