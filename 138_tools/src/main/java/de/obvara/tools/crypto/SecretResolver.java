package de.obvara.tools.crypto;

import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.IArgs;

import java.security.GeneralSecurityException;

/**
 * An {@link IStringEvaluator} for the "secret" namespace: the expression is a
 * secret in stored form (see {@link Secret#parse(String)}), the result is its
 * plain value.
 */
public class SecretResolver implements IStringEvaluator {

	public SecretResolver() {
		super();
	}

	@Override
	public Object evaluate(String expression, IArgs args)
			throws EvaluationException {
		// A null from parse means the expression is not a secret in stored form, and the evaluator
		// then yields null instead of failing.
		Secret secret = Secret.parse(expression);
		if (secret == null) {
			return null;
		}
		try {
			return secret.getString();
		} catch (GeneralSecurityException e) {
			// Decoding errors reach callers as EvaluationException, the only checked type this
			// method declares.
			throw new EvaluationException("secret not decodable", e); //$NON-NLS-1$
		}
	}
}
