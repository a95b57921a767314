package de.obvara.tools.ui;

/**
 * The user interface toolkit of the application (SWT, AWT, ...): runs code in its user
 * interface thread, beeps, and creates the toolkit's implementations of interfaces.
 * <p>
 * The application installs its toolkit with {@link #set(Toolkit)}; without one a
 * {@link CommonToolkit} (AWT) is used.
 */
public abstract class Toolkit {

	private static Toolkit active;

	/**
	 * The toolkit in use.
	 */
	public static synchronized Toolkit get() {
		// The AWT toolkit is created lazily on first use; the lock ensures only one is created.
		if (active == null) {
			active = new CommonToolkit();
		}
		return active;
	}

	/**
	 * Installs <code>toolkit</code> as the toolkit in use.
	 */
	public static synchronized void set(Toolkit toolkit) {
		// Setting null makes the next get() create a new CommonToolkit.
		active = toolkit;
	}

	private boolean silent;

	protected Toolkit() {
		super();
	}

	/**
	 * Signals the user acoustically (not in silent mode).
	 */
	public abstract void beep();

	/**
	 * A new instance of this toolkit's implementation of <code>clazz</code>: the class named
	 * like <code>clazz</code> without its leading "I", in the subpackage named after the
	 * toolkit id (e.g. <code>a.b.IView</code> gives <code>a.b.swt.View</code>), loaded by
	 * <code>classLoader</code> (null for that of <code>clazz</code>) and created with its
	 * default constructor. Null if there is no such class or it is no <code>expected</code>.
	 */
	public Object createToolkitObject(Class<?> clazz, Class<?> expected, ClassLoader classLoader) {
		String simpleName = clazz.getSimpleName();
		// "I" is stripped only before an upper case letter, so "IView" gives "View" but "Item"
		// stays "Item".
		if (simpleName.length() > 1 && simpleName.charAt(0) == 'I'
				&& Character.isUpperCase(simpleName.charAt(1))) {
			simpleName = simpleName.substring(1);
		}
		// A class in the default package has no prefix, so "IView" gives "awt.View".
		String packageName = clazz.getPackage() == null ? "" : clazz.getPackage().getName() + "."; //$NON-NLS-1$ //$NON-NLS-2$
		// The root locale keeps lower-casing of the id independent of the default locale.
		String className = packageName + getToolkitID().toLowerCase(java.util.Locale.ROOT) + "." //$NON-NLS-1$
				+ simpleName;
		ClassLoader loader = classLoader == null ? clazz.getClassLoader() : classLoader;
		try {
			Class<?> implementation = Class.forName(className, true, loader);
			// A class of the wrong type gives null and is never instantiated.
			if (expected != null && !expected.isAssignableFrom(implementation)) {
				return null;
			}
			return implementation.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException e) {
			return null;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot create " + className, e); //$NON-NLS-1$
		}
	}

	/**
	 * The id of this toolkit (e.g. "SWT"); it names the subpackages of its implementations.
	 */
	protected abstract String getToolkitID();

	/**
	 * Runs <code>runnable</code> in the user interface thread: at once if called there, else
	 * later.
	 */
	public abstract void invokeInUI(Runnable runnable);

	/**
	 * Runs <code>runnable</code> later in the user interface thread.
	 */
	public abstract void invokeLater(Runnable runnable);

	/**
	 * Runs <code>runnable</code> in the user interface thread and waits for it.
	 */
	public abstract void invokeNow(Runnable runnable);

	/**
	 * Runs <code>runnable</code>, which updates the user interface, in the user interface
	 * thread: at once if called there, else later.
	 */
	public abstract void invokeUpdate(Runnable runnable);

	/**
	 * True if the application runs without user interaction.
	 */
	public boolean isSilent() {
		return silent;
	}

	/**
	 * Sets whether the application runs without user interaction.
	 */
	public void setSilent(boolean silent) {
		this.silent = silent;
	}
}
