package de.obvara.tools.functor;

import de.obvara.tools.component.ComponentException;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Static helpers to perform functors given in various forms: an {@link IFunctor}, a factory (or
 * its id or class), an {@link InstanceSpec}. An object created by a factory that is no functor is
 * run as a job (see {@link #asResult(Object)}).
 */
public class FunctorTools {

	/**
	 * The result of <code>object</code> as a job: an {@link IStartStop} is started if needed, an
	 * {@link IResultProvider} gives its result (without waiting for its completion), another
	 * {@link Future} is waited for; any other object is its own result.
	 * 
	 * @throws FunctorCancelledException
	 *             when the job was cancelled
	 * @throws FunctorException
	 *             when the job failed
	 */
	@SuppressWarnings("unchecked")
	public static <R> R asResult(Object object) throws FunctorException {
		// Null is a valid result, not a failure.
		if (object == null) {
			return null;
		}
		// Started before the result is read, so a provider or Future that is also an IStartStop
		// has been started first.
		start(object);
		if (object instanceof IResultProvider) {
			// Checked before Future, so a result provider is never waited for.
			return ((IResultProvider<R>) object).getResult();
		}
		if (object instanceof Future) {
			try {
				return ((Future<R>) object).get();
			} catch (CancellationException e) {
				throw new FunctorCancelledException(e);
			} catch (InterruptedException e) {
				// Restores the interrupt flag cleared by the exception, so callers further up
				// still see it.
				Thread.currentThread().interrupt();
				throw new FunctorCancelledException(e);
			} catch (ExecutionException e) {
				// An ExecutionException without a cause is wrapped itself.
				Throwable cause = e.getCause() == null ? e : e.getCause();
				if (cause instanceof FunctorException) {
					// A functor failure inside the job is rethrown unwrapped and keeps its type,
					// for example a cancellation.
					throw (FunctorException) cause;
				}
				throw new FunctorExecutionException(cause);
			}
		}
		return (R) object;
	}

	/**
	 * Create the object with the factory <code>factoryId</code> and start it (without waiting for
	 * its completion).
	 */
	public static Object launch(String factoryId, IArgs args) throws FunctorException {
		Object result;
		try {
			// A failed creation is internal; a failure while starting is reported as an execution
			// failure.
			result = FactoryTools.createInstance(factoryId, args);
		} catch (ObjectCreationException e) {
			throw new FunctorInternalException("can't create '" + factoryId + "'", e);
		}
		start(result);
		return result;
	}

	/**
	 * Perform the functor defined by <code>spec</code>.
	 */
	public static <R> R perform(InstanceSpec<?> spec) throws FunctorException {
		Object instance;
		try {
			instance = spec.createInstance();
		} catch (ObjectCreationException e) {
			throw new FunctorInternalException(e.getMessage(), e);
		}
		return performInstance(instance, spec.getArgs());
	}

	/**
	 * Perform <code>functor</code> with <code>args</code>: an {@link IFunctor} is performed
	 * directly; a factory id (string), factory class or {@link IFactory} creates the object with
	 * <code>args</code>; an {@link InstanceSpec} creates it with its own args.
	 */
	@SuppressWarnings("rawtypes")
	public static <R> R perform(Object functor, IArgs args) throws FunctorException {
		// Missing args become empty, so factories and functors never receive null.
		IArgs tmpArgs = args == null ? Args.create() : args;
		if (functor == null) {
			throw new FunctorInternalException("no functor");
		}
		if (functor instanceof IFunctor) {
			return performInstance(functor, tmpArgs);
		}
		if (functor instanceof InstanceSpec) {
			// The given args are ignored; the spec brings its own.
			return perform((InstanceSpec<?>) functor);
		}
		Object instance;
		try {
			if (functor instanceof IFactory) {
				instance = ((IFactory) functor).createInstance(tmpArgs);
			} else if (functor instanceof Class) {
				instance = FactoryTools.createInstance((Class<?>) functor, tmpArgs);
			} else {
				// Any other object is taken as a factory id, by its string form.
				instance = FactoryTools.createInstance(String.valueOf(functor), tmpArgs);
			}
		} catch (ObjectCreationException e) {
			throw new FunctorInternalException("can't create '" + functor + "'", e);
		}
		// A created functor is performed with the same args that created it.
		return performInstance(instance, tmpArgs);
	}

	@SuppressWarnings("unchecked")
	protected static <R> R performInstance(Object instance, IArgs args) throws FunctorException {
		if (instance instanceof IFunctor) {
			// Performed without a receiver.
			return ((IFunctor<R>) instance).perform(new FunctorCall(null, args));
		}
		return asResult(instance);
	}

	protected static void start(Object object) throws FunctorException {
		// Objects already started are left alone, so a launched job is never started twice.
		if (object instanceof IStartStop && !((IStartStop) object).isStarted()) {
			try {
				((IStartStop) object).start();
			} catch (ComponentException e) {
				// The cause of a ComponentException is unwrapped; a FunctorException cause keeps
				// its type.
				Throwable cause = e.getCause();
				if (cause instanceof FunctorException) {
					throw (FunctorException) cause;
				}
				throw new FunctorExecutionException(cause == null ? e : cause);
			}
		}
	}

	/**
	 * Static helpers only; no instances.
	 */
	private FunctorTools() {
	}

}
