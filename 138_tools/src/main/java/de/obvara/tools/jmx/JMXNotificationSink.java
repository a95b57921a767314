package de.obvara.tools.jmx;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.reflect.ObjectCreationException;

import java.lang.management.ManagementFactory;
import java.util.UUID;

import javax.management.InstanceNotFoundException;
import javax.management.ListenerNotFoundException;
import javax.management.MalformedObjectNameException;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;

/**
 * The standard {@link IJMXNotificationSink}, working on the platform MBean
 * server. If the MBean is not registered yet, the sink connects as soon as it
 * is (see {@link JMXNotificationBroker}).
 * <p>
 * Configuration: attributes "id" and "objectName", child elements "listener"
 * and "filter" naming their class. It is stored as element "sink", the element
 * the installer of the notification sinks creates sinks from.
 */
public class JMXNotificationSink implements IJMXNotificationSink,
		IElementConfigurable, IElementSerializable {

	private static final String ATTR_ID = "id"; //$NON-NLS-1$

	private static final String ATTR_OBJECTNAME = "objectName"; //$NON-NLS-1$

	private static final String EL_FILTER = "filter"; //$NON-NLS-1$

	private static final String EL_LISTENER = "listener"; //$NON-NLS-1$

	/**
	 * connected: the listener is registered on the server. wanted: connect was called and
	 * disconnect not since. Wanted but not connected means waiting for the MBean, an object name
	 * or a listener.
	 */
	private boolean connected;

	/**
	 * A new random id unless the "id" attribute gives one.
	 */
	private String id = UUID.randomUUID().toString();

	private NotificationFilter notificationFilter;

	private NotificationListener notificationListener;

	private ObjectName objectName;

	private boolean wanted;

	public JMXNotificationSink() {
		super();
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		String name = element.attributeValue(ATTR_OBJECTNAME, null);
		id = element.attributeValue(ATTR_ID, id);
		try {
			// An absent "objectName" clears the name. Object name, listener and filter are set in
			// turn, and each setter reconnects a wanted sink, so a connected sink may reconnect
			// three times here.
			setObjectName(name == null ? null : new ObjectName(name));
			IElement elListener = element.element(EL_LISTENER);
			if (elListener != null) {
				setNotificationListener(ElementTools.createObject(elListener,
						NotificationListener.class, this, Args.create()));
			}
			IElement elFilter = element.element(EL_FILTER);
			if (elFilter != null) {
				setNotificationFilter(ElementTools.createObject(elFilter,
						NotificationFilter.class, this, Args.create()));
			}
		} catch (MalformedObjectNameException | ObjectCreationException e) {
			// Settings made before the failure stay in place.
			throw new ConfigurationException(e);
		}
	}

	@Override
	public synchronized void connect() {
		wanted = true;
		tryConnect();
	}

	@Override
	public synchronized void disconnect() {
		// Cleared even when not connected, so a sink waiting for its MBean stops waiting.
		wanted = false;
		if (!connected) {
			return;
		}
		// Cleared before the removal, so the sink counts as disconnected even when the removal
		// throws.
		connected = false;
		try {
			// Removal must name the same listener, filter and handback that were added, so the
			// fields still hold the registered values here.
			ManagementFactory.getPlatformMBeanServer()
					.removeNotificationListener(objectName,
							notificationListener, notificationFilter, null);
		} catch (InstanceNotFoundException | ListenerNotFoundException e) {
			// gone already
		}
	}

	/**
	 * The id that tells this sink's stored element apart from those of other sinks.
	 */
	public String getId() {
		return id;
	}

	@Override
	public NotificationFilter getNotificationFilter() {
		return notificationFilter;
	}

	@Override
	public NotificationListener getNotificationListener() {
		return notificationListener;
	}

	@Override
	public ObjectName getObjectName() {
		return objectName;
	}

	@Override
	public synchronized boolean isConnected() {
		return connected;
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		// The class attribute lets the sink be recreated from the element.
		element.setName("sink"); //$NON-NLS-1$
		element.setAttributeValue(ElementTools.ATTR_CLASS, getClass().getName());
		element.setAttributeValue(ATTR_ID, id);
		if (objectName != null) {
			element.setAttributeValue(ATTR_OBJECTNAME, objectName.toString());
		}
		ElementTools.serialize(notificationListener, element, EL_LISTENER);
		ElementTools.serialize(notificationFilter, element, EL_FILTER);
	}

	@Override
	public synchronized void setNotificationFilter(NotificationFilter filter) {
		// Read before disconnect clears it.
		boolean reconnect = wanted;
		disconnect();
		// Changed only after disconnect, since removal needs the old value.
		this.notificationFilter = filter;
		if (reconnect) {
			connect();
		}
	}

	@Override
	public synchronized void setNotificationListener(
			NotificationListener listener) {
		boolean reconnect = wanted;
		disconnect();
		this.notificationListener = listener;
		if (reconnect) {
			connect();
		}
	}

	@Override
	public synchronized void setObjectName(ObjectName objectName) {
		boolean reconnect = wanted;
		disconnect();
		this.objectName = objectName;
		if (reconnect) {
			connect();
		}
	}

	@Override
	public String toString() {
		return String.valueOf(objectName) + " -> " //$NON-NLS-1$
				+ (notificationListener == null ? "-" : notificationListener //$NON-NLS-1$
						.getClass().getSimpleName());
	}

	/**
	 * Connect if wanted and possible.
	 */
	synchronized void tryConnect() {
		// A missing object name or listener keeps a wanted sink waiting; a null filter is allowed.
		if (!wanted || connected || objectName == null
				|| notificationListener == null) {
			return;
		}
		try {
			ManagementFactory.getPlatformMBeanServer().addNotificationListener(
					objectName, notificationListener, notificationFilter, null);
			connected = true;
		} catch (InstanceNotFoundException e) {
			// connected when the MBean appears
		}
	}
}
