package com.rentatix.batch.common;

import de.obvara.batch.kernel.Batch;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.presentation.IPresentationSupport;

/**
 * Tree node of the batch editor grouping the source templates of a batch; its changes are those of the batch.
 */
public class BatchSourceTemplates implements IPresentationSupport, INotificationSupport {

	private final Batch batch;

	public BatchSourceTemplates(Batch batch) {
		this.batch = batch;
	}

	@Override
	public <T extends Event> void addNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		// Listeners are registered on the batch, so they hear every change of the batch and not
		// only changes to the source templates.
		batch.addNotificationListener(type, listener);
	}

	public Batch getBatch() {
		return batch;
	}

	@Override
	public String getDescription() {
		// Description, tip and toString all give the label, since the node has no text of its own.
		return getLabel();
	}

	@Override
	public String getIconName() {
		return "icons/batchsourcetemplates"; //$NON-NLS-1$
	}

	@Override
	public String getLabel() {
		return PACKAGE.Messages.getString("BatchSourceTemplates.label"); //$NON-NLS-1$
	}

	@Override
	public String getTip() {
		return getLabel();
	}

	@Override
	public <T extends Event> void removeNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		batch.removeNotificationListener(type, listener);
	}

	@Override
	public String toString() {
		return getLabel();
	}
}
