package de.obvara.batch.kernel;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.presentation.IPresentationSupport;

import java.io.File;

/**
 * Base of the parts of a {@link Batch} definition (source and destination templates): the owning
 * batch, change notification and expansion of path templates.
 */
public abstract class BatchElement implements IPresentationSupport, INotificationSupport {

	/**
	 * Set through setBatch when the element is added to a batch; null until then.
	 */
	private Batch batch;

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	protected BatchElement() {
		super();
	}

	protected BatchElement(Batch batch) {
		this.batch = batch;
	}

	@Override
	public <T extends Event> void addNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	/**
	 * <code>template</code> with its <code>${...}</code> expressions replaced (see
	 * {@link Batch#expand(String)}).
	 */
	protected String expand(String template) throws EvaluationException {
		if (batch == null) {
			// Without a batch, the template is returned unexpanded and ${...} stays literal.
			return template;
		}
		return batch.expand(template);
	}

	public Batch getBatch() {
		return batch;
	}

	@Override
	public String getDescription() {
		return getLabel();
	}

	/**
	 * The resolved file the element stands for, or null.
	 */
	public abstract File getPathResolved();

	/**
	 * The path with the template expanded, for display.
	 */
	public abstract String getPathSample();

	@Override
	public String getTip() {
		// The tip shows the expanded path, while the description shows the label.
		return getPathSample();
	}

	@Override
	public <T extends Event> void removeNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	public void setBatch(Batch batch) {
		this.batch = batch;
	}

	@Override
	public String toString() {
		return getLabel();
	}

	/**
	 * Notify listeners and the batch of a change.
	 */
	protected void triggerChanged(String attribute, Object oldValue, Object newValue) {
		dispatcher.triggerChanged(attribute, oldValue, newValue);
		// An element not yet added to a batch only notifies its own listeners.
		if (batch != null) {
			batch.setChanged(true);
		}
	}
}
