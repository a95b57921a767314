package de.obvara.tools.factory;

import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IContextSupport;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IArgsAccess;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;

import java.util.UUID;

/**
 * Base for objects created by a factory: arguments, factory, context, attributes, notifications,
 * a unique auto id and the serial number given by the factory.
 */
public abstract class CommonObject implements IArgsAccess, IFactorySupport<Object>, IContextSupport,
		IAttributeSupport, INotificationSupport, IElementConfigurable {

	private IArgs args = Args.create();

	private final AttributeMap attributes = new AttributeMap();

	private final String autoid = UUID.randomUUID().toString();

	private Object context;

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	@SuppressWarnings("rawtypes")
	private IFactory factory;

	private int serial;

	protected CommonObject() {
		super();
	}

	@Override
	public <T extends Event> void addNotificationListener(EventType<? extends T> type, INotificationListener<T> listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	/**
	 * Nothing to read here; subclasses read their attributes from the configuration element.
	 */
	@Override
	public void configure(IElement element) throws ConfigurationException {
	}

	@Override
	public IArgs getArgs() {
		return args;
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	protected AttributeMap getAttributes() {
		return attributes;
	}

	/**
	 * A unique id of this object.
	 */
	public String getAutoid() {
		return autoid;
	}

	public Object getContext() {
		return context;
	}

	protected EventDispatcher getDispatcher() {
		return dispatcher;
	}

	@SuppressWarnings("unchecked")
	@Override
	public IFactory<Object> getFactory() {
		return factory;
	}

	/**
	 * A label for logging: the factory id (or the class name) with the serial number.
	 */
	protected String getLogLabel() {
		String name = factory == null ? getClass().getName() : factory.getId();
		return name + "#" + serial;
	}

	/**
	 * The serial number given by the factory.
	 */
	public int getSerial() {
		return serial;
	}

	@Override
	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	@Override
	public <T extends Event> void removeNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	@Override
	public void setArgs(IArgs args) {
		this.args = args == null ? Args.create() : args;
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	@Override
	public void setContext(Object context) throws ConfigurationException {
		this.context = context;
	}

	@SuppressWarnings("rawtypes")
	public void setFactory(IFactory factory) {
		this.factory = factory;
	}

	public void setSerial(int serial) {
		this.serial = serial;
	}

	protected void triggerEvent(Event event) {
		dispatcher.triggerEvent(event);
	}

}
