package de.obvara.tools.reflect;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import de.obvara.tools.component.IInitializeable;

/**
 * Helpers for creating, initializing and changing objects by reflection.
 */
public class ObjectTools {

	/**
	 * A new instance of <code>clazz</code> (created with its no-argument constructor) that is an
	 * <code>expected</code>.
	 */
	public static <T> T createObject(final Class<T> clazz, final Class<?> expected) throws ObjectCreationException {
		// An empty parameter type list selects the declared no-argument constructor, whatever its
		// visibility.
		return createObject(clazz, expected, new Class<?>[0], new Object[0]);
	}

	/**
	 * A new instance of <code>clazz</code>, created with the constructor taking
	 * <code>parameterTypes</code>, that is an <code>expected</code>.
	 */
	public static <T> T createObject(final Class<T> clazz, final Class<?> expected, final Class<?>[] parameterTypes,
			final Object[] arguments) throws ObjectCreationException {
		if (clazz == null) {
			throw new ObjectCreationException("class required");
		}
		// A null expected skips the type check.
		if (expected != null && !expected.isAssignableFrom(clazz)) {
			throw new ObjectCreationException("class " + clazz.getName() + " is no " + expected.getName());
		}
		// This is checked up front for a readable message; newInstance would otherwise fail with
		// an InstantiationException.
		if (clazz.isInterface() || Modifier.isAbstract(clazz.getModifiers())) {
			throw new ObjectCreationException("class " + clazz.getName() + " can't be instantiated");
		}
		try {
			// Declared constructors include non-public ones, and setAccessible makes private ones
			// usable. Null types or arguments mean none.
			Constructor<T> constructor = clazz.getDeclaredConstructor(parameterTypes == null ? new Class<?>[0]
					: parameterTypes);
			constructor.setAccessible(true);
			return constructor.newInstance(arguments == null ? new Object[0] : arguments);
		} catch (InvocationTargetException e) {
			// The constructor's own exception is reported and kept as cause, not the reflective
			// wrapper.
			Throwable cause = e.getCause() == null ? e : e.getCause();
			throw new ObjectCreationException("error creating " + clazz.getName() + " (" + cause.getMessage() + ")",
					cause);
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new ObjectCreationException("can't create " + clazz.getName() + " (" + e + ")", e);
		}
	}

	/**
	 * A new instance of the class <code>className</code>, loaded by <code>classLoader</code> (null
	 * for the default class loader), that is an <code>expected</code>.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T createObject(final String className, final Class<T> expected, final ClassLoader classLoader)
			throws ObjectCreationException {
		if (className == null || className.isEmpty()) {
			throw new ObjectCreationException("class name required");
		}
		Class<?> clazz;
		try {
			// Loader order is the given loader, then the thread's context loader, then the loader
			// of this class.
			ClassLoader loader = classLoader;
			if (loader == null) {
				loader = Thread.currentThread().getContextClassLoader();
			}
			if (loader == null) {
				loader = ObjectTools.class.getClassLoader();
			}
			// Surrounding whitespace in the name is ignored, and the class is initialized, so its
			// static initializers run here.
			clazz = Class.forName(className.trim(), true, loader);
		} catch (ClassNotFoundException | LinkageError e) {
			throw new ObjectCreationException("class " + className + " not found", e);
		}
		// The cast rests on the expected check in createObject, which a null expected skips.
		return (T) createObject(clazz, expected);
	}

	/**
	 * A label for <code>object</code> that tells it from other instances of its class, for logs.
	 */
	public static String createLabel(final Object object) {
		if (object == null) {
			return "null";
		}
		// identityHashCode ignores an overridden hashCode, so equal objects still get separate
		// labels such as "Foo@1b6d3586".
		return object.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(object));
	}

	/**
	 * Searches the class, then its superclasses, for a declared field of any visibility. The most
	 * derived match wins, so a shadowing field hides the inherited one. Returns null if none
	 * matches.
	 */
	protected static Field findField(final Class<?> clazz, final String name) {
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
				// try the super class
			}
		}
		return null;
	}

	/**
	 * Only public methods, inherited ones included, are found. Parameter types are not compared,
	 * and the first match by name and count is returned.
	 */
	protected static Method findMethod(final Class<?> clazz, final String name, final int parameterCount) {
		for (Method method : clazz.getMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == parameterCount) {
				return method;
			}
		}
		return null;
	}

	/**
	 * The value of the field (property) <code>name</code> of <code>object</code>: a map entry, the
	 * result of a getter, or the value of a field.
	 */
	public static Object get(final Object object, final String name) throws FieldException {
		if (name == null) {
			throw new FieldNotFoundException("name is null");
		}
		// Maps are read by key with no getter or field lookup, and a missing key gives null.
		if (object instanceof Map) {
			return ((Map<?, ?>) object).get(name);
		}
		// For "active" this tries getActive(), then isActive(), then the field active.
		String suffix = Character.toUpperCase(name.charAt(0)) + name.substring(1);
		Method getter = findMethod(object.getClass(), "get" + suffix, 0);
		if (getter == null) {
			getter = findMethod(object.getClass(), "is" + suffix, 0);
		}
		try {
			if (getter != null) {
				return getter.invoke(object);
			}
			Field field = findField(object.getClass(), name);
			if (field == null) {
				throw new FieldNotFoundException(object.getClass(), name);
			}
			field.setAccessible(true);
			return field.get(object);
		} catch (InvocationTargetException e) {
			throw new FieldAccessException(name, e.getCause());
		} catch (IllegalAccessException | RuntimeException e) {
			throw new FieldAccessException(name, e);
		}
	}

	/**
	 * Initialize the new object <code>object</code>: an {@link IInitializeable} is told that it is
	 * constructed, then its methods annotated with <code>PostConstruct</code> (jakarta or javax)
	 * are called.
	 */
	public static void initObject(final Object object) throws ObjectCreationException {
		if (object == null) {
			return;
		}
		try {
			// IInitializeable runs before any PostConstruct method.
			if (object instanceof IInitializeable) {
				((IInitializeable) object).initializeAfterConstruction();
			}
		} catch (RuntimeException e) {
			throw new ObjectCreationException("error initializing " + object.getClass().getName() + " ("
					+ e.getMessage() + ")", e);
		}
		invokePostConstruct(object);
	}

	/**
	 * Call the methods of <code>object</code> annotated with <code>PostConstruct</code> (jakarta or
	 * javax).
	 */
	public static void invokePostConstruct(final Object object) throws ObjectCreationException {
		// The jakarta pass runs before the javax pass, and each pass keeps its own record of names
		// already called.
		invokeMethodAnnotatedWith(object, jakarta.annotation.PostConstruct.class);
		invokeMethodAnnotatedWith(object, javax.annotation.PostConstruct.class);
	}

	/**
	 * Call the methods of <code>object</code> annotated with <code>annotation</code> that take no
	 * arguments (those of super classes first).
	 */
	public static void invokeMethodAnnotatedWith(final Object object, final Class<? extends Annotation> annotation)
			throws ObjectCreationException {
		if (object == null) {
			return;
		}
		// Ordered from the topmost superclass down to the object's class, so superclass methods
		// run first. Object itself is left out.
		List<Class<?>> hierarchy = new ArrayList<Class<?>>();
		for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			hierarchy.add(0, c);
		}
		// A non-private method overridden in a subclass is called once. Invoking the superclass
		// declaration already dispatches to the override, so later methods of that name are
		// skipped. Private methods don't override, so every one of them runs.
		Set<String> invoked = new HashSet<String>();
		for (Class<?> c : hierarchy) {
			for (Method method : c.getDeclaredMethods()) {
				// Only instance methods without parameters qualify, and the others are skipped
				// silently.
				if (!method.isAnnotationPresent(annotation) || method.getParameterCount() != 0
						|| Modifier.isStatic(method.getModifiers())) {
					continue;
				}
				if (!Modifier.isPrivate(method.getModifiers()) && !invoked.add(method.getName())) {
					continue;
				}
				try {
					method.setAccessible(true);
					method.invoke(object);
				} catch (InvocationTargetException e) {
					Throwable cause = e.getCause() == null ? e : e.getCause();
					throw new ObjectCreationException("error in " + method.getName() + " of "
							+ object.getClass().getName() + " (" + cause.getMessage() + ")", cause);
				} catch (IllegalAccessException | RuntimeException e) {
					throw new ObjectCreationException("can't call " + method.getName() + " of "
							+ object.getClass().getName(), e);
				}
			}
		}
	}

	/**
	 * Set the field (property) at the dotted <code>path</code> below <code>root</code> to
	 * <code>value</code>: map entries, setters or fields along the way.
	 */
	@SuppressWarnings("unchecked")
	public static void set(final Object root, final String path, final Object value) throws FieldException {
		// An empty path is rejected just like a null one.
		if (path == null || path.isEmpty()) {
			throw new FieldNotFoundException("name is null");
		}
		Object target = root;
		// For "a.b.c" this reads a, then b of it, and sets c on the result.
		String[] segments = path.split("\\.");
		for (int i = 0; i < segments.length - 1; i++) {
			target = get(target, segments[i]);
			// A null in the middle of the path stops the walk, and the message names the segment.
			if (target == null) {
				throw new FieldAccessException(path, new NullPointerException(segments[i] + " is null"));
			}
		}
		String name = segments[segments.length - 1];
		// Maps take the last segment as key, with no setter or field lookup.
		if (target instanceof Map) {
			((Map<Object, Object>) target).put(name, value);
			return;
		}
		String setterName = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
		// The setter is chosen by name and one parameter only. A value of the wrong type fails in
		// invoke and becomes a FieldAccessException.
		Method setter = findMethod(target.getClass(), setterName, 1);
		try {
			if (setter != null) {
				setter.invoke(target, value);
				return;
			}
			Field field = findField(target.getClass(), name);
			if (field == null) {
				throw new FieldNotFoundException(target.getClass(), name);
			}
			field.setAccessible(true);
			field.set(target, value);
		} catch (InvocationTargetException e) {
			throw new FieldAccessException(name, e.getCause());
		} catch (IllegalAccessException | RuntimeException e) {
			throw new FieldAccessException(name, e);
		}
	}

	private ObjectTools() {
	}
}
