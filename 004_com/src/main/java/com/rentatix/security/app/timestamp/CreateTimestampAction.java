/*
 * Application action that starts timestamp creation for the current document. It is enabled only
 * when the application subject is a document processor holding a document and at least one
 * timestamp device exists. The first listener registered for attribute changes makes it watch the
 * device registry. A device change then fires an "enabled" change, so listeners re-query
 * isEnabled.
 */
package com.rentatix.security.app.timestamp;

import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationSubject;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.tools.action.Action;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.wrapper.AttributeChangeListener;
import de.obvara.tools.functor.IFunctorCall;

public class CreateTimestampAction extends Action {

	/**
	 * Set by the most recent constructor call; get() returns null until an instance has been
	 * created.
	 */
	private static CreateTimestampAction INSTANCE;

	/**
	 * @return The singleton instance of
	 *         {@link CreateTimestampAction}.
	 */
	public static CreateTimestampAction get() {
		return INSTANCE;
	}

	private AttributeChangeListener devicesListener;

	public CreateTimestampAction() {
		super();
		INSTANCE = this;
	}

	@Override
	public void addNotificationListener(EventType eventType,
			INotificationListener listener) {
		if (AttributeChangedEvent.ID.equals(eventType)) {
			hookListener();
		}
		super.addNotificationListener(eventType, listener);
	}

	/**
	 * Synchronized together with the null check, so concurrent subscribers register at most one
	 * listener with the device registry.
	 */
	protected synchronized void hookListener() {
		if (devicesListener != null) {
			return;
		}
		// TODO: why is the devicesListener not actively removed?
		devicesListener = new AttributeChangeListener("devices") {
			@Override
			public void handleAttributeChange(AttributeChangedEvent event) {
				triggerChanged("enabled", null, null);
			}
		};

		// listen
		DeviceProviderRegistry.get().addNotificationListener(
				AttributeChangedEvent.ID, devicesListener);
	}

	@Override
	public boolean isChecked(IFunctorCall locatorDevice) {
		return false;
	}

	@Override
	public boolean isEnabled(IFunctorCall locatorDevice) {
		IApplicationSubject as = ApplicationTools.getApplicationSubject();
		if (as instanceof IDocumentProcessor) {
			IDocument document = ((IDocumentProcessor) as).getDocument();
			if (document == null) {
				return false;
			}
			return isServiceAvailable();
		}
		return false;
	}

	protected boolean isServiceAvailable() {
		return !de.obvara.security.device.timestamp.device.TimestampTools.getDevices().isEmpty();
	}

	@Override
	public Object perform(IFunctorCall locatorDevice) {
		// touch() runs after the wizard call whether it completed, was cancelled or failed,
		// because performTimestampWizard reports errors itself instead of throwing.
		TimestampTools.performTimestampWizard(locatorDevice);
		touch();
		return null;
	}

}
