package de.obvara.claptz.impl;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.IExtensionPoint;
import de.obvara.claptz.IExtensionPointHandler;
import de.obvara.claptz.InstrumentRegistryException;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base for extension point handlers. An extension is installed element by element: each child
 * element of the extension is inserted, or, wrapped in an element "insert", "update" or "delete",
 * handed to {@link #basicInstallInsert}, {@link #basicInstallUpdate} or
 * {@link #basicInstallDelete}. The operations performed are kept as the attachments of the
 * extension; uninstalling an extension reverts them (the objects inserted are deleted, the objects
 * deleted inserted again).
 * <p>
 * Subclasses handle their element names and pass the others to the super method, which logs them
 * as unknown.
 */
public class ExtensionPointHandlerAdapter implements IExtensionPointHandler {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Set by install(IExtensionPoint); null until then.
	 */
	private IExtensionPoint extensionPoint;

	/**
	 * Guarded by installed.
	 */
	private boolean initialized;

	/**
	 * The operations performed per installed extension, in the order of installation.
	 */
	private final Map<IExtension, List<ExtensionOperation>> installed = new LinkedHashMap<>();

	public ExtensionPointHandlerAdapter() {
		super();
	}

	/**
	 * The operations performed when <code>extension</code> was installed (a new list, in the order
	 * they were performed); uninstalling reverts them in the order of this list.
	 */
	protected List<ExtensionOperation> basicGetAttachments(IExtension extension) {
		synchronized (installed) {
			List<ExtensionOperation> operations = installed.get(extension);
			// A copy, so callers can iterate without holding the lock.
			return operations == null ? new ArrayList<>() : new ArrayList<>(operations);
		}
	}

	/**
	 * Install the elements of <code>extension</code> (see class comment).
	 */
	protected void basicInstall(IExtension extension) {
		// Children are copied first, so a handler that changes the element does not disturb the
		// iteration.
		List<IElement> elements = new ArrayList<>();
		for (Iterator<IElement> it = extension.getElement().elementIterator(); it.hasNext();) {
			elements.add(it.next());
		}
		for (IElement element : elements) {
			String name = element.getName();
			// For example, <delete><bean id="a"/></delete> deletes "a". Operation elements are
			// unwrapped only one level; a nested one reaches the handler as an unknown element.
			if (ExtensionOperation.isOperation(name)) {
				List<IElement> children = new ArrayList<>();
				for (Iterator<IElement> it = element.elementIterator(); it.hasNext();) {
					children.add(it.next());
				}
				for (IElement child : children) {
					basicInstallOperation(extension, name, child);
				}
			} else {
				basicInstallOperation(extension, ExtensionOperation.INSERT, element);
			}
		}
	}

	/**
	 * Delete what <code>element</code> describes; the object removed is returned.
	 * <p>
	 * This implementation logs the element as unknown and returns <code>null</code>.
	 */
	protected Object basicInstallDelete(IExtension extension, IElement element) {
		log(Log, Level.WARN, extension, element, "unknown element", null);
		return null;
	}

	/**
	 * Insert (create and register) what <code>element</code> describes; the object inserted is
	 * returned.
	 * <p>
	 * This implementation logs the element as unknown and returns <code>null</code>.
	 */
	protected Object basicInstallInsert(IExtension extension, IElement element) {
		log(Log, Level.WARN, extension, element, "unknown element", null);
		return null;
	}

	private void basicInstallOperation(IExtension extension, String operation, IElement element) {
		Object result;
		// Any other operation name falls through to insert.
		if (ExtensionOperation.DELETE.equals(operation)) {
			result = basicInstallDelete(extension, element);
		} else if (ExtensionOperation.UPDATE.equals(operation)) {
			result = basicInstallUpdate(extension, element);
		} else {
			result = basicInstallInsert(extension, element);
		}
		synchronized (installed) {
			List<ExtensionOperation> operations = installed.get(extension);
			// Recorded only while the extension's entry exists. Reverts in basicUninstall call the
			// basic methods directly and are not recorded.
			if (operations != null) {
				operations.add(new ExtensionOperation(operation, element, result));
			}
		}
	}

	/**
	 * Update (reconfigure) what <code>element</code> describes; the object updated is returned.
	 * <p>
	 * This implementation logs the element as unknown and returns <code>null</code>.
	 */
	protected Object basicInstallUpdate(IExtension extension, IElement element) {
		log(Log, Level.WARN, extension, element, "unknown element", null);
		return null;
	}

	/**
	 * Uninstall all extensions installed, the last installed first.
	 */
	protected void basicUninstall() {
		List<IExtension> extensions;
		synchronized (installed) {
			extensions = new ArrayList<>(installed.keySet());
		}
		// Reverted last-in first-out.
		Collections.reverse(extensions);
		for (IExtension extension : extensions) {
			uninstallExtension(extension);
		}
	}

	/**
	 * Revert the operations of <code>extension</code> (see {@link #basicGetAttachments}) that
	 * returned an object: an insert is deleted, a delete inserted again.
	 */
	protected void basicUninstall(IExtension extension) {
		for (ExtensionOperation operation : basicGetAttachments(extension)) {
			// Operations whose handler returned null (failed or unknown) are skipped, and updates
			// are never reverted.
			if (operation.getObject() == null) {
				continue;
			}
			if (ExtensionOperation.INSERT.equals(operation.getOperation())) {
				// The original element is passed in again, so the delete must find the object from
				// the element alone (for example by its id).
				basicInstallDelete(extension, operation.getElement());
			} else if (ExtensionOperation.DELETE.equals(operation.getOperation())) {
				basicInstallInsert(extension, operation.getElement());
			}
		}
	}

	/**
	 * The extension point served, <code>null</code> before {@link #install(IExtensionPoint)}.
	 */
	public IExtensionPoint getExtensionPoint() {
		return extensionPoint;
	}

	/**
	 * Called once before the first extension is installed.
	 */
	protected void initialize() {
		// nothing to prepare here
	}

	/**
	 * Install the extensions of the extension point served that are not yet installed (deferred
	 * or not).
	 * 
	 * @throws InstrumentRegistryException
	 *             if installing an extension failed (the others are installed)
	 */
	public void install() throws InstrumentRegistryException {
		// Local copy; nothing is installed before an extension point is served.
		IExtensionPoint point = extensionPoint;
		if (point == null) {
			return;
		}
		// Every extension is tried. The first failure is thrown at the end, and later ones are
		// only logged.
		InstrumentRegistryException failure = null;
		for (IExtension extension : point.getExtensions()) {
			try {
				installExtension(extension);
			} catch (InstrumentRegistryException e) {
				Log.warn("{}", e.getMessage(), e.getCause());
				if (failure == null) {
					failure = e;
				}
			}
		}
		if (failure != null) {
			throw failure;
		}
	}

	@Override
	public void install(IExtensionPoint point) throws InstrumentRegistryException {
		this.extensionPoint = point;
		// Deferred handlers are initialized here but install nothing until install() is called.
		initializeOnce();
		if (!isDeferred()) {
			install();
		}
	}

	private void initializeOnce() {
		synchronized (installed) {
			if (initialized) {
				return;
			}
			// The flag is set under the lock and initialize runs outside it, at most once.
			initialized = true;
		}
		initialize();
	}

	@Override
	public void installExtension(IExtension extension) throws InstrumentRegistryException {
		synchronized (installed) {
			if (installed.containsKey(extension)) {
				return;
			}
			// The entry must exist before basicInstall, or basicInstallOperation records nothing.
			// It also makes a repeated call for the same extension return at once.
			installed.put(extension, new ArrayList<>());
		}
		initializeOnce();
		try {
			basicInstall(extension);
		} catch (RuntimeException e) {
			// The entry stays after a failure, so the extension is not retried and uninstalling
			// reverts the operations that did run.
			throw new InstrumentRegistryException("error installing " + extension, e);
		}
	}

	/**
	 * <code>false</code>: the extensions are installed as soon as the point is served. Deferred
	 * handlers install them on {@link #install()}.
	 */
	@Override
	public boolean isDeferred() {
		return false;
	}

	/**
	 * Log <code>message</code> about <code>element</code> of <code>extension</code>.
	 */
	protected void log(ILogger log, Level level, IExtension extension, IElement element, String message,
			Throwable cause) {
		String text = describe(extension, element) + message;
		if (cause == null) {
			log.log(level, "{}", text);
		} else {
			log.log(level, "{}", text, cause);
		}
	}

	/**
	 * Log <code>message</code> about <code>element</code> of <code>extension</code>.
	 */
	protected void log(org.slf4j.Logger log, org.slf4j.event.Level level, IExtension extension, IElement element,
			String message, Throwable cause) {
		log.atLevel(level).setCause(cause).log(describe(extension, element) + message);
	}

	private String describe(IExtension extension, IElement element) {
		// For example "instrument 'a', extension point 'b', element <bean>: " followed by the
		// message.
		return "instrument '" + extension.getProvider().getId() + "', extension point '"
				+ extension.getExtensionPointId() + "', element <" + (element == null ? "" : element.getName())
				+ ">: ";
	}

	/**
	 * Perform the functor defined by the child element <code>name</code> of
	 * <code>element</code> (in the context of the instrument) and return its result;
	 * <code>null</code> if there is no such child.
	 */
	protected Object performNestedFunctor(IExtension extension, IElement element, String name)
			throws ObjectCreationException, FunctorException {
		IElement nested = element.element(name);
		if (nested == null) {
			return null;
		}
		IFunctor<?> functor = ElementTools.createFunctor(this, nested, null, extension.getProvider());
		return FunctorTools.perform(functor, Args.create());
	}

	@Override
	public void uninstall() {
		basicUninstall();
	}

	@Override
	public void uninstallExtension(IExtension extension) {
		synchronized (installed) {
			// An extension that was never installed is ignored.
			if (!installed.containsKey(extension)) {
				return;
			}
		}
		basicUninstall(extension);
		synchronized (installed) {
			// Removed only after reverting, so installExtension returns without reinstalling while
			// the revert runs.
			installed.remove(extension);
		}
	}

}
