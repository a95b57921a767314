package de.obvara.tools.activity;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity environment of the application: the active activity (the
 * parent of activities entered without one) and the handlers for activity
 * types.
 * <p>
 * A handler is either registered for an activity type
 * ({@link #registerActivityHandler(Class, IActivityHandler)}) or found by
 * name: for an activity class <code>a.b.Foo</code> a new instance of the
 * handler class <code>a.b.&lt;kind&gt;.FooHandler</code> is created (handlers
 * may keep the state of the activity they present), where the kinds are
 * the handler packages (system property
 * <code>de.obvara.tools.activity.handlers</code>, a comma separated list; by
 * default "awt,silent", or only "silent" in a headless environment). The
 * superclasses of the activity are tried as well.
 */
public class ActivityEnvironment {

	/**
	 * The single environment is created when the class is loaded, so the handlers property is read
	 * once at that time.
	 */
	private static final ActivityEnvironment ACTIVE = new ActivityEnvironment();

	public static ActivityEnvironment get() {
		return ACTIVE;
	}

	/**
	 * The system property listing the handler packages.
	 */
	public static final String PROP_HANDLERS = "de.obvara.tools.activity.handlers"; //$NON-NLS-1$

	private IActivity<?> activeActivity;

	/**
	 * Cache of handler class per activity class; Void.class marks a class for which none was
	 * found, so the class loader is not asked again.
	 */
	private final Map<Class<?>, Class<?>> found = new LinkedHashMap<>();

	private List<String> handlerPackages;

	private IActivityHandler defaultHandler;

	private final Map<Class<?>, IActivityHandler> handlers = new LinkedHashMap<>();

	protected ActivityEnvironment() {
		super();
		String packages = System.getProperty(PROP_HANDLERS);
		if (packages == null) {
			packages = GraphicsEnvironment.isHeadless() ? "silent" : "awt,silent"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Commas may have whitespace around them, e.g. " awt , silent" gives [awt, silent]; an
		// empty property gives one empty kind, which is skipped.
		handlerPackages = Arrays.asList(packages.trim().split("\\s*,\\s*")); //$NON-NLS-1$
	}

	/**
	 * Create a handler of <code>handlerClass</code> (a new one for each
	 * activity, as handlers may keep the state of the activity they
	 * present).
	 * 
	 * @return the handler
	 */
	protected IActivityHandler createActivityHandler(Class<?> handlerClass) {
		try {
			// The handler class needs a no-argument constructor; a reflective failure becomes an
			// IllegalStateException thrown out of lookupActivityHandler.
			return (IActivityHandler) handlerClass.getDeclaredConstructor()
					.newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot create " //$NON-NLS-1$
					+ handlerClass.getName(), e);
		}
	}

	/**
	 * The handler class named after <code>clazz</code> (see the class
	 * comment).
	 * 
	 * @return the handler class or <code>null</code>
	 */
	protected Class<?> findActivityHandlerClass(Class<?> clazz) {
		// A class without package or without simple name (an anonymous class) gives no handler
		// name to search.
		if (clazz.getPackage() == null || clazz.getSimpleName().isEmpty()) {
			return null;
		}
		for (String kind : handlerPackages) {
			if (kind.isEmpty()) {
				continue;
			}
			String name = clazz.getPackage().getName() + "." + kind + "." //$NON-NLS-1$ //$NON-NLS-2$
					+ clazz.getSimpleName() + "Handler"; //$NON-NLS-1$
			try {
				// The activity's class loader is used so that handler classes loaded along with
				// the activity are found.
				Class<?> handlerClass = Class.forName(name, true,
						clazz.getClassLoader());
				// A class of that name that is not a concrete handler is passed over and the next
				// kind is tried.
				if (IActivityHandler.class.isAssignableFrom(handlerClass)
						&& !Modifier.isAbstract(handlerClass.getModifiers())) {
					return handlerClass;
				}
			} catch (ClassNotFoundException | LinkageError e) {
				// try the next kind
			}
		}
		return null;
	}

	/**
	 * The packages (relative to the package of an activity) searched for
	 * handlers.
	 */
	public synchronized List<String> getHandlerPackages() {
		return handlerPackages;
	}

	/**
	 * The active activity, the default parent of new activities.
	 * 
	 * @return the activity or <code>null</code>
	 */
	public synchronized IActivity<?> getActiveActivity() {
		return activeActivity;
	}

	/**
	 * The handler used when no other is found.
	 */
	public synchronized IActivityHandler getDefaultHandler() {
		return defaultHandler;
	}

	/**
	 * The handler registered for the type of <code>activity</code> (or a
	 * supertype).
	 * 
	 * @return the handler or <code>null</code>
	 */
	public synchronized IActivityHandler lookupActivityHandler(
			IActivity<?> activity) {
		// First a handler registered for the class itself or a superclass, the nearest first;
		// interfaces are not on this chain.
		for (Class<?> clazz = activity.getClass(); clazz != null; clazz = clazz
				.getSuperclass()) {
			IActivityHandler result = handlers.get(clazz);
			if (result != null) {
				return result;
			}
		}
		// Then any registered type the activity is an instance of, such as an interface; the
		// earliest registered match wins.
		for (Map.Entry<Class<?>, IActivityHandler> entry : handlers.entrySet()) {
			if (entry.getKey().isInstance(activity)) {
				return entry.getValue();
			}
		}
		// Last the handler classes found by name, Object excluded; unlike registered handlers,
		// each call creates a new instance.
		for (Class<?> clazz = activity.getClass(); clazz != null
				&& clazz != Object.class; clazz = clazz.getSuperclass()) {
			Class<?> handlerClass = found.get(clazz);
			if (handlerClass == null) {
				handlerClass = findActivityHandlerClass(clazz);
				// Void.class stands for a miss because a null value could not be told apart from a
				// class not looked up yet.
				found.put(clazz, handlerClass == null ? Void.class : handlerClass);
			}
			if (handlerClass != null && handlerClass != Void.class) {
				return createActivityHandler(handlerClass);
			}
		}
		return null;
	}

	/**
	 * Register <code>handler</code> for activities of <code>type</code>;
	 * <code>null</code> removes the registration.
	 */
	public synchronized void registerActivityHandler(Class<?> type,
			IActivityHandler handler) {
		if (handler == null) {
			handlers.remove(type);
		} else {
			handlers.put(type, handler);
		}
	}

	/**
	 * Set the packages searched for handlers (see the class comment).
	 */
	public synchronized void setHandlerPackages(String... packages) {
		handlerPackages = Arrays.asList(packages);
		// The cached lookups depend on the packages, so they are dropped.
		found.clear();
	}

	public synchronized void setActiveActivity(IActivity<?> activeActivity) {
		this.activeActivity = activeActivity;
	}

	public synchronized void setDefaultHandler(IActivityHandler defaultHandler) {
		this.defaultHandler = defaultHandler;
	}
}
