/*
 * Base for container runtime objects. It keeps an id, a base dir name, init parameters and an
 * ordered decorator list, read from and written to a configuration element. It runs a start, stop,
 * suspend and resume lifecycle guarded by one lock. Each final lifecycle method checks the started
 * and suspended flags, calls the basic hooks that subclasses override, passes a thrown exception
 * to the matching Failed hook, and fires the Ok hook's event after releasing the lock. Changes are
 * published as events through one EventDispatcher. File locations, the class loader and locators
 * come from the context object when it supports them.
 */
package de.obvara.service.container;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IContextSupport;
import de.obvara.tools.component.IInitializeable;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.environment.file.IFileEnvironment;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.event.ResumedEvent;
import de.obvara.tools.event.StartedEvent;
import de.obvara.tools.event.StopRequestedEvent;
import de.obvara.tools.event.StoppedEvent;
import de.obvara.tools.event.SuspendedEvent;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.ExpressionEvaluator;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.expression.TaggedStringEvaluator;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorFactory;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.reflect.IClassLoaderSupport;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The base class of all runtime objects in the container.
 * 
 * <ul>
 * <li>It provides an event dispatcher for general events.
 * <li>It handles the initParameters
 * </ul>
 * 
 */
public abstract class ServiceContainerObject implements IElementConfigurable,
		IElementSerializable, IContextSupport, IPresentationSupport,
		INotificationSupport, IFileEnvironment, IInitializeable,
		IClassLoaderSupport, IInitParameterSupport {

	/**
	 * Property name of the change events fired when a decorator is registered or unregistered.
	 */
	public final static String ATTR_DECORATORS = "decorators";

	/**
	 * Property name of the change event fired after each lifecycle transition, always with null
	 * old and new values.
	 */
	public final static String ATTR_STATE = "state";

	private static final ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Created on first use by getExpressionEvaluator and kept afterwards.
	 */
	private IStringEvaluator expressionEvaluator;

	/**
	 * Order matters: decorators are appended on registration, started in this order and stopped in
	 * reverse.
	 */
	private List<IServiceContainerDecorator<?>> decorators = new ArrayList<IServiceContainerDecorator<?>>();

	private EventDispatcher dispatcher = new EventDispatcher(this);

	private IElement element;

	/**
	 * Supplies the class loader and file environment when it implements those interfaces, and is
	 * the base for locator lookup.
	 */
	private Object context;

	/**
	 * The base dir name, resolved against the base dir of the file
	 * environment.
	 */
	private String baseDirName;

	private String id;

	/**
	 * getInitParameters returns this map itself, so changes made through it fire no change event.
	 */
	private final Map<String, String> initParameters = new HashMap<String, String>();

	/**
	 * Monitor for every lifecycle transition; the flags are also volatile so isStarted and
	 * isSuspended can read them without it.
	 */
	private Object lock = new Object();

	private boolean persistent = true;

	private volatile boolean started = false;

	private volatile boolean suspended = false;

	/**
	 * A stable factory that delegates each call to basicCreateLocator, so an override there
	 * applies to every holder of this factory.
	 */
	private final ILocatorFactory locatorFactoryFacade = new ILocatorFactory() {
		public ILocator createLocator(String locator) throws IOException {
			return basicCreateLocator(locator);
		}
	};

	protected ServiceContainerObject() {
		super();
	}

	public void addNotificationListener(EventType type,
			INotificationListener listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	/**
	 * A lookup factory is built from the current context on every call, so a later setContext
	 * takes effect.
	 */
	protected ILocator basicCreateLocator(String locator) throws IOException {
		ILocatorFactory locatorFactory = LocatorTools
				.createLookupFactory(getContext());
		return locatorFactory.createLocator(locator);
	}

	protected void basicResume() throws Exception {
		// nothing to do
	}

	/**
	 * Runtime exceptions are rethrown unchanged and checked ones are wrapped; the other Failed
	 * hooks follow the same rule. An override that returns normally lets resume go on and clear
	 * the suspended flag.
	 */
	protected void basicResumeFailed(Throwable e) {
		if (e instanceof RuntimeException) {
			throw (RuntimeException) e;
		} else {
			throw new ServiceContainerException(e);
		}
	}

	/**
	 * Called after the lock is released, so listeners run without holding it.
	 */
	protected void basicResumeOk() {
		triggerEvent(new ResumedEvent(this));
		triggerChanged(ATTR_STATE, null, null);
	}

	protected void basicStart() throws Exception {
		// nothing to do
	}

	protected void basicStartAfter() throws Exception {
		// nothing to do
	}

	protected void basicStartBefore() throws Exception {
		// nothing to do
	}

	protected void basicStartFailed(Throwable e) {
		if (e instanceof RuntimeException) {
			throw (RuntimeException) e;
		} else {
			throw new ServiceContainerException(e);
		}
	}

	protected void basicStartOk() {
		triggerEvent(new StartedEvent(this));
		triggerChanged(ATTR_STATE, null, null);
	}

	protected void basicStop() throws Exception {
		// nothing to do
	}

	protected void basicStopAfter() throws Exception {
		// nothing to do
	}

	protected void basicStopBefore() throws Exception {
		// nothing to do
	}

	protected void basicStopFailed(Exception e) {
		if (e instanceof RuntimeException) {
			throw (RuntimeException) e;
		} else {
			throw new ServiceContainerException(e);
		}
	}

	protected void basicStopOk() {
		triggerEvent(new StoppedEvent(this));
		triggerChanged(ATTR_STATE, null, null);
		// The level check avoids building the message string when debug logging is off.
		if (Log.isLoggable(Level.DEBUG)) {
			Log.log(Level.DEBUG, "stopped '" + getId() + "'"); //$NON-NLS-1$ NON-NLS-2$
		}
	}

	/**
	 * The default accepts; an override returning false denies the stop before any listener is
	 * asked.
	 */
	protected boolean basicStopRequested(Set<?> path) {
		return true;
	}

	protected void basicSuspend() throws Exception {
		// nothing to do
	}

	protected void basicSuspendFailed(Exception e) {
		if (e instanceof RuntimeException) {
			throw (RuntimeException) e;
		} else {
			throw new ServiceContainerException(e);
		}
	}

	protected void basicSuspendOk() {
		triggerEvent(new SuspendedEvent(this));
		triggerChanged(ATTR_STATE, null, null);
	}

	/**
	 * Missing id and basedir attributes keep the current values, while parameters and decorators
	 * are cleared and rebuilt. Reconfiguring therefore replaces them rather than merging.
	 */
	public void configure(IElement configElement) throws ConfigurationException {
		this.element = configElement;
		setId(configElement.attributeValue("id", getId())); //$NON-NLS-1$
		setBaseDirName(configElement.attributeValue("basedir", //$NON-NLS-1$
				getBaseDirName()));
		initParameters.clear();
		for (Iterator<?> it = configElement.elementIterator("parameter"); it.hasNext();) { //$NON-NLS-1$
			IElement element = (IElement) it.next();
			String name = element.attributeValue("name", null); //$NON-NLS-1$
			String value = element.attributeValue("value", null); //$NON-NLS-1$
			// A repeated parameter name keeps the last value; a missing name is stored under a
			// null key.
			initParameters.put(name, value);
		}
		decorators.clear();
		for (Iterator<?> it = configElement.elementIterator("decorator"); it.hasNext();) { //$NON-NLS-1$
			IElement decoratorElement = (IElement) it.next();
			IServiceContainerDecorator<?> decorator = createServiceContainerDecorator();
			((IElementConfigurable) decorator).configure(decoratorElement);
			registerServiceContainerDecorator(decorator);
		}
	}

	protected abstract MapResolver createExpressionEvaluator();

	protected abstract IServiceContainerDecorator<?> createServiceContainerDecorator();

	/**
	 * Tries the localized base label first, then appends a counter starting at 2. If the label and
	 * "label 2" are both taken, the result is "label 3".
	 */
	protected String createServiceContainerDecoratorId() {
		String newBase = Msg.getString("ServiceContainerObject.newDecorator.label"); //$NON-NLS-1$
		String newLabel = newBase;
		int i = 2;
		while (isServiceContainerDecoratorIdUsed(newLabel)) {
			newLabel = Msg.getString("ServiceContainerObject.newDecorator.label") //$NON-NLS-1$
					+ " " + i++; //$NON-NLS-1$
		}
		return newLabel;
	}

	/**
	 * Null or empty input yields null. Otherwise this object's evaluator and the global
	 * ExpressionEvaluator are combined into one tagged evaluator. If evaluation fails, the input
	 * is returned unchanged.
	 */
	protected String expand(String value) {
		if (StringTools.isEmpty(value)) {
			return null;
		}
		IStringEvaluator resolver = TaggedStringEvaluator
				.decorate(new IStringEvaluator[] { getExpressionEvaluator(),
						ExpressionEvaluator.get() });
		try {
			return StringTools.safeString(resolver.evaluate(value, Args
					.create()));
		} catch (EvaluationException e) {
			return value;
		}
	}

	/**
	 * The configured base dir name is resolved against the base dir of the file environment.
	 */
	public File getBaseDir() {
		return FileTools.resolvePath(getFileEnvironment().getBaseDir(),
				getBaseDirName());
	}

	public String getBaseDirName() {
		return baseDirName;
	}

	/**
	 * Prefers the context's class loader, otherwise the loader of the concrete subclass.
	 */
	public ClassLoader getClassLoader() {
		if (context instanceof IClassLoaderSupport) {
			return ((IClassLoaderSupport) context).getClassLoader();
		} else {
			return getClass().getClassLoader();
		}
	}

	public Object getContext() {
		return context;
	}

	public String getDescription() {
		return getTip();
	}

	public IElement getElement() {
		return element;
	}

	protected IStringEvaluator getExpressionEvaluator() {
		if (expressionEvaluator == null) {
			expressionEvaluator = createExpressionEvaluator();
		}
		return expressionEvaluator;
	}

	// ensure that we use "our" context and not the selected context
	protected IFileEnvironment getFileEnvironment() {
		if (context instanceof IFileEnvironment) {
			return (IFileEnvironment) context;
		} else {
			return FileEnvironment.get();
		}
	}

	public String getIconName() {
		return null;
	}

	public String getId() {
		return id;
	}

	public String getInitParameter(String name) {
		return initParameters.get(name);
	}

	/**
	 * Returns a new array, so changes to it do not affect the stored parameters.
	 */
	public String[] getInitParameterNames() {
		return initParameters.keySet().toArray(
				new String[initParameters.size()]);
	}

	public Map<String, String> getInitParameters() {
		return initParameters;
	}

	public String getLabel() {
		return getId();
	}

	public ILocatorFactory getLocatorFactory() {
		return locatorFactoryFacade;
	}

	public File getProfileDir() {
		return getFileEnvironment().getProfileDir();
	}

	public abstract IServiceContainerContainer getServiceContainerContainer();

	public IServiceContainerDecorator<?>[] getServiceContainerDecorators() {
		return decorators.toArray(new IServiceContainerDecorator[decorators
				.size()]);
	}

	protected abstract IStringEvaluator getStringEvaluator();

	public File getTempDir() {
		return getFileEnvironment().getTempDir();
	}

	public String getTip() {
		return getLabel();
	}

	public File getWorkingDir() {
		return getFileEnvironment().getWorkingDir();
	}

	public void initializeAfterConstruction() {
	}

	public void initializeAfterCreation() {
	}

	public boolean isPersistent() {
		return persistent;
	}

	/**
	 * Compares with equals against every registered id; used to find an unused id for a new
	 * decorator.
	 */
	protected boolean isServiceContainerDecoratorIdUsed(String id) {
		for (IServiceContainerDecorator<?> decorator : decorators) {
			if (id.equals(decorator.getId())) {
				return true;
			}
		}
		return false;
	}

	public boolean isStarted() {
		return started;
	}

	public boolean isSuspended() {
		return suspended;
	}

	/**
	 * Returns the first decorator in list order whose id matches, or null when none does.
	 */
	public IServiceContainerDecorator<?> lookupServiceContainerDecorator(
			String decoratorId) {
		for (IServiceContainerDecorator<?> decorator : decorators) {
			if (decorator.getId().equals(decoratorId)) {
				return decorator;
			}
		}
		return null;
	}

	/**
	 * Duplicates are not checked, so the same decorator or id can be registered twice, and lookup
	 * then finds the first one.
	 */
	public void registerServiceContainerDecorator(
			IServiceContainerDecorator<?> decorator) {
		if (decorator == null) {
			throw new NullPointerException("decorator can't be null"); //$NON-NLS-1$
		}
		decorators.add(decorator);
		triggerChanged(ATTR_DECORATORS, null, decorator);
	}

	public void removeNotificationListener(EventType type,
			INotificationListener listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	/**
	 * Resume the service container if it is started and suspended
	 * 
	 */
	final public void resume() {
		// Acts only when the object is both started and suspended; otherwise it returns without an
		// event.
		synchronized (lock) {
			if (!started) {
				return;
			}
			if (!suspended) {
				return;
			}
			try {
				basicResume();
			} catch (Exception e) {
				basicResumeFailed(e);
			}
			suspended = false;
		}
		basicResumeOk();
	}

	/**
	 * Uses the same attribute and child element names that configure reads, so the output can be
	 * configured back. Each decorator must implement IElementSerializable.
	 */
	public void serialize(IElement configElement)
			throws ElementSerializationException {
		configElement.setAttributeValue("id", getId()); //$NON-NLS-1$
		configElement.setAttributeValue("basedir", getBaseDirName()); //$NON-NLS-1$
		for (Map.Entry<String, String> entry : initParameters.entrySet()) {
			IElement parameterElement = configElement.newElement("parameter"); //$NON-NLS-1$
			parameterElement.setAttributeValue("name", entry.getKey()); //$NON-NLS-1$
			parameterElement.setAttributeValue("value", entry.getValue()); //$NON-NLS-1$
		}
		for (IServiceContainerDecorator<?> decorator : decorators) {
			IElement decoratorElement = configElement.newElement("decorator"); //$NON-NLS-1$
			((IElementSerializable) decorator).serialize(decoratorElement);
		}
	}

	public void setBaseDirName(String value) {
		this.baseDirName = value;
	}

	public void setContext(Object context) throws ConfigurationException {
		this.context = context;
	}

	/**
	 * The event fires even when the new id equals the old one.
	 */
	public void setId(String value) {
		String oldId = id;
		this.id = value;
		triggerChanged("id", oldId, value); //$NON-NLS-1$
	}

	public void setInitParameter(String name, String value) {
		initParameters.put(name, value);
		triggerChanged("initParameters", null, value); //$NON-NLS-1$
	}

	/**
	 * Entries are copied into the existing map, replacing all of them, and a single change event
	 * with null values is fired.
	 */
	public void setInitParameters(Map<String, String> parameters) {
		initParameters.clear();
		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			initParameters.put(entry.getKey(), entry.getValue());
		}
		triggerChanged("initParameters", null, null); //$NON-NLS-1$
	}

	public void setPersistent(boolean persistent) {
		this.persistent = persistent;
	}

	/**
	 * Start the service container if it is not already started
	 * 
	 */
	final public void start() {
		// The before, main and after hooks run in that order, and the first exception skips the
		// rest. On failure start returns without setting started, so a later call retries. A
		// successful start also clears suspended.
		synchronized (lock) {
			if (started) {
				return;
			}
			try {
				basicStartBefore();
				basicStart();
				basicStartAfter();
			} catch (Exception e) {
				basicStartFailed(e);
				return;
			}
			started = true;
			suspended = false;
		}
		basicStartOk();
	}

	/**
	 * Iterates over a snapshot array, so registering or removing decorators during startup does
	 * not disturb the loop.
	 */
	protected void startDecorators() {
		for (IServiceContainerDecorator<?> decorator : getServiceContainerDecorators()) {
			decorator.start();
		}
	}

	/**
	 * Stop the server if it is running.
	 * 
	 */
	final public void stop() {
		// Unlike start, the failure path does not return: if basicStopFailed returns normally,
		// started is still cleared and basicStopOk fires. Suspended is left as it was.
		synchronized (lock) {
			if (!started) {
				return;
			}
			try {
				basicStopBefore();
				basicStop();
				basicStopAfter();
			} catch (Exception e) {
				basicStopFailed(e);
			}
			started = false;
		}
		basicStopOk();
	}

	/**
	 * Stops the decorators in reverse order of registration, so the last one registered stops
	 * first.
	 */
	protected void stopDecorators() {
		IServiceContainerDecorator<?>[] servers = getServiceContainerDecorators();
		for (int i = servers.length - 1; i >= 0; i--) {
			servers[i].stop();
		}
	}

	/**
	 * Answer true if the object wishes to be stopped.
	 * 
	 * @param path
	 *            The objects already visited in this request; used to stop
	 *            recursion.
	 * 
	 */
	final public boolean stopRequested(Set path) {
		// The path records the objects already visited. If A asks B and B asks A again, the second
		// visit of A returns true at once. A null path turns this check off.
		if (path != null) {
			if (path.contains(this)) {
				return true;
			}
			path.add(this);
		}
		if (basicStopRequested(path)) {
			if (Log.isLoggable(Level.DEBUG)) {
				Log.log(Level.DEBUG, "stopRequested accept '" + getId() + "'"); //$NON-NLS-1$ NON-NLS-2$
			}
			Event stopRequestedEvent = new StopRequestedEvent(this, path);
			triggerEvent(stopRequestedEvent);
			// Any listener may veto, so the result is true only when the object accepts and no
			// listener vetoed.
			return !stopRequestedEvent.isVetoed();
		}
		if (Log.isLoggable(Level.DEBUG)) {
			Log.log(Level.DEBUG, "stopRequested deny '" + getId() + "'"); //$NON-NLS-1$ NON-NLS-2$
		}
		return false;
	}

	/**
	 * Suspend the server if it is running and not suspended
	 * 
	 */
	final public void suspend() {
		// Acts only when the object is started and not yet suspended.
		synchronized (lock) {
			if (!started) {
				return;
			}
			if (suspended) {
				return;
			}
			try {
				basicSuspend();
			} catch (Exception e) {
				basicSuspendFailed(e);
			}
			suspended = true;
		}
		basicSuspendOk();
	}

	protected void triggerChanged(Object property, Object oldValue,
			Object newValue) {
		triggerEvent(new AttributeChangedEvent(this, property, oldValue,
				newValue));
	}

	protected void triggerEvent(Event event) {
		dispatcher.triggerEvent(event);
	}

	public void unregisterServiceContainerDecorator(
			IServiceContainerDecorator<?> decorator) {
		// Removes the first occurrence only; the change event fires even if the decorator was not
		// registered.
		decorators.remove(decorator);
		triggerChanged(ATTR_DECORATORS, decorator, null);
	}

}
