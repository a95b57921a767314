package de.obvara.tools.tag;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;

/**
 * Copies the tags of an object into args: the tags of "target" whose key starts with "prefix"
 * (all if none) go into "args" at the path that the rest of the key names (see
 * {@link TagTools#toArgs(Object, String)}). Answers the args.
 */
public class TagsToArgsFunctor implements IFunctor<IArgs> {

	public static final String ARG_ARGS = "args"; //$NON-NLS-1$

	public static final String ARG_PREFIX = "prefix"; //$NON-NLS-1$

	public static final String ARG_TARGET = "target"; //$NON-NLS-1$

	public TagsToArgsFunctor() {
		super();
	}

	@Override
	public IArgs perform(IFunctorCall call) throws FunctorException {
		IArgs callArgs = call.getArgs();
		// Args passed under "args" are filled in place and answered; otherwise new args are
		// created.
		IArgs result = ArgTools.getArgs(callArgs, ARG_ARGS, null);
		if (result == null) {
			result = Args.create();
		}
		// Without a target there are no tags, so the result is answered unchanged. The default
		// empty prefix copies all tags.
		Object target = ArgTools.getObject(callArgs, ARG_TARGET, null);
		String prefix = ArgTools.getString(callArgs, ARG_PREFIX, ""); //$NON-NLS-1$
		TagTools.toArgs(target, prefix, result);
		return result;
	}
}
