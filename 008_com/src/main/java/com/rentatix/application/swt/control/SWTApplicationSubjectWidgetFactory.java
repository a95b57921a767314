/*
 * Base for widgets that follow the subject shown in their application window, which acts as the
 * model. When the window reports a subject change, the old subject stored on the widget item is
 * disarmed, and the new one is stored and armed. Subclasses override armSubject and disarmSubject
 * to attach and remove their own listeners. Disarming the item also disarms its current subject,
 * if one is stored.
 */
package com.rentatix.application.swt.control;

import com.rentatix.claptz.application.model.IApplicationSubject;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.common.widget.IWidgetItem;

import de.obvara.processor.model.IProcessor;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;

public abstract class SWTApplicationSubjectWidgetFactory extends
		SWTApplicationWindowWidgetFactory {

	/**
	 * Key of the per-item slot that holds the subject currently observed; getSubject and
	 * setSubject read and write it.
	 */
	private static final Attribute ATTR_SUBJECT = new Attribute("subject");

	public SWTApplicationSubjectWidgetFactory() {
		super();
	}

	protected void armSubject(IWidgetItem widgetItem, IProcessor subject) {
		// to be overloaded
	}

	@Override
	protected void disarm(IWidgetItem item) {
		super.disarm(item);
		IProcessor subject = getSubject(item);
		if (subject != null) {
			disarmSubject(item, subject);
		}
	}

	protected void disarmSubject(IWidgetItem widgetItem, IProcessor subject) {
		// to be overloaded
	}

	protected IProcessor getSubject(IWidgetItem widgetItem) {
		return (IProcessor) widgetItem.getAttribute(ATTR_SUBJECT);
	}

	@Override
	protected void onModelChange(IWidgetItem widgetItem, Event event) {
		AttributeChangedEvent changedEvent = (AttributeChangedEvent) event;
		Object attr = changedEvent.getAttribute();
		// Any other window attribute change is ignored.
		if (IApplicationWindow.ATTR_SUBJECT.equals(attr)) {
			onSubjectChange(widgetItem, event);
		}
	}

	protected void onSubjectChange(IWidgetItem widgetItem, Event event) {
		// disarm old subject
		IProcessor subject = getSubject(widgetItem);
		if (subject != null) {
			disarmSubject(widgetItem, subject);
		}
		IApplicationSubject candidate = ((IApplicationWindow) event.getSource())
				.getSubject();
		// The candidate may be null; it is still stored and passed to armSubject so a subclass can
		// show its empty state.
		setSubject(widgetItem, candidate);
		armSubject(widgetItem, candidate);
	}

	/**
	 * 
	 * @param widgetItem
	 * @param subject
	 *            The new subject to observe.
	 */
	protected void setSubject(IWidgetItem widgetItem, IProcessor subject) {
		widgetItem.setAttribute(ATTR_SUBJECT, subject);
	}

}
