/*
 * Connects a ScaleControl to the window's current subject when that subject supports
 * transformations. A per-item listener is created in basicCreateWidgetItem and stored under
 * ATTR_LISTENSCALE. Arming registers it for attribute-change notifications on the subject, and
 * disarming removes that same instance. Transform changes refresh the control through updateView,
 * and a user selection writes the control's scale to the subject via setScale. Without
 * transformation support the control shows 1.0 (100%) and is disabled.
 */
package com.rentatix.application.swt.control;

import com.rentatix.claptz.common.widget.IWidgetDefinition;
import com.rentatix.claptz.common.widget.IWidgetItem;
import com.rentatix.claptz.common.widget.WidgetItem;

import de.obvara.processor.model.IProcessor;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.ui.Toolkit;
import de.obvara.viewer.model.ITransformationSupport;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;

/**
 * A factory to handle a scale selection functionality.
 * 
 */
public class SWTScaleSelectorFactory extends
		SWTApplicationSubjectWidgetFactory {

	/**
	 * Key of the item slot holding its notification listener, shared between armSubject and
	 * disarmSubject.
	 */
	private static final Attribute ATTR_LISTENSCALE = new Attribute(
			"listenScale");

	public SWTScaleSelectorFactory() {
		super();
	}

	@Override
	protected void armSubject(IWidgetItem widgetItem, IProcessor subject) {
		if (subject instanceof ITransformationSupport) {
			INotificationListener listener = (INotificationListener) widgetItem
					.getAttribute(ATTR_LISTENSCALE);
			if (subject instanceof INotificationSupport) {
				INotificationSupport support = subject;
				support.addNotificationListener(AttributeChangedEvent.ID,
						listener);
			}
		}
		// update has to be done, to set the status visible
		updateView((ScaleControl) widgetItem.getImpl(), subject);
	}

	@Override
	protected Widget basicCreateImpl(final WidgetItem widgetItem,
			final Object parent) {
		final ScaleControl result = new ScaleControl((Composite) parent,
				SWT.NO_REDRAW_RESIZE);
		// The subject is fetched at event time. Example: entering 150 in the control gives scale
		// 1.5, which is then set on the subject.
		result.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				IProcessor subject = getSubject(widgetItem);
				if (subject instanceof ITransformationSupport) {
					((ITransformationSupport) subject).setScale(result
							.getScale());
				}
			}
		});

		// With no subject yet, the control starts at 1.0 and disabled.
		updateView(result, null);

		return result;
	}

	@Override
	protected WidgetItem basicCreateWidgetItem(IWidgetItem parent,
			IWidgetDefinition definition) {
		final WidgetItem widgetItem = super.basicCreateWidgetItem(parent,
				definition);

		final INotificationListener listener = new INotificationListener() {
			public void handleEvent(de.obvara.tools.event.Event event) {
				AttributeChangedEvent changedEvent = (AttributeChangedEvent) event;
				// Only transform changes can alter the scale; all other attributes are ignored.
				if (ITransformationSupport.ATTR_TRANSFORM.equals(changedEvent
						.getAttribute())) {
					ScaleControl editor = (ScaleControl) widgetItem.getImpl();
					IProcessor subject = getSubject(widgetItem);
					updateView(editor, subject);
				}
			}
		};
		widgetItem.setAttribute(ATTR_LISTENSCALE, listener);

		return widgetItem;
	}

	@Override
	protected void disarmSubject(IWidgetItem widgetItem, IProcessor subject) {
		if (subject instanceof ITransformationSupport) {
			INotificationListener listener = (INotificationListener) widgetItem
					.getAttribute(ATTR_LISTENSCALE);
			if (subject instanceof INotificationSupport) {
				INotificationSupport view = subject;
				view.removeNotificationListener(AttributeChangedEvent.ID,
						listener);
			}
		}
	}

	/**
	 * Update the scale control according to the state of the subject view.
	 * 
	 * @param control
	 * @param subject
	 */
	public void updateView(final ScaleControl control, final IProcessor subject) {
		if (control == null || control.isDisposed()) {
			return;
		}
		// The neutral value 1.0 (100%) is used when the subject has no transformation support.
		double val = 1.0;
		if (subject instanceof ITransformationSupport) {
			ITransformationSupport viewer = (ITransformationSupport) subject;
			val = viewer.getScale();
		}
		final double value = val;
		Toolkit.get().invokeNow(new Runnable() {
			public void run() {
				// Equal values are not written back. For example, when the user's own entry of 1.5
				// returns as a transform event, the combo text is left as typed.
				if (control.getScale() != value) {
					control.setScale(value);
				}
				if (subject instanceof ITransformationSupport) {
					control.setEnabled(true);
				} else {
					control.setEnabled(false);
				}
			}
		});
	}

}
