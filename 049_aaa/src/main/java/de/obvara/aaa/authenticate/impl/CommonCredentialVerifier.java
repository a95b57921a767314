package de.obvara.aaa.authenticate.impl;

import de.obvara.aaa.authenticate.api.AuthenticationException;
import de.obvara.aaa.authenticate.api.AuthenticationFailed;
import de.obvara.aaa.authenticate.api.ICredential;
import de.obvara.aaa.authenticate.api.ICredentialSpec;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Base of verifiers for one kind of credential: a credential of another type than <em>C</em> is
 * refused before {@link #basicVerify(CommonAuthenticationState, ICredential)} sees it.
 *
 * @param <S>
 *            The spec the verifier was made for.
 * @param <C>
 *            The credential type it verifies.
 */
public abstract class CommonCredentialVerifier<S extends ICredentialSpec, C extends ICredential>
		implements ICredentialVerifier {

	private final S credentialSpec;

	/**
	 * The class bound to <em>C</em> by the subclass, null if it cannot be read.
	 */
	private final Class<?> credentialType;

	protected CommonCredentialVerifier(S credentialSpec) {
		super();
		this.credentialSpec = credentialSpec;
		// Resolved once per instance through reflection, because type erasure leaves C unknown at
		// run time.
		this.credentialType = findCredentialType(getClass());
	}

	/**
	 * Check <em>credential</em>; returns silently if it is accepted.
	 */
	protected abstract void basicVerify(CommonAuthenticationState state, C credential) throws AuthenticationException;

	/**
	 * The class given for the type parameter <em>C</em> in the class hierarchy of <em>clazz</em>.
	 */
	private static Class<?> findCredentialType(Class<?> clazz) {
		Class<?> current = clazz;
		// Walks up from the concrete class to the class that extends CommonCredentialVerifier
		// directly. E.g. a class extending CommonCredentialVerifier<NTCredentialSpec,
		// NTCredential> yields NTCredential.
		while (current != null && current != CommonCredentialVerifier.class) {
			Type superType = current.getGenericSuperclass();
			if (superType instanceof ParameterizedType parameterized
					&& parameterized.getRawType() == CommonCredentialVerifier.class) {
				// Index 1 is C; index 0 is S.
				Type argument = parameterized.getActualTypeArguments()[1];
				if (argument instanceof Class<?> argumentClass) {
					return argumentClass;
				}
				// A parameterized credential type such as Foo<Bar> reduces to its raw class Foo.
				if (argument instanceof ParameterizedType parameterizedArgument
						&& parameterizedArgument.getRawType() instanceof Class<?> rawClass) {
					return rawClass;
				}
				// A type variable, as in a subclass that is still generic, cannot be resolved;
				// null turns off the type check in verify.
				return null;
			}
			current = current.getSuperclass();
		}
		return null;
	}

	public S getCredentialSpec() {
		return credentialSpec;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void verify(CommonAuthenticationState state, ICredential credential) throws AuthenticationException {
		// A missing credential is an authentication failure, not a NullPointerException.
		if (credential == null) {
			throw new AuthenticationFailed("no credential");
		}
		// Checking here turns a credential of the wrong kind into AuthenticationFailed before
		// basicVerify runs.
		if (credentialType != null && !credentialType.isInstance(credential)) {
			throw new AuthenticationFailed("credential type mismatch, expected " + credentialType.getName()
					+ " but was " + credential.getClass().getName());
		}
		basicVerify(state, (C) credential);
	}

}
