/*
 * Logback appender that builds a map payload from each logging event and sends it to a webhook
 * stub, which is resolved again on every event, either from a configured name through the registry
 * or from a stub object. Failures while sending are dropped unless swallowing is turned off.
 */
package de.obvara.tools.webhook.logback;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.UnsynchronizedAppenderBase;

import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.valueholder.INamedValue;
import de.obvara.tools.webhook.api.IWebhookStub;
import de.obvara.tools.webhook.api.WebhookRegistry;

import java.util.HashMap;
import java.util.Map;

public class WebhookAppender extends UnsynchronizedAppenderBase<ILoggingEvent> {

	/**
	 * Holds either a String that is looked up in WebhookRegistry on each append, or an
	 * IWebhookStub that is used directly; any other value makes createStub throw.
	 */
	private Object webhook;

	private boolean swallowExceptions = true;

	@Override
	protected void append(ILoggingEvent event) {
		// The payload and stub are built outside the try block, so an unavailable webhook's
		// IllegalArgumentException escapes whatever swallowExceptions is set to.
		Object payload = createPayload(event);
		IWebhookStub stub = createStub();
		try {
			stub.execute(payload);
		} catch (Exception e) {
			if (!isSwallowExceptions()) {
				throw ExceptionTools.wrap(e);
			}
		}
	}

	protected Object createPayload(ILoggingEvent event) {
		Map<String, Object> result = new HashMap<String, Object>();
		Object[] arguments = event.getArgumentArray();
		// events logged without arguments have no argument array
		if (arguments == null) {
			return result;
		}
		for (Object object : arguments) {
			// Only INamedValue arguments add entries and other arguments are ignored; if two
			// arguments share a name, the later one's value wins.
			if (object instanceof INamedValue) {
				String name = ((INamedValue) object).getName();
				Object value = ((INamedValue) object).get();
				result.put(name, value);
			}
		}
		return result;
	}

	protected IWebhookStub createStub() {
		IWebhookStub stub = null;
		if (getWebhook() instanceof String) {
			stub = WebhookRegistry.get().lookupStub((String) getWebhook());
		}
		if (getWebhook() instanceof IWebhookStub) {
			stub = (IWebhookStub) getWebhook();
		}
		if (stub == null) {
			throw new IllegalArgumentException("web hook '" + getWebhook()
					+ "' not available");
		}
		return stub;
	}

	public Object getWebhook() {
		return webhook;
	}

	public boolean isSwallowExceptions() {
		return swallowExceptions;
	}

	/**
	 * @param swallowExceptions
	 *            the swallowExceptions to set
	 */
	public void setSwallowExceptions(boolean swallowExceptions) {
		this.swallowExceptions = swallowExceptions;
	}

	public void setWebhook(Object webhook) {
		this.webhook = webhook;
	}
}
