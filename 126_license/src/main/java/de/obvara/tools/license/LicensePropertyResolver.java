package de.obvara.tools.license;

import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.IArgs;

/**
 * A custom variable resolver for scoping into a resolver context.
 */
public class LicensePropertyResolver implements IStringEvaluator {

	private final LicenseProperty property;

	/**
	 * 
	 * Create a {@link LicensePropertyResolver} for {@link LicenseProperty}
	 * property.
	 * 
	 * @param property
	 */
	public LicensePropertyResolver(LicenseProperty property) {
		super();
		this.property = property;
	}

	/*
	 * @see de.obvara.tools.expression.IStringEvaluator#evaluate(String key,
	 *      IArgs arguments)
	 */
	@Override
	public Object evaluate(String key, IArgs arguments)
			throws EvaluationException {
		// Only name, value and options resolve; any other key throws, so templates can reference
		// only these three.
		if ("name".equals(key)) {
			return property.getName();
		}
		if ("value".equals(key)) {
			return property.getValue();
		}
		if ("options".equals(key)) {
			return property.getOptionsString();
		}
		throw new EvaluationException("can't evaluate '" + key + "'");
	}

}
