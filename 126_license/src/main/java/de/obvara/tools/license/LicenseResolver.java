/*
 * Resolves a fixed set of prefix names, such as owner, key, quantity or validto, to values read
 * from the single License given at construction; the args are never consulted, and each call reads
 * the license afresh.
 */
package de.obvara.tools.license;

import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.IArgs;

public class LicenseResolver implements IStringEvaluator {

	private final License license;

	public LicenseResolver(License license) {
		super();
		this.license = license;
	}

	@Override
	public Object evaluate(String prefix, IArgs args) throws EvaluationException {
		if ("owner".equals(prefix)) {
			return license.getOwnerKey();
		}
		if ("productId".equals(prefix)) {
			return license.getProductId();
		}
		if ("productName".equals(prefix)) {
			return license.getProductId();
		}
		if ("productVersion".equals(prefix)) {
			return license.getProductVersionString();
		}
		if ("key".equals(prefix)) {
			return license.getKeyString();
		}
		if ("quantity".equals(prefix)) {
			return license.getQuantityString();
		}
		if ("validfrom".equals(prefix)) {
			return license.getValidFromString();
		}
		if ("validto".equals(prefix)) {
			return license.getValidToString();
		}
		if ("type".equals(prefix)) {
			return license.getType();
		}
		// Any prefix outside the matched names, including null (the literal-first equals returns
		// false for null), ends here, so callers must be ready for an EvaluationException.
		throw new EvaluationException("can't evaluate '" + prefix + "'");
	}
}
