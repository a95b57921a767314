/*
 * Wraps an HttpListener in the common ULS service container: createListener supplies the listener,
 * and getListener narrows the inherited one back to HttpListener so the port getters and setters
 * can delegate to it. Each setter reads the old value, applies the new one to the listener, then
 * passes both to triggerChanged under the property name "ports". The default for binding to a
 * protocol session is false.
 */
package de.obvara.service.uls.http;

import de.obvara.service.uls.common.ULSServiceContainer;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.number.NumberWrapper;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.uls.http.HttpListener;
import de.obvara.uls.kernel.ULSListener;

public class HTTPServiceContainer extends ULSServiceContainer {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	protected ULSListener createListener() throws ObjectCreationException {
		return new HttpListener();
	}

	@Override
	public int getCurrentPort() {
		return getListener().getCurrentPort();
	}

	@Override
	public HttpListener getListener() {
		return (HttpListener) super.getListener();
	}

	public String getPortDefinition() {
		return getListener().getPortDefinition();
	}

	public NumberWrapper getPorts() {
		return getListener().getPorts();
	}

	@Override
	protected boolean isBindToProtocolSessionDefault() {
		return false;
	}

	public void setPortDefinition(String newValue) {
		// The old value is read before the listener changes, so the change notification carries
		// the previous definition.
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
