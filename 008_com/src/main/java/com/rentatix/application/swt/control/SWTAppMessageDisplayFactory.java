/*
 * Shows the application's status messages in a read-only flat combo. The combo is filled when it
 * is created and refilled whenever the application reports a change to its statusMessages
 * attribute. The model is the Application singleton, and both paths cast it to
 * InteractiveApplication before reading the messages.
 */
package com.rentatix.application.swt.control;

import com.rentatix.application.interactive.InteractiveApplication;
import com.rentatix.claptz.common.widget.IWidgetItem;
import com.rentatix.claptz.common.widget.WidgetItem;
import com.rentatix.claptz.common.widget.swt.SWTModelDrivenWidgetFactory;

import de.obvara.app.application.Application;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.swt.LayoutConstants;
import de.obvara.tools.ui.Toolkit;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;

public class SWTAppMessageDisplayFactory extends SWTModelDrivenWidgetFactory {

	public SWTAppMessageDisplayFactory() {
		super();
	}

	@Override
	protected Widget basicCreateImpl(WidgetItem widgetItem, Object data) {
		Composite parentComposite = (Composite) data;
		CCombo combo = new CCombo(parentComposite, SWT.READ_ONLY
				| SWT.FLAT);
		applySize(widgetItem, combo, LayoutConstants
				.getMediumEntryFieldWidth(), -1);
		InteractiveApplication application = (InteractiveApplication) getModel(widgetItem);
		updateMessages(combo, application);
		return combo;
	}

	@Override
	protected INotificationSupport getModel(IWidgetItem widgetItem) {
		return (INotificationSupport) Application.get();
	}

	@Override
	protected void onModelChange(final IWidgetItem widgetItem, Event event) {
		Object attribute = ((AttributeChangedEvent)event).getAttribute();
		// Every other attribute change is ignored. The event is cast to AttributeChangedEvent
		// without a check.
		if (!"statusMessages".equals(attribute)) { //$NON-NLS-1$
			return;
		}
		// The refresh is handed to Toolkit.invokeUpdate rather than touching the combo here. The
		// combo is looked up from the widget item only when the runnable runs.
		Toolkit.get().invokeUpdate(
				new Runnable(){

					@Override
					public void run() {
						InteractiveApplication application = (InteractiveApplication) getModel(widgetItem);
						CCombo combo = (CCombo) widgetItem.getImpl();
						updateMessages(combo, application);
					}});
	}

	/**
	 * @param combo
	 * @param application
	 */
	protected void updateMessages(CCombo combo, InteractiveApplication application) {
		// Returns quietly when either the combo or the application is missing.
		if (combo == null || application == null) {
			return;
		}
		List statusMessages = application.getStatusMessages();
		String[] items = new String[statusMessages.size()];
		statusMessages.toArray(items);
		combo.setItems(items);
		// The first message becomes the visible text. With no messages the item list is emptied
		// and the text is left unset.
		if (items.length > 0) {
			combo.setText(items[0]);
		}
	}

}
