package de.obvara.tools.event.wrapper;

import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;

import java.util.Objects;

/**
 * A listener that handles the {@link AttributeChangedEvent}s of one attribute
 * only; all other events are ignored.
 */
public abstract class AttributeChangeListener implements
		INotificationListener<Event> {

	private final Object attribute;

	/**
	 * Create a listener for changes of <code>attribute</code>.
	 * 
	 * @param attribute
	 *            the attribute of interest
	 */
	public AttributeChangeListener(Object attribute) {
		super();
		// A null attribute is allowed. Such a listener then reacts only to events whose attribute
		// is null.
		this.attribute = attribute;
	}

	/**
	 * The attribute of interest.
	 * 
	 * @return the attribute
	 */
	public Object getAttribute() {
		return attribute;
	}

	/**
	 * Handle a change of the attribute of interest.
	 * 
	 * @param event
	 *            the change
	 */
	public abstract void handleAttributeChange(AttributeChangedEvent event);

	@Override
	public void handleEvent(Event event) {
		// With Objects.equals, null matches only null, and "" matches only "". Other event types,
		// and changes of other attributes, are dropped silently.
		if (event instanceof AttributeChangedEvent
				&& Objects.equals(attribute,
						((AttributeChangedEvent) event).getAttribute())) {
			handleAttributeChange((AttributeChangedEvent) event);
		}
	}
}
