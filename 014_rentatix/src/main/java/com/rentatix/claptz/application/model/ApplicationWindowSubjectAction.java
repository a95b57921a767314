package com.rentatix.claptz.application.model;

import de.obvara.processor.model.IProcessor;
import de.obvara.tools.action.Action;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;

/**
 * Base implementation of a model <code>IAction</code>.
 * 
 * 
 */
public class ApplicationWindowSubjectAction extends Action {

	/**
	 * Only subject changes are acted on. This assumes every event here is an
	 * AttributeChangedEvent.
	 */
	protected INotificationListener listenApplicationWindowChanged = new INotificationListener() {
		public void handleEvent(Event event) {
			if (((AttributeChangedEvent) event).getAttribute() == IApplicationWindow.ATTR_SUBJECT) {
				onApplicationWindowChanged((AttributeChangedEvent) event);
			}
		}
	};

	/**
	 * Listen to changes on my subject
	 */
	protected INotificationListener listenSubjectChanged = new INotificationListener() {
		public void handleEvent(Event event) {
			onSubjectChanged((AttributeChangedEvent) event);
		}
	};

	private IProcessor subject;

	/**
	 * Registers on the shared dispatcher, which is created by this call if it does not yet exist.
	 */
	public ApplicationWindowSubjectAction() {
		super();
		init();
	}

	protected void armSubject() {
		subject.addNotificationListener(AttributeChangedEvent.ID,
				listenSubjectChanged);
	}

	protected void basicSetSubject(IProcessor newSubject) {
		this.subject = newSubject;
	}

	protected void disarmSubject() {
		if (subject != null) {
			subject.removeNotificationListener(AttributeChangedEvent.ID,
					listenSubjectChanged);
		}
	}

	/**
	 * Return the subject, the action receives its <code>Object</code>
	 * references to work upon.
	 * 
	 * @return The subject.
	 */
	public IProcessor getSubject() {
		return subject;
	}

	/**
	 * The listener is never removed, so each instance stays reachable from the shared dispatcher.
	 */
	private void init() {
		ApplicationTools
				.getApplicationWindowEventDispatcher().addNotificationListener(
				AttributeChangedEvent.ID, listenApplicationWindowChanged);
	}

	/**
	 * Called when the assigned <code>IApplicationWindow</code> signals a
	 * change.
	 * 
	 */
	protected void onApplicationWindowChanged(AttributeChangedEvent event) {
		// Takes the new value of the window's subject attribute as the subject.
		setSubject((IProcessor) event.getNewValue());
	}

	/**
	 * Notified whenever the assigned <code>IApplicationSubject</code> signals a
	 * <code>AttributeChangedEvent</code> event.
	 * 
	 * 
	 */
	protected void onSubjectChanged(AttributeChangedEvent ev) {
		touch();
	}

	/**
	 * Set a new subject,
	 * 
	 * @param newSubject
	 */
	protected void setSubject(IProcessor newSubject) {
		if (subject != null) {
			disarmSubject();
		}
		basicSetSubject(newSubject);
		if (subject != null) {
			armSubject();
		}
		touch();
	}
}
