package de.obvara.uls.kernel;

import java.io.IOException;
import java.util.Iterator;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.number.NumberParser;
import de.obvara.tools.number.NumberWrapper;

/**
 * Base of the listeners receiving packets on a network port. The port definition may name
 * several ports ("8080", "9100-9110", "1,3"); the first one that can be opened is used.
 */
public abstract class PortListener extends ULSListener {

	private String portDefinition;

	private int currentPort = -1;

	protected PortListener(String defaultPortDefinition) {
		super();
		this.portDefinition = defaultPortDefinition;
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		// Without a port attribute the current definition, at first the subclass default, is kept.
		setPortDefinition(ElementTools.getString(element, "port", getPortDefinition())); //$NON-NLS-1$
	}

	/**
	 * @return The port opened, -1 while not listening.
	 */
	public int getCurrentPort() {
		return currentPort;
	}

	public String getPortDefinition() {
		return portDefinition;
	}

	/**
	 * @return The ports of the port definition, null if it is no valid number set.
	 */
	public NumberWrapper getPorts() {
		try {
			return NumberParser.parse(getPortDefinition());
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Open <code>port</code> (0: a free port) and set the current port to the one opened.
	 * 
	 * @throws IOException
	 *             if the port can't be opened.
	 */
	protected abstract void openPort(int port) throws Exception;

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		super.serialize(element);
		element.setAttributeValue("port", getPortDefinition()); //$NON-NLS-1$
	}

	protected void setCurrentPort(int currentPort) {
		this.currentPort = currentPort;
	}

	public void setPortDefinition(String portDefinition) {
		this.portDefinition = portDefinition;
	}

	public void setPorts(NumberWrapper ports) {
		setPortDefinition(ports == null ? null : ports.toString());
	}

	/**
	 * Open the first port of the definition that can be opened.
	 */
	@Override
	protected void startListening() throws Exception {
		NumberWrapper ports;
		try {
			ports = NumberParser.parse(getPortDefinition());
		} catch (IOException e) {
			throw new ConfigurationException("ports invalid syntax (" + e.getMessage() + ")", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Rejecting an empty set here means the loop runs at least once, so the throw after it
		// always has an exception from openPort.
		if (ports.isEmpty()) {
			throw new ConfigurationException("ports is required property"); //$NON-NLS-1$
		}
		Exception exception = null;
		for (Iterator<Number> iter = ports.iterator(); iter.hasNext();) {
			// Example: "9100-9110" tries 9100 first, then 9101 and so on. The first port that
			// opens ends the loop.
			int port = iter.next().intValue();
			try {
				openPort(port);
				return;
			} catch (Exception e) {
				exception = e;
			}
		}
		// Only the failure of the last port tried is thrown.
		throw exception;
	}

	@Override
	protected void stopListening() throws Exception {
		// Back to -1, the value getCurrentPort reports while not listening.
		setCurrentPort(-1);
	}

}
