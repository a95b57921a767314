package de.obvara.processor.decorate;

import de.obvara.processor.model.IProcessor;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Runs the preprocessors configured for a processor (for example a signer) before it is used.
 */
public class PreprocessorTools {

	/**
	 * The list of preprocessor instance specs in the arguments of the controlled processor.
	 */
	public static final String ARG_PREPROCESSORS = "preprocessors";

	/**
	 * The argument that hands the controlled processor to each preprocessor.
	 */
	public static final String ARG_PROCESSOR = "processor";

	/**
	 * Run the preprocessors denoted by <i>args</i> against <i>controllerProcessor</i>, one after
	 * another in configuration order; the first failure stops the rest. Specs without a factory
	 * are skipped.
	 *
	 * @param controllerProcessor
	 *            The processor that might be controlled by a configured preprocessor
	 * @param args
	 *            The arguments containing the preprocessor configuration
	 */
	public static void preprocess(Object controllerProcessor, IArgs args)
			throws ObjectCreationException, FunctorException {
		// Without preprocessors an empty list is used, so nothing runs.
		IArgs preprocessors = ArgTools.getArgs(args, ARG_PREPROCESSORS, Args.create());
		for (int i = 0; i < preprocessors.size(); i++) {
			InstanceSpec<IProcessor> spec = InstanceSpec.toInstanceSpec(preprocessors.get(i),
					IProcessor.class);
			// A spec without a factory can't create an instance, so it is skipped rather than
			// failing.
			if (spec.getFactory() == null) {
				continue;
			}
			// a copy, so the controlled processor doesn't stay in the configuration
			spec = spec.copy();
			// Each preprocessor reaches the controlled processor through this argument.
			spec.getArgs().put(ARG_PROCESSOR, controllerProcessor);
			IProcessor preprocessor = spec.createInstance();
			// A failure throws out of the loop, so the preprocessors after it don't run.
			FunctorTools.asResult(preprocessor);
		}
	}

	private PreprocessorTools() {
	}

}
