/*
 * Builds a status-bar label that shows the running application's status icon and tooltip, and
 * keeps them current. basicCreateImpl creates the label, wires a mouse forwarder to it and fills
 * it at once with updateStatus. The application singleton serves as the observed model. When it
 * reports a change of its status attribute, onModelChange schedules updateStatus through the
 * toolkit. updateStatus stores the status object as the label's data, so the forwarder only passes
 * events on while that status object itself implements MouseListener.
 */
package com.rentatix.application.swt.control;

import com.rentatix.application.interactive.InteractiveApplication;
import com.rentatix.application.interactive.SWTApplication;
import com.rentatix.claptz.common.widget.IWidgetItem;
import com.rentatix.claptz.common.widget.WidgetItem;
import com.rentatix.claptz.common.widget.swt.SWTModelDrivenWidgetFactory;

import de.obvara.app.application.Application;
import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.ui.Toolkit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Widget;

public class SWTAppStatusDisplayFactory extends SWTModelDrivenWidgetFactory {

	public SWTAppStatusDisplayFactory() {
		super();
	}

	@Override
	protected Widget basicCreateImpl(final WidgetItem widgetItem, Object par) {
		Composite parent = (Composite) par;

		Label result = new Label(parent, SWT.NONE);

		// The forwarder is attached before the first update, and the first update fills icon and
		// tooltip without waiting for a status change.
		initStatusBarApplicationStatus(result);
		updateStatus(result);

		return result;
	}

	@Override
	protected INotificationSupport getModel(IWidgetItem widgetItem) {
		// The application singleton is the notification source, so its status changes reach
		// onModelChange below.
		return (INotificationSupport) Application.get();
	}

	protected void initStatusBarApplicationStatus(final Control control) {
		// The delegate is looked up again on every event rather than captured once, so whatever
		// the label's data slot holds at event time receives the event; if the data is not a
		// MouseListener the event is dropped.
		control.addMouseListener(new MouseListener() {

			/**
			 * 
			 * @return Der eigentliche Listener
			 */
			protected MouseListener getDelegate() {
				if (control.getData() instanceof MouseListener) {
					return (MouseListener) control.getData();
				}
				return null;
			}

			public void mouseDoubleClick(MouseEvent e) {
				MouseListener listener = getDelegate();
				if (listener != null) {
					listener.mouseDoubleClick(e);
				}

			}

			public void mouseDown(MouseEvent e) {
				MouseListener listener = getDelegate();
				if (listener != null) {
					listener.mouseDown(e);
				}
			}

			public void mouseUp(MouseEvent e) {
				MouseListener listener = getDelegate();
				if (listener != null) {
					listener.mouseUp(e);
				}
			}

		});
	}

	private InteractiveApplication myApplication() {
		return (InteractiveApplication) Application.get();
	}

	@Override
	protected void onModelChange(final IWidgetItem widgetItem, Event event) {
		// The cast assumes every model event is an AttributeChangedEvent; any other event type
		// would throw ClassCastException here.
		AttributeChangedEvent changedEvent = (AttributeChangedEvent) event;
		Object attr = changedEvent.getAttribute();
		// Only status changes matter, and the refresh is handed to Toolkit.invokeUpdate instead of
		// touching the label directly in this handler.
		if (InteractiveApplication.ATTR_STATUS.equals(attr)) {
			Toolkit.get().invokeUpdate(new Runnable() {
				public void run() {
					Label impl = (Label) widgetItem.getImpl();
					updateStatus(impl);
				}
			});
		}
	}

	protected void updateStatus(Label statusControl) {
		// The item may have no label yet, or it may already be disposed when the deferred update
		// runs; both cases are skipped silently.
		if (statusControl == null || statusControl.isDisposed()) {
			return;
		}
		IPresentationSupport status = myApplication().getStatus();
		statusControl.setToolTipText(status.getTip());
		Image image = SWTTools.getImage(status.getIconName(),
				SWTApplication.class, SWTApplication.class.getClassLoader(),
				EnumIconSize.SMALL, statusControl.getDisplay(), true);
		statusControl.setImage(image);
		// This overwrites anything previously kept in the data slot, which is the slot the mouse
		// forwarder reads.
		statusControl.setData(status);
		// Packing resizes the label to fit the new icon.
		statusControl.pack();
	}

}
