/*
 * Creates a ColorSelector bound to the widget item's "colorValues" value in both directions. Style
 * flags from the widget definition choose stroke or fill mode and whether null is allowed. A
 * selection writes the selector's values back to the item, and updateImpl copies the item's value
 * into the selector when the item changes.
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

public class SWTColorSelectorFactory extends SWTWidgetFactory {

	@Override
	protected Widget basicCreateImpl(final WidgetItem widgetItem,
			final Object parent) {
		final ColorSelector selector = new ColorSelector((Composite) parent);

		// set style
		if (widgetItem.getWidgetDefinition().isStyle("stroke")) {
			selector.setStyleStroke();
		}
		if (widgetItem.getWidgetDefinition().isStyle("fill")) {
			selector.setStyleFill();
		}
		if (widgetItem.getWidgetDefinition().isStyle("nullable")) {
			// The nullable flag is set explicitly in both branches, so the selector's own default
			// never applies.
			selector.setNullAllowed(true);
		} else {
			selector.setNullAllowed(false);
		}
		selector.setToolTipText(widgetItem.getWidgetDefinition().getTip());

		selector.pack();

		// set initial values
		try {
			float[] value = (float[]) widgetItem.getValue("colorValues");
			selector.setColorValues(value);
		} catch (FieldException e) {
			// not set
		}

		selector.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					// Write failures are ignored, so the item keeps its previous value.
					widgetItem.setValue("colorValues",
							selector.getColorValues());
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
		// After the base update, the item's current colours are pushed into the selector again; a
		// missing field leaves the selector unchanged.
		super.updateImpl(widgetItem, event);
		ColorSelector selector = (ColorSelector) widgetItem.getImpl();

		// set current values
		try {
			float[] value = (float[]) widgetItem.getValue("colorValues");
			selector.setColorValues(value);
		} catch (FieldException e) {
			// not set
		}
	}
}
