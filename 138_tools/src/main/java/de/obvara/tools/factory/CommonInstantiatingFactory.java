package de.obvara.tools.factory;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IContextSupport;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IArgsAccess;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Base for factories that create a new object on each call, unless one exists for the arguments
 * ({@link #basicLookupInstance(IArgs)}): the arguments are prepared
 * ({@link #basicPrepareArgs(IArgs)}), the object is created ({@link #basicCreateInstance(IArgs)}),
 * initialized ({@link #basicCreateInstanceInit(Object, IArgs)}: it gets the arguments and the
 * context of this factory), configured ({@link #basicCreateInstanceConfig(Object, IArgs)}) and
 * announced by the outlet.
 * 
 * @param <T>
 *            The type of the objects created
 */
public abstract class CommonInstantiatingFactory<T> extends CommonFactory<T> {

	protected CommonInstantiatingFactory() {
		super();
	}

	/**
	 * Create the new object.
	 */
	protected abstract T basicCreateInstance(IArgs args) throws ObjectCreationException;

	/**
	 * Configure the new object from the arguments; does nothing by default.
	 */
	protected void basicCreateInstanceConfig(T instance, IArgs args) throws ObjectCreationException {
	}

	/**
	 * Initialize the new object: an {@link IArgsAccess} object gets the arguments, an
	 * {@link IContextSupport} object the context of this factory.
	 */
	protected void basicCreateInstanceInit(T instance, IArgs args) throws ObjectCreationException {
		if (instance instanceof IArgsAccess) {
			((IArgsAccess) instance).setArgs(args);
		}
		if (instance instanceof IContextSupport && getContext() != null) {
			try {
				((IContextSupport) instance).setContext(getContext());
			} catch (ConfigurationException e) {
				throw new ObjectCreationException(e);
			}
		}
	}

	/**
	 * The arguments to create the object with; by default <code>args</code> (an empty args for
	 * <code>null</code>).
	 */
	protected IArgs basicPrepareArgs(IArgs args) throws ObjectCreationException {
		return args == null ? Args.create() : args;
	}

	/**
	 * The object that exists already for the arguments (for instance the one viewer of a
	 * document), which is then given instead of a new one; none by default.
	 */
	protected Object basicLookupInstance(IArgs args) throws ObjectCreationException {
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public T createInstance(IArgs args) throws ObjectCreationException {
		IArgs prepared = basicPrepareArgs(args);
		Object existing = basicLookupInstance(prepared);
		if (existing != null) {
			return (T) existing;
		}
		T instance = basicCreateInstance(prepared);
		if (instance == null) {
			return null;
		}
		basicCreateInstanceInit(instance, prepared);
		basicCreateInstanceConfig(instance, prepared);
		// the watchdogs of the outlet (for example of the windows showing new viewers) learn of it
		if (Outlet.get() instanceof Outlet) {
			((Outlet) Outlet.get()).created(this, instance);
		}
		return instance;
	}

}
