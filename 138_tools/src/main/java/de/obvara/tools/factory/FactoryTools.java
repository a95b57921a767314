package de.obvara.tools.factory;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IArgsAccess;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.tag.Tag;
import de.obvara.tools.tag.TagTools;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Objects;

/**
 * Static helpers to find factories in the {@link Outlet} and to create objects with them.
 */
public class FactoryTools {

	/**
	 * Create an object of <code>clazz</code>: with the factory if <code>clazz</code> is a factory
	 * class or names its factory with {@link FactoredBy}; else by the no-arg constructor (an
	 * {@link IArgsAccess} object then gets the arguments).
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T> T createInstance(Class<?> clazz, IArgs args) throws ObjectCreationException {
		// A null args becomes empty args, so a factory or an IArgsAccess object never receives
		// null.
		IArgs tmpArgs = args == null ? Args.create() : args;
		// Factory classes and classes annotated with FactoredBy both go through the Outlet. Any
		// other class is built directly by its no-arg constructor.
		if (IFactory.class.isAssignableFrom(clazz) || clazz.getAnnotation(FactoredBy.class) != null) {
			IFactory factory = lookupFactory((Class) clazz);
			// lookupFactory returns null when the Outlet can't load or instantiate the factory.
			// Here that becomes an exception.
			if (factory == null) {
				throw new ObjectCreationException("no factory for '" + clazz.getName() + "'");
			}
			return (T) factory.createInstance(tmpArgs);
		}
		try {
			Constructor<?> constructor = clazz.getDeclaredConstructor();
			// This lets private and package-private no-arg constructors be used.
			constructor.setAccessible(true);
			Object result = constructor.newInstance();
			if (result instanceof IArgsAccess) {
				((IArgsAccess) result).setArgs(tmpArgs);
			}
			return (T) result;
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new ObjectCreationException("can't create '" + clazz.getName() + "'", e);
		}
	}

	/**
	 * Create an object as given by <code>spec</code>: a factory id, a factory class (or class
	 * named by {@link FactoredBy}), an {@link IFactory} or an {@link InstanceSpec} (whose own
	 * arguments are then merged over <code>args</code>).
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T> T createInstance(Object spec, IArgs args) throws ObjectCreationException {
		if (spec instanceof String) {
			return createInstance((String) spec, args);
		}
		if (spec instanceof Class) {
			return createInstance((Class<?>) spec, args);
		}
		if (spec instanceof IFactory) {
			return (T) ((IFactory) spec).createInstance(args == null ? Args.create() : args);
		}
		if (spec instanceof InstanceSpec) {
			InstanceSpec<?> instanceSpec = (InstanceSpec<?>) spec;
			// The caller's args are copied before the merge, so they stay unchanged. On equal keys
			// the entries of the spec win.
			IArgs tmpArgs = args == null ? Args.create() : args.copy();
			de.obvara.tools.functor.ArgTools.putAll(tmpArgs, instanceSpec.getArgs());
			IFactory factory = instanceSpec.getRealFactory();
			if (factory == null) {
				throw new ObjectCreationException("no factory in " + spec);
			}
			return (T) factory.createInstance(tmpArgs);
		}
		throw new ObjectCreationException("can't create object from '" + spec + "'");
	}

	/**
	 * Create an object with the factory known as <code>factoryId</code>.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T createInstance(String factoryId, IArgs args) throws ObjectCreationException {
		return (T) toFactory(factoryId).createInstance(args == null ? Args.create() : args);
	}

	/**
	 * The factory of class <code>factoryClass</code> (or of the factory named by its
	 * {@link FactoredBy} annotation); <code>null</code> if it can not be created.
	 */
	@SuppressWarnings("rawtypes")
	public static IFactory lookupFactory(Class<?> factoryClass) {
		if (!IFactory.class.isAssignableFrom(factoryClass)) {
			FactoredBy factoredBy = factoryClass.getAnnotation(FactoredBy.class);
			if (factoredBy == null) {
				return null;
			}
			return Outlet.get().lookupFactory(factoredBy.factory().getName());
		}
		return Outlet.get().lookupFactory(factoryClass.getName());
	}

	/**
	 * The factory known as <code>id</code>; <code>null</code> if there is none.
	 * 
	 * @param classLoader
	 *            unused; factories are loaded with the default class loader
	 */
	@SuppressWarnings("rawtypes")
	public static IFactory lookupFactory(String id, ClassLoader classLoader) {
		// A blank id counts as unknown. Trimming lets " a.B " find "a.B".
		if (id == null || id.trim().isEmpty()) {
			return null;
		}
		return Outlet.get().lookupFactory(id.trim());
	}

	/**
	 * The factory for objects of <code>type</code>: the one named by the {@link FactoredBy}
	 * annotation of <code>type</code>, else the first registered factory creating
	 * <code>type</code>; <code>null</code> if there is none.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T> IFactory<T> lookupFactoryFor(Class<T> type) {
		FactoredBy factoredBy = type.getAnnotation(FactoredBy.class);
		if (factoredBy != null) {
			// If the annotated factory can't be found, the search falls back to the registered
			// factories instead of failing.
			IFactory factory = Outlet.get().lookupFactory(factoredBy.factory().getName());
			if (factory != null) {
				return factory;
			}
		}
		IFactory<T>[] factories = Outlet.get().lookupFactories(type);
		// Registration order decides which factory wins when several create type.
		return factories.length == 0 ? null : factories[0];
	}

	/**
	 * The first registered factory creating <code>type</code> that carries all <code>tags</code>
	 * ({@link Tag}s, compared by key and value); <code>null</code> if there is none.
	 */
	public static <T> IFactory<T> lookupFactoryFor(Class<T> type, List<?> tags) {
		for (IFactory<T> factory : Outlet.get().lookupFactories(type)) {
			boolean match = true;
			// With null or empty tags, the first factory creating type matches.
			if (tags != null) {
				for (Object item : tags) {
					// Every item must be a Tag, otherwise a ClassCastException ends the search.
					Tag tag = (Tag) item;
					// A factory lacking the tag gives null, so it matches a tag whose value is
					// null.
					if (!Objects.equals(TagTools.getTagValue(factory, tag.getKey(), null), tag.getValue())) {
						match = false;
						break;
					}
				}
			}
			if (match) {
				return factory;
			}
		}
		return null;
	}

	/**
	 * The factory known as <code>id</code>.
	 * 
	 * @throws ObjectCreationException
	 *             when there is none
	 */
	@SuppressWarnings("rawtypes")
	public static IFactory toFactory(String id) throws ObjectCreationException {
		IFactory result = lookupFactory(id, null);
		if (result == null) {
			throw new ObjectCreationException("factory '" + id + "' not found");
		}
		return result;
	}

	private FactoryTools() {
	}

}
