package com.rentatix.claptz.common.processor;

import de.obvara.processor.model.IProcessor;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.ArrayList;
import java.util.List;

/**
 * Tools to handle preprocessors.
 */
public class PreprocessorTools {

	protected static IProcessor createInstance(Object spec)
			throws ObjectCreationException {
		InstanceSpec<IProcessor> instanceSpec = createInstanceSpec(spec);
		if (instanceSpec == null) {
			return null;
		}
		return instanceSpec.createInstance();
	}

	@SuppressWarnings("unchecked")
	protected static InstanceSpec<IProcessor> createInstanceSpec(Object spec) {
		if (spec instanceof IArgs) {
			IArgs specArgs = (IArgs) spec;
			// Without a "factory" entry, the spec under the "processor" key is taken as the spec
			// to create instead.
			if (specArgs.get("factory") == null) { //$NON-NLS-1$
				InstanceSpec<Object> baseProcessorSpec = InstanceSpec.get(
						specArgs, IPreprocessorSupport.ARG_PROCESSOR,
						Object.class, null);
				if (baseProcessorSpec != null) {
					spec = baseProcessorSpec;
					baseProcessorSpec.putInto(specArgs);
				}
			}
			// The "processor" entry is cleared in every case, so the base processor spec is not
			// passed on as an argument of the preprocessor itself.
			InstanceSpec.put(specArgs, IPreprocessorSupport.ARG_PROCESSOR,
					null);
		}
		InstanceSpec<IProcessor> instanceSpec = InstanceSpec.toInstanceSpec(
				spec, IProcessor.class);
		// Specs without a factory yield null rather than an exception, so callers can skip them.
		if (instanceSpec.getFactory() == null) {
			// not an InstanceSpec that can create an object
			return null;
		}
		return instanceSpec;
	}

	protected static List<IFactory> getPreprocessorFactories(IArgs args)
			throws ObjectCreationException {
		List<IFactory> factories = new ArrayList<IFactory>();
		// A missing preprocessors entry gives empty args, so the result is an empty list.
		IArgs preprocessors = ArgTools.getArgs(args,
				IPreprocessorSupport.ARG_PREPROCESSORS, Args.create());
		for (int i = 0; i < preprocessors.size(); i++) {
			Object preprocessorSpec = preprocessors.get(i);
			// createInstanceSpec may return null for a spec without factory; such entries are
			// skipped.
			InstanceSpec<IProcessor> instanceSpec = createInstanceSpec(preprocessorSpec);
			if (instanceSpec != null) {
				factories.add(instanceSpec.getRealFactory());
			}
		}
		return factories;
	}

	/**
	 * The list of {@link IProcessor}s that are configured in <i>args</i>.
	 * 
	 * @param controllerProcessor
	 *            The base processor that might be controlled by a configured
	 *            preprocessor
	 * @param args
	 *            The arguments containing the preprocessor configuration
	 * 
	 * @throws ObjectCreationException
	 */
	public static List<IProcessor> getPreprocessors(
			Object controllerProcessor, IArgs args)
			throws ObjectCreationException {
		List<IProcessor> processors = new ArrayList<IProcessor>();
		IArgs preprocessors = ArgTools.getArgs(args,
				IPreprocessorSupport.ARG_PREPROCESSORS, Args.create());
		for (int i = 0; i < preprocessors.size(); i++) {
			Object preprocessorSpec = preprocessors.get(i);
			IProcessor p = createInstance(preprocessorSpec);
			// Entries that cannot create an object are skipped; the order of the rest is kept.
			if (p != null) {
				// Only CommonPreprocessor instances learn the controller; other processors run
				// without it.
				if (p instanceof CommonPreprocessor) {
					((CommonPreprocessor) p)
							.setBaseProcessor(controllerProcessor);
				}
				processors.add(p);
			}
		}
		return processors;
	}

	/**
	 * Is the preprocessor denoted by <i>factory</i> within the list of
	 * preprocessors set in <i>args</i>?
	 * 
	 * @param factory
	 * @param args
	 * @return <code>true</code> in case a preprocessor is created by
	 *         <i>factory</i>
	 */
	public static boolean isPreprocessorSelected(IFactory factory, IArgs args) {
		List<IFactory> preprocessors;
		try {
			preprocessors = PreprocessorTools.getPreprocessorFactories(args);
		} catch (ObjectCreationException e) {
			// A configuration that cannot be read counts as "not selected".
			return false;
		}
		for (IFactory f : preprocessors) {
			// Compares by identity, so an equal but different factory instance does not count.
			if (f == factory) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Run the {@link IPreprocessor}s denoted by <i>args</i> against
	 * <i>controllerProcessor</i>.
	 * 
	 * @param controllerProcessor
	 *            The base processor that might be controlled by a configured
	 *            preprocessor
	 * @param args
	 *            The arguments containing the preprocessor configuration
	 * 
	 * @throws ObjectCreationException
	 * @throws FunctorException
	 */
	public static void preprocess(Object controllerProcessor, IArgs args)
			throws ObjectCreationException, FunctorException {
		List<IProcessor> preprocessors = getPreprocessors(controllerProcessor,
				args);
		for (IProcessor preprocessor : preprocessors) {
			// Preprocessors run one after another in configuration order; the first failure stops
			// the rest.
			FunctorTools.asResult(preprocessor);
		}
	}

}
