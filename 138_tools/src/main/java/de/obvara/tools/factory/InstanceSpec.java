package de.obvara.tools.factory;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Map;
import java.util.function.Supplier;

/**
 * The specification of an object to create: a factory (by id) and the arguments for it, or an
 * existing instance.
 * <p>
 * In args a specification is stored as nested args with the entries "factory" (the factory id)
 * and "args"; a plain string is taken as factory id.
 * 
 * @param <T>
 *            The type of the object
 */
public class InstanceSpec<T> {

	/**
	 * The key of the factory arguments in the args form.
	 */
	public static final String ARG_ARGS = "args";

	/**
	 * The key of the factory id in the args form.
	 */
	public static final String ARG_FACTORY = "factory";

	/**
	 * A specification without factory and arguments.
	 */
	@SuppressWarnings("rawtypes")
	public static final InstanceSpec EMPTY_SPEC = new InstanceSpec<>(Object.class, (String) null, null);

	/**
	 * The specification read from <code>value</code> (a specification, args or a map with
	 * "factory" and "args", the textual form of such args, or a factory id); <code>null</code> if
	 * <code>value</code> defines none.
	 */
	@SuppressWarnings("unchecked")
	public static <T> InstanceSpec<T> createFromArgs(Class<T> type, Object value) {
		if (value == null) {
			return null;
		}
		// The spec is returned as is, not copied, and its result type is not checked against type.
		if (value instanceof InstanceSpec) {
			return (InstanceSpec<T>) value;
		}
		if (value instanceof CharSequence) {
			String id = value.toString().trim();
			// Only text starting with "{" is parsed as args. For example "a.B" gives a spec with
			// factory id "a.B", while blank text gives null.
			if (!id.startsWith("{")) {
				return id.isEmpty() ? null : new InstanceSpec<>(type, id, null);
			}
			// the textual form of args (see ArgTools) with "factory" and "args"
			value = ArgTools.toArgs(id);
		}
		// Values other than a Map or IArgs define no specification.
		IArgs args = value instanceof Map ? ArgTools.toArgs(value) : (value instanceof IArgs ? (IArgs) value : null);
		if (args == null) {
			return null;
		}
		Object factory = args.get(ARG_FACTORY);
		IArgs factoryArgs = ArgTools.getArgs(args, ARG_ARGS, null);
		// Arguments alone still give a spec, but without a factory its createInstance throws.
		if (factory == null && factoryArgs == null) {
			return null;
		}
		// The factory is passed through the setters so that an IFactory or a Class yields its id.
		InstanceSpec<T> result = new InstanceSpec<>(type, (String) null, factoryArgs);
		if (factory instanceof IFactory) {
			result.setFactory((IFactory<?>) factory);
		} else if (factory instanceof Class) {
			result.setFactory((Class<?>) factory);
		} else if (factory != null) {
			result.setFactory(String.valueOf(factory));
		}
		return result;
	}

	public static <T> InstanceSpec<T> createFromFactory(Class<T> type, Class<?> factoryClass, IArgs args) {
		InstanceSpec<T> result = new InstanceSpec<>(type, (String) null, args);
		result.setFactory(factoryClass);
		return result;
	}

	public static <T> InstanceSpec<T> createFromFactory(Class<T> type, IFactory<?> factory, IArgs args) {
		return new InstanceSpec<>(type, factory, args);
	}

	public static <T> InstanceSpec<T> createFromFactory(Class<T> type, String factoryId, IArgs args) {
		return new InstanceSpec<>(type, factoryId, args);
	}

	/**
	 * A new specification without factory.
	 */
	public static <T> InstanceSpec<T> createNew(Class<T> type) {
		return new InstanceSpec<>(type, (String) null, null);
	}

	/**
	 * The specification at <code>name</code> in <code>args</code> (a path, see
	 * {@link ArgTools#getPath(IArgs, String)}); an instance of <code>type</code> found there gives
	 * a specification holding that instance. <code>dflt</code> if there is none.
	 */
	@SuppressWarnings("unchecked")
	public static <T> InstanceSpec<T> get(IArgs args, String name, Class<T> type, InstanceSpec<T> dflt) {
		Object value = ArgTools.getPath(args, name);
		if (value == null) {
			return dflt;
		}
		// The spec forms are parsed, not held as instance. With type Object, a factory id string
		// would otherwise be taken as the instance.
		if (!(value instanceof InstanceSpec) && !(value instanceof IArgs) && !(value instanceof Map)
				&& !(value instanceof CharSequence) && type.isInstance(value)) {
			InstanceSpec<T> result = new InstanceSpec<>(type, (String) null, null);
			result.instance = (T) value;
			return result;
		}
		InstanceSpec<T> result = createFromArgs(type, value);
		// An unparseable value falls back to dflt.
		return result == null ? dflt : result;
	}

	/**
	 * The object at <code>name</code> in <code>args</code>: an instance of <code>type</code> as
	 * is, a specification is created; from <code>dflt</code> (may be <code>null</code>) if there
	 * is none.
	 */
	public static <T> T getAsInstance(IArgs args, String name, Class<T> type, Supplier<? extends T> dflt)
			throws ObjectCreationException {
		InstanceSpec<T> spec = get(args, name, type, null);
		if (spec == null) {
			// dflt is used only when no spec is found at name.
			return dflt == null ? null : dflt.get();
		}
		return spec.createInstance();
	}

	/**
	 * The specification at <code>name</code> in <code>args</code>; a new one is created and put
	 * there if there is none.
	 */
	public static <T> InstanceSpec<T> getOrCreate(IArgs args, String name, Class<T> type) {
		InstanceSpec<T> result = get(args, name, type, null);
		if (result == null) {
			result = createNew(type);
			// The spec is written in its args form. A factory set on the returned spec later
			// appears in args only after another put.
			put(args, name, result);
		}
		return result;
	}

	/**
	 * Store <code>spec</code> (in its args form) at <code>name</code> (a path) in
	 * <code>args</code>; <code>null</code> removes the entry.
	 * 
	 * @return <code>args</code>
	 */
	public static IArgs put(IArgs args, String name, InstanceSpec<?> spec) {
		if (spec == null) {
			// For example, name "a.b.c" undefines "c" in the args at "a.b". A missing parent
			// leaves args unchanged.
			int dot = name.lastIndexOf('.');
			IArgs parent = dot < 0 ? args : ArgTools.getArgs(args, name.substring(0, dot), null);
			if (parent != null) {
				parent.undefine(dot < 0 ? name : name.substring(dot + 1));
			}
			return args;
		}
		// A held instance is stored as is, otherwise the args form.
		ArgTools.putPath(args, name, spec.instance != null ? spec.instance : spec.toArgs());
		return args;
	}

	/**
	 * <code>value</code> as specification (see {@link #createFromArgs(Class, Object)}); an empty
	 * specification if it defines none.
	 */
	public static <T> InstanceSpec<T> toInstanceSpec(Object value, Class<T> type) {
		InstanceSpec<T> result;
		// createFromArgs does not accept a bare factory, so it is handled here.
		if (value instanceof IFactory) {
			result = new InstanceSpec<>(type, (IFactory<?>) value, null);
		} else {
			result = createFromArgs(type, value);
		}
		// This never returns null.
		return result == null ? createNew(type) : result;
	}

	private IArgs args;

	private String factory;

	private T instance;

	/**
	 * This caches the factory found for the id. Each setFactory resets it, so it never belongs to
	 * a stale id.
	 */
	private IFactory<?> realFactory;

	private final Class<T> resultType;

	/**
	 * @param factory
	 *            the factory: its id, the factory itself or its class (may be <code>null</code>)
	 */
	public InstanceSpec(Class<T> resultType, Object factory, IArgs args) {
		super();
		this.resultType = resultType;
		// args is never null, so copy and createInstance can call args.copy().
		this.args = args == null ? Args.create() : args;
		if (factory instanceof IFactory) {
			setFactory((IFactory<?>) factory);
		} else if (factory instanceof Class) {
			setFactory((Class<?>) factory);
		} else if (factory != null) {
			setFactory(String.valueOf(factory));
		}
	}

	/**
	 * A copy (with copied arguments).
	 */
	public InstanceSpec<T> copy() {
		// The arguments are copied, while the cached factory and a held instance are shared.
		InstanceSpec<T> result = new InstanceSpec<>(resultType, factory, args.copy());
		result.realFactory = realFactory;
		result.instance = instance;
		return result;
	}

	/**
	 * The instance held, or a new object created by the factory with (a copy of) the arguments.
	 */
	@SuppressWarnings("unchecked")
	public T createInstance() throws ObjectCreationException {
		if (instance != null) {
			// A held instance is returned on every call; no new object is created.
			return instance;
		}
		IFactory<?> tmpFactory = getRealFactory();
		if (tmpFactory == null) {
			throw new ObjectCreationException("no factory '" + factory + "'");
		}
		// The factory gets a copy, so it can't change the arguments of this spec between calls.
		Object result = tmpFactory.createInstance(args.copy());
		// A null result passes; only a non-null result is checked against resultType.
		if (result != null && resultType != null && !resultType.isInstance(result)) {
			throw new ObjectCreationException("factory '" + factory + "' created no " + resultType.getName());
		}
		return (T) result;
	}

	/**
	 * The arguments for the factory.
	 */
	public IArgs getArgs() {
		return args;
	}

	/**
	 * The factory id, <code>null</code> if none is set.
	 */
	public String getFactory() {
		return factory;
	}

	/**
	 * The factory (looked up by id), <code>null</code> if none is set.
	 * 
	 * @throws ObjectCreationException
	 *             when the factory id is unknown
	 */
	@SuppressWarnings("rawtypes")
	public IFactory getRealFactory() throws ObjectCreationException {
		if (realFactory == null && factory != null) {
			// An unknown id throws; a found factory is kept for later calls.
			realFactory = FactoryTools.toFactory(factory);
		}
		return realFactory;
	}

	public Class<T> getResultType() {
		return resultType;
	}

	/**
	 * <code>true</code> if this specification holds no instance.
	 */
	public boolean isInstanceUndefined() {
		return instance == null;
	}

	/**
	 * Put the entries "factory" and "args" of this specification into <code>target</code>.
	 */
	public void putInto(IArgs target) {
		if (factory == null) {
			target.undefine(ARG_FACTORY);
		} else {
			target.put(ARG_FACTORY, factory);
		}
		// "args" is always written, even when empty.
		target.put(ARG_ARGS, args);
	}

	public void setArgs(IArgs args) {
		this.args = args == null ? Args.create() : args;
	}

	public void setFactory(Class<?> factoryClass) {
		this.factory = factoryClass == null ? null : factoryClass.getName();
		// Only the class name is kept; the factory is resolved through the Outlet on first use.
		this.realFactory = null;
	}

	public void setFactory(IFactory<?> factory) {
		this.factory = factory == null ? null : factory.getId();
		// The factory's id is kept so that the args form can name it.
		this.realFactory = factory;
	}

	public void setFactory(String factory) {
		this.factory = factory;
		this.realFactory = null;
	}

	/**
	 * This specification in its args form: "factory" (if set) and "args".
	 */
	public Args toArgs() {
		Args result = Args.create();
		putInto(result);
		return result;
	}

	@Override
	public String toString() {
		return "spec " + factory + " " + args;
	}

}
