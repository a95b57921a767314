/*
 * Wraps a P9100Listener in the common ULS service container: createListener supplies the listener,
 * and getListener narrows the inherited one back so port access can be delegated to it. Each
 * setter captures the old value, updates the listener, then reports old and new values through
 * triggerChanged as "ports". Binding to a protocol session defaults to true here.
 */
package de.obvara.service.uls.p9100;

import de.obvara.service.uls.common.ULSServiceContainer;
import de.obvara.tools.number.NumberWrapper;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.uls.kernel.ULSListener;
import de.obvara.uls.p9100.kernel.P9100Listener;

public class P9100ServiceContainer extends ULSServiceContainer {

	@Override
	protected ULSListener createListener() throws ObjectCreationException {
		return new P9100Listener();
	}

	@Override
	public int getCurrentPort() {
		return getListener().getCurrentPort();
	}

	@Override
	public P9100Listener getListener() {
		return (P9100Listener) super.getListener();
	}

	public String getPortDefinition() {
		return getListener().getPortDefinition();
	}

	public NumberWrapper getPorts() {
		return getListener().getPorts();
	}

	@Override
	protected boolean isBindToProtocolSessionDefault() {
		return true;
	}

	public void setPortDefinition(String newValue) {
		// Captured before the listener is updated, so the notification can report what changed.
		Object oldValue = getPortDefinition();
		getListener().setPortDefinition(newValue);
		triggerChanged("ports", oldValue, newValue);
	}

	public void setPorts(NumberWrapper newValue) {
		Object oldValue = getPorts();
		getListener().setPorts(newValue);
		triggerChanged("ports", oldValue, newValue);
	}
}
