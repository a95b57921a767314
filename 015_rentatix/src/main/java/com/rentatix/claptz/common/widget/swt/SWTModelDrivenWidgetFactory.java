/*
 * Base class for factories whose widgets follow a model. arm registers a listener for the model's
 * AttributeChangedEvent notifications and passes each one to onModelChange. The listener is stored
 * on the widget item so that disarm can remove it again. Subclasses supply the model and the
 * reaction, and a null model means no listener is registered.
 */
package com.rentatix.claptz.common.widget.swt;

import com.rentatix.claptz.common.widget.IWidgetItem;

import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;

public abstract class SWTModelDrivenWidgetFactory extends SWTWidgetFactory {

	/**
	 * Key under which the listener is kept on the widget item between arm and disarm.
	 */
	private static final Attribute ATTR_LISTENCHANGE = new Attribute(
			"listenChange");

	@Override
	protected void arm(final IWidgetItem widgetItem) {
		super.arm(widgetItem);
		INotificationListener listener = new INotificationListener() {
			public void handleEvent(Event event) {
				onModelChange(widgetItem, event);
			}
		};
		// Stored even when there is no model, so disarm always finds the same attribute to remove.
		widgetItem.setAttribute(ATTR_LISTENCHANGE, listener);
		INotificationSupport model = getModel(widgetItem);
		if (model != null) {
			model.addNotificationListener(AttributeChangedEvent.ID, listener);
		}
	}

	@Override
	protected void disarm(IWidgetItem widgetItem) {
		super.disarm(widgetItem);
		INotificationListener listener = (INotificationListener) widgetItem
				.getAttribute(ATTR_LISTENCHANGE);
		// getModel must return the same model as at arm time for this removal to reach the
		// registered listener.
		INotificationSupport model = getModel(widgetItem);
		if (model != null) {
			model.removeNotificationListener(AttributeChangedEvent.ID,
					listener);
		}
		widgetItem.removeAttribute(ATTR_LISTENCHANGE);
	}

	protected abstract INotificationSupport getModel(IWidgetItem widgetItem);

	protected abstract void onModelChange(IWidgetItem widgetItem, Event e);
}
