/*
 * Resolves template expressions against one LicenseAccount.
 */
package de.obvara.tools.license;

import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.IArgs;

/**
 * Default evaluator for a context providing acces to {@link LicenseAccount}
 * data.
 * 
 */
public class LicenseAccountResolver implements IStringEvaluator {

	private final LicenseAccount account;

	public LicenseAccountResolver(LicenseAccount account) {
		super();
		this.account = account;
	}

	@Override
	public Object evaluate(String expression, IArgs args)
			throws EvaluationException {
		// Only the exact, case-sensitive name "spent" is known, answered by
		// LicensePropertyUnit.getSpentTokens; anything else, including null, throws
		// EvaluationException.
		if ("spent".equals(expression)) {
			return LicensePropertyUnit.getSpentTokens(account);
		}
		throw new EvaluationException("can't evaluate '"
				+ expression + "'");
	}

	public LicenseAccount getAccount() {
		return account;
	}

}
