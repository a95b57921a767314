/*
 * Creates a WidthSelector bound to the widget item's "width" value in both directions. The item's
 * value is read as any Number and shown as a float. A selection writes the value back as a Float,
 * and updateImpl re-reads the value whenever the item changes. A null value or a missing field
 * leaves the selector unchanged.
 */
package com.rentatix.application.swt.control;

import com.rentatix.claptz.common.widget.WidgetItem;
import com.rentatix.claptz.common.widget.swt.SWTWidgetFactory;

import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.reflect.FieldException;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;

public class SWTWidthSelectorFactory extends SWTWidgetFactory {

	@Override
	protected Widget basicCreateImpl(final WidgetItem widgetItem,
			final Object parent) {
		final WidthSelector selector = new WidthSelector((Composite) parent);
		selector.pack();

		// set initial values
		try {
			// Any Number type is accepted; for example, an Integer 2 is shown as 2.0.
			Number value = (Number) widgetItem.getValue("width");
			if (value != null) {
				selector.setValue(value.floatValue());
			}
		} catch (FieldException e) {
			// not set
		}

		selector.setToolTipText(widgetItem.getWidgetDefinition().getTip());

		selector.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					// The value is always stored as a Float, whatever Number type the item held
					// before, and write failures are ignored.
					widgetItem.setValue("width",
							new Float(selector.getValue()));
				} catch (FieldException e1) {
					// not set
				}
			}
		});
		return selector;
	}

	@Override
	protected void updateImpl(WidgetItem widgetItem,
			AttributeChangedEvent event) {
		// After the base update, the item's current width is pushed into the selector again; null
		// or a missing field leaves it as it is.
		super.updateImpl(widgetItem, event);
		WidthSelector selector = (WidthSelector) widgetItem.getImpl();

		// set current values
		try {
			Number value = (Number) widgetItem.getValue("width");
			if (value != null) {
				selector.setValue(value.floatValue());
			}
		} catch (FieldException e) {
			// not set
		}
	}
}
