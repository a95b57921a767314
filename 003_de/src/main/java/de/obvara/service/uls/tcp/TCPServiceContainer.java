package de.obvara.service.uls.tcp;

import de.obvara.service.uls.common.ULSServiceContainer;
import de.obvara.tools.number.NumberWrapper;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectTools;
import de.obvara.uls.kernel.ULSListener;
import de.obvara.uls.tcp.basic.ITCPProtocolHandler;
import de.obvara.uls.tcp.basic.TCPListener;

/**
 * Service container whose listener is always a TCPListener with a pluggable protocol handler.
 */
public class TCPServiceContainer extends ULSServiceContainer {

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
		// Reports the class of the current handler, so the listener must already hold a handler
		// when this is read.
		return getListener().getProtocolHandler().getClass().getName();
	}

	@Override
	protected boolean isBindToProtocolSessionDefault() {
		return false;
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
		// Read before creation so the change event carries the previous class name.
		Object oldValue = getProtocolHandlerClassName();
		try {
			// The handler is created through the container's class loader and must implement
			// ITCPProtocolHandler.
			getListener().setProtocolHandler((ITCPProtocolHandler) ObjectTools
					.createObject(newValue, ITCPProtocolHandler.class, getClassLoader()));
		} catch (ObjectCreationException e) {
			// Creation failure becomes an unchecked argument error; the listener keeps its old
			// handler and no event fires.
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		triggerChanged("protocolHandler", oldValue, newValue);
	}
}
