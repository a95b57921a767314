package de.obvara.tools.servicelocator;

import de.obvara.tools.reflect.ObjectTools;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Central registry of the service instances of the process, keyed by their service type.
 * <p>
 * {@link #get(Class)} looks for an instance in this order:
 * <ol>
 * <li>an instance registered with {@link #put(Class, Object)}</li>
 * <li>the first non-null result of the resolvers added with {@link #addResolver(IServiceResolver)}</li>
 * <li>a default instance, created once and then kept: from the {@link ServiceImplementation}
 * annotation of the service type, or, for a concrete class without annotation, from the class
 * itself, with its methods annotated with {@code PostConstruct} called</li>
 * </ol>
 */
public class ServiceLocator {

	private static ServiceLocator Active = new ServiceLocator();

	/**
	 * The active service locator.
	 */
	public static ServiceLocator get() {
		return Active;
	}

	/**
	 * Replace the active service locator.
	 */
	public static void set(ServiceLocator serviceLocator) {
		Active = serviceLocator;
	}

	/**
	 * Created defaults and explicit registrations are kept apart, so put and remove can override
	 * or drop either; both maps are concurrent, so lookups need no lock.
	 */
	private final Map<Class<?>, Object> defaults = new ConcurrentHashMap<>();

	private final Map<Class<?>, Object> registered = new ConcurrentHashMap<>();

	private final List<IServiceResolver<?>> resolvers = new CopyOnWriteArrayList<>();

	public ServiceLocator() {
		super();
	}

	/**
	 * Add a resolver that is asked for services not registered explicitly.
	 */
	public void addResolver(IServiceResolver<?> resolver) {
		// Adding the same resolver again has no effect; resolvers are asked in the order they were
		// added.
		if (!resolvers.contains(resolver)) {
			resolvers.add(resolver);
		}
	}

	protected <T> T createDefault(Class<T> clazz) {
		ServiceImplementation annotation = clazz.getAnnotation(ServiceImplementation.class);
		try {
			if (annotation != null) {
				// IServiceResolver.class and Void.class are the annotation defaults and mean "not
				// set"; when both are set the resolver wins.
				if (annotation.defaultResolver() != IServiceResolver.class) {
					@SuppressWarnings("unchecked")
					IServiceResolver<T> resolver = (IServiceResolver<T>) newInstance(annotation.defaultResolver());
					// A fresh resolver is created for each default; a null result means no
					// default, and get then throws ServiceNotFoundException.
					return resolver.apply(clazz);
				}
				if (annotation.value() != Void.class) {
					// If the implementation is not of the service type the cast fails and is
					// wrapped as ServiceCreationException below.
					return clazz.cast(newInstance(annotation.value()));
				}
				// An annotation with neither member means no default; the instance must be
				// registered.
				return null;
			}
			if (!clazz.isInterface() && !clazz.isPrimitive() && !clazz.isArray()
					&& !Modifier.isAbstract(clazz.getModifiers())) {
				return newInstance(clazz);
			}
			return null;
		} catch (ServiceCreationException e) {
			// Already specific, so it is passed on instead of being wrapped twice.
			throw e;
		} catch (RuntimeException e) {
			throw new ServiceCreationException("service creation for " + clazz + " failed", e);
		}
	}

	/**
	 * The service instance for <code>clazz</code>.
	 * 
	 * @throws ServiceNotFoundException
	 *             when no instance is registered, resolved or can be created by default
	 */
	public <T> T get(Class<T> clazz) {
		T result = lookup(clazz);
		if (result != null) {
			return result;
		}
		Object value = defaults.get(clazz);
		if (value == null) {
			// Checked again under the lock, so each default is created at most once even with
			// concurrent calls; creation of all defaults is serialized by this lock.
			synchronized (defaults) {
				value = defaults.get(clazz);
				if (value == null) {
					value = createDefault(clazz);
					// A null result is not stored, so creation is tried again on the next get.
					if (value != null) {
						defaults.put(clazz, value);
					}
				}
			}
		}
		if (value == null) {
			throw new ServiceNotFoundException("no service for " + clazz.getName());
		}
		return clazz.cast(value);
	}

	/**
	 * The service instance for <code>clazz</code> that is registered or resolved, without
	 * creating a default; <code>null</code> if there is none.
	 */
	public <T> T lookup(Class<T> clazz) {
		// Registrations take precedence over resolvers; resolver results are not cached and are
		// asked for on every call.
		Object value = registered.get(clazz);
		if (value != null) {
			return clazz.cast(value);
		}
		for (IServiceResolver<?> resolver : resolvers) {
			@SuppressWarnings("unchecked")
			T result = ((IServiceResolver<T>) resolver).apply(clazz);
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	protected <T> T newInstance(Class<T> clazz) {
		try {
			// A no-argument constructor of any visibility is required; setAccessible lets private
			// constructors be used.
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			T instance = constructor.newInstance();
			// Post-construct methods run before the instance is returned or kept as default.
			ObjectTools.invokePostConstruct(instance);
			return instance;
		} catch (Exception e) {
			throw new ServiceCreationException("service creation for " + clazz + " failed", e);
		}
	}

	/**
	 * Register <code>value</code> as the service instance for <code>clazz</code>; a
	 * <code>null</code> value removes the registration.
	 */
	public <T> void put(Class<T> clazz, T value) {
		if (value == null) {
			// The concurrent map rejects null values, so null means removal.
			registered.remove(clazz);
		} else {
			registered.put(clazz, value);
		}
	}

	/**
	 * Drop the registered and the default instance for <code>clazz</code>.
	 */
	public void remove(Class<?> clazz) {
		registered.remove(clazz);
		// The default is dropped too, so the next get creates a fresh one.
		defaults.remove(clazz);
	}

	/**
	 * Remove a resolver added before.
	 */
	public void removeResolver(IServiceResolver<?> resolver) {
		resolvers.remove(resolver);
	}

}
