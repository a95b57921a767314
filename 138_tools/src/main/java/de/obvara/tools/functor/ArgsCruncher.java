package de.obvara.tools.functor;

import de.obvara.tools.expression.ExpressionEvaluator;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.StringEvaluatorTools;

import java.util.Iterator;

/**
 * Computes argument values from templates: each entry of the call's arguments (other than "args",
 * which names the target args) is evaluated with the expression evaluator and put at its name
 * (a path) into the target args; nested args give nested paths.
 */
public class ArgsCruncher implements IFunctor<IArgs> {

	public static final String ARG_ARGS = "args";

	public ArgsCruncher() {
		super();
	}

	/**
	 * Walks specs depth first. The prefix is the path of specs within the call's args and is empty
	 * at top level.
	 */
	protected void crunch(IStringEvaluator evaluator, String prefix, IArgs specs, IArgs target) {
		for (Iterator<IArgs.IBinding> it = specs.bindings(); it.hasNext();) {
			IArgs.IBinding binding = it.next();
			// Positional and undefined entries have no path to put to, so they are skipped.
			if (binding.getName() == null || !binding.isDefined()) {
				continue;
			}
			// Only the top-level "args" entry names the target; a nested entry of that name is
			// crunched like any other.
			if (prefix.isEmpty() && ARG_ARGS.equals(binding.getName())) {
				continue;
			}
			String path = ArgTools.prefix(prefix, binding.getName());
			Object value = binding.getValue();
			if (value instanceof IArgs) {
				crunch(evaluator, path, (IArgs) value, target);
			} else {
				// Entries put earlier are already in the target when this one is evaluated.
				ArgTools.putPath(target, path, StringEvaluatorTools.evaluate(evaluator, value, target));
			}
		}
	}

	@Override
	public IArgs perform(IFunctorCall call) throws FunctorException {
		IArgs specs = call.getArgs();
		// The target is changed in place and returned; no copy is made.
		IArgs target = ArgTools.getArgs(specs, ARG_ARGS, null);
		if (target == null) {
			throw new FunctorInternalException("no target args");
		}
		crunch(ExpressionEvaluator.get(), "", specs, target);
		return target;
	}

}
