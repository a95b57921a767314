/*
 * Wraps a TCPListener in the common ULS service container and adds a pluggable protocol handler to
 * the port settings. The handler's class name flows both ways: configure reads it from the
 * "protocolHandler" attribute and instantiates it, while serialize writes the current handler's
 * class name back, so a saved container can be restored. Port getters and setters delegate to the
 * listener and report changes as "ports"; handler changes are reported as "protocolHandler".
 * Binding to a protocol session defaults to false.
 */
package de.obvara.service.uls.tcp;

import de.obvara.service.uls.common.ULSServiceContainer;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.number.NumberWrapper;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectTools;
import de.obvara.uls.kernel.ULSListener;
import de.obvara.uls.tcp.basic.ITCPProtocolHandler;
import de.obvara.uls.tcp.basic.TCPListener;

public class TCPServiceContainer extends ULSServiceContainer {

	/**
	 * A "protocolHandler" attribute names the class of the handler; without one the listener keeps
	 * its default handler.
	 */
	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		// The base configuration runs first, so the listener is in place before a handler is set
		// on it.
		String handler = element.attributeValue("protocolHandler", null);
		if (handler != null) {
			setProtocolHandlerClassName(handler);
		}
	}

	@Override
	protected ULSListener createListener() throws ObjectCreationException {
		return new TCPListener();
	}

	@Override
	public int getCurrentPort() {
		return getListener().getCurrentPort();
	}

	@Override
	public TCPListener getListener() {
		return (TCPListener) super.getListener();
	}

	public String getPortDefinition() {
		return getListener().getPortDefinition();
	}

	public NumberWrapper getPorts() {
		return getListener().getPorts();
	}

	public String getProtocolHandlerClassName() {
		// The name comes from the runtime class of the handler the listener holds, not from a
		// stored string.
		return getListener().getProtocolHandler().getClass().getName();
	}

	@Override
	protected boolean isBindToProtocolSessionDefault() {
		return false;
	}

	@Override
	public void serialize(IElement root) throws ElementSerializationException {
		super.serialize(root);
		// Writes the concrete handler class name so that configure can recreate the same handler
		// type later.
		root.setAttributeValue("protocolHandler", getProtocolHandlerClassName());
	}

	public void setPortDefinition(String newValue) {
		Object oldValue = getPortDefinition();
		getListener().setPortDefinition(newValue);
		triggerChanged("ports", oldValue, newValue);
	}

	public void setPorts(NumberWrapper newValue) {
		Object oldValue = getPorts();
		getListener().setPorts(newValue);
		triggerChanged("ports", oldValue, newValue);
	}

	public void setProtocolHandlerClassName(String newValue) {
		// Read before replacement; if creation fails, the listener keeps its old handler and no
		// change is reported.
		Object oldValue = getProtocolHandlerClassName();
		try {
			// ObjectTools creates an instance of the named class as an ITCPProtocolHandler, loaded
			// through the container's class loader.
			getListener().setProtocolHandler(ObjectTools
					.createObject(newValue, ITCPProtocolHandler.class, getClassLoader()));
		} catch (ObjectCreationException e) {
			// Creation failure becomes an unchecked exception that keeps the original cause, and
			// it propagates out of configure as well.
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		triggerChanged("protocolHandler", oldValue, newValue);
	}
}
