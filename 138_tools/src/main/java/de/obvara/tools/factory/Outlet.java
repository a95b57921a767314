package de.obvara.tools.factory;

import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.event.CreatedEvent;
import de.obvara.tools.event.DestroyedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.reflect.ClassLoaderTools;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The standard {@link IOutlet}: the registry of the factories of the process. Registering
 * triggers a {@link CreatedEvent} (with the factory as instance), unregistering a
 * {@link DestroyedEvent} (with the factory as source); an object created by a factory is
 * announced with a {@link CreatedEvent} naming it as instance (see {@link #created}).
 */
@SingletonProvider
@SuppressWarnings({ "rawtypes", "unchecked" })
public class Outlet implements IOutlet {

	// Replaced by set(). An outlet obtained from get() earlier keeps working but is no longer the
	// active one.
	private static IOutlet Active = new Outlet();

	/**
	 * The active outlet.
	 */
	public static IOutlet get() {
		return Active;
	}

	/**
	 * Replace the active outlet.
	 */
	public static void set(IOutlet outlet) {
		Active = outlet;
	}

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	// Insertion order is the registration order that lookupFactories and getFactories report. All
	// access is guarded by synchronized (factories).
	private final Map<String, IFactory> factories = new LinkedHashMap<>();

	public Outlet() {
		super();
	}

	@Override
	public <T extends Event> void addNotificationListener(EventType<? extends T> type, INotificationListener<T> listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	@Override
	public void clear() {
		List<IFactory> removed;
		// Events fire after the lock is released, so listener code never runs while other threads
		// wait on the registry.
		synchronized (factories) {
			removed = new ArrayList<>(factories.values());
			factories.clear();
		}
		for (IFactory factory : removed) {
			// A factory registered under two ids gets two DestroyedEvents.
			dispatcher.triggerEvent(new DestroyedEvent(factory));
		}
	}

	/**
	 * Create the factory for the class named <code>id</code>: the class itself if it is a
	 * factory, the factory named by its {@link FactoredBy} annotation, or a {@link GenericFactory}
	 * for an instantiable class.
	 */
	protected IFactory createFactory(String id) {
		Class<?> clazz;
		try {
			// The class is initialized here. Any failure to load it means the id is unknown.
			clazz = Class.forName(id, true, ClassLoaderTools.defaultClassLoader());
		} catch (ClassNotFoundException | LinkageError | RuntimeException e) {
			return null;
		}
		try {
			if (IFactory.class.isAssignableFrom(clazz)) {
				// Abstract factory classes and interfaces can't be instantiated, so they give no
				// factory.
				if (clazz.isInterface() || Modifier.isAbstract(clazz.getModifiers())) {
					return null;
				}
				Constructor<?> constructor = clazz.getDeclaredConstructor();
				constructor.setAccessible(true);
				return (IFactory) constructor.newInstance();
			}
			FactoredBy factoredBy = clazz.getAnnotation(FactoredBy.class);
			if (factoredBy != null) {
				// The named factory is looked up, and thereby registered, under its own class
				// name.
				return lookupFactory(factoredBy.factory().getName());
			}
			if (!clazz.isInterface() && !Modifier.isAbstract(clazz.getModifiers())) {
				// This throws when there is no no-arg constructor, so a GenericFactory is only
				// made for a class it can build.
				clazz.getDeclaredConstructor();
				GenericFactory factory = new GenericFactory();
				factory.setId(id);
				factory.setResultClass(clazz);
				return factory;
			}
		} catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
			PACKAGE.Log.debug("can't create factory for '{}' ({})", id, e.toString());
		}
		return null;
	}

	/**
	 * Tell the listeners of this outlet that <code>factory</code> created <code>instance</code>.
	 */
	public void created(IFactory factory, Object instance) {
		dispatcher.triggerEvent(new CreatedEvent(factory, instance));
	}

	@Override
	public IFactory[] getFactories() {
		synchronized (factories) {
			// The copy lets callers iterate without holding the lock.
			return factories.values().toArray(new IFactory[factories.size()]);
		}
	}

	@Override
	public <T> IFactory<T>[] lookupFactories(Class<T> type) {
		List<IFactory> result = new ArrayList<>();
		for (IFactory factory : getFactories()) {
			Class<?> resultType = factory.getResultType();
			// A null type matches every factory. Otherwise a factory with a null result type never
			// matches.
			if (type == null || (resultType != null && type.isAssignableFrom(resultType))) {
				result.add(factory);
			}
		}
		// Array.newInstance is used because a generic array can't be created directly.
		return result.toArray((IFactory<T>[]) Array.newInstance(IFactory.class, result.size()));
	}

	@Override
	public IFactory lookupFactory(String id) {
		if (id == null) {
			return null;
		}
		synchronized (factories) {
			IFactory result = factories.get(id);
			if (result != null) {
				return result;
			}
		}
		// The factory is created outside the lock, so class loading and constructors don't block
		// the registry.
		IFactory created = createFactory(id);
		if (created == null) {
			return null;
		}
		synchronized (factories) {
			// Another thread may have registered the id meanwhile. The first one wins, and the
			// factory created here is dropped without an event.
			IFactory present = factories.get(id);
			if (present != null) {
				return present;
			}
			factories.put(id, created);
			// The factory is also reachable by its own id if that id differs and is still free.
			// For example, id "a.B" with factory id "b" is registered under both.
			if (created.getId() != null && !id.equals(created.getId()) && !factories.containsKey(created.getId())) {
				factories.put(created.getId(), created);
			}
		}
		// The event fires only for a newly created factory, not for one found in the registry.
		dispatcher.triggerEvent(new CreatedEvent(this, created));
		return created;
	}

	@Override
	public void registerFactory(IFactory factory) {
		registerFactory(factory.getId(), factory);
	}

	@Override
	public void registerFactory(String id, IFactory factory) {
		synchronized (factories) {
			// A replaced factory gets no DestroyedEvent.
			factories.put(id, factory);
		}
		dispatcher.triggerEvent(new CreatedEvent(this, factory));
	}

	@Override
	public <T extends Event> void removeNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	@Override
	public void unregisterFactory(String id) {
		IFactory removed;
		synchronized (factories) {
			removed = factories.remove(id);
		}
		if (removed != null) {
			dispatcher.triggerEvent(new DestroyedEvent(removed));
		}
	}

	@Override
	public void unregisterFactory(IFactory factory) {
		boolean removed = false;
		synchronized (factories) {
			// Removal is by identity, across all ids of the factory, yet only one event fires.
			removed = factories.values().removeIf(f -> f == factory);
		}
		if (removed) {
			dispatcher.triggerEvent(new DestroyedEvent(factory));
		}
	}

}
