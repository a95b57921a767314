package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.tag.Tag;
import de.obvara.tools.tag.TagTools;

/**
 * Resolves expressions as the keys of the tags of an object.
 */
public class TagResolver implements IStringEvaluator {

	private final Object object;

	public TagResolver(Object object) {
		super();
		this.object = object;
	}

	@Override
	public Object evaluate(String expression, IArgs args)
			throws EvaluationException {
		for (Tag tag : TagTools.getTags(object)) {
			if (expression.equals(tag.getKey())) {
				return tag.getValue();
			}
		}
		throw new EvaluationException("can't evaluate '" + expression + "'"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The object whose tags are resolved.
	 */
	public Object getObject() {
		return object;
	}
}
