/*
 * Builds SWT button bars from widget definitions. A composite definition becomes a Composite whose
 * GridLayout starts with zero columns, and each primitive definition adds one more column and a
 * push or check button, so the buttons form a single row. Each button invokes the item's "select"
 * method when clicked, takes its enablement from isInvokeEnabled and, for check buttons, its state
 * from the "checked" value. updateImpl rebuilds a visible bar by disposing its buttons and
 * creating the children again from the definition.
 */
package com.rentatix.claptz.common.widget.swt;

import com.rentatix.claptz.common.widget.IWidgetDefinition;
import com.rentatix.claptz.common.widget.WidgetItem;

import de.obvara.tools.component.ExceptionHandler;
import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.functor.Args;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;

public class SWTButtonBarItemFactory extends SWTCompositeWidgetFactory {
	@Override
	protected Widget basicCreateImplComposite(final WidgetItem widgetItem,
			Object implParent) {
		if (implParent instanceof Composite) {
			Composite child = new Composite((Composite) implParent, SWT.NONE);
			// Zero columns at first; basicCreateImplPrimitive adds one per button.
			GridLayout gridLayout = new GridLayout(0, false);
			SWTTools.configureLayout(gridLayout, false);
			child.setLayout(gridLayout);
			child.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false));
			return child;
		}
		// Only a Composite parent can hold a button bar.
		throw new IllegalStateException("illegal parent for menu");
	}

	@Override
	protected Widget basicCreateImplPrimitive(WidgetItem widgetItem,
			final Object parentMenu) {
		// the parentMenu is always a composite
		Composite parent = (Composite) parentMenu;
		((GridLayout) parent.getLayout()).numColumns++;
		// The parent must be a Composite with a GridLayout, as made by basicCreateImplComposite;
		// the cast above fails otherwise.
		IWidgetDefinition definition = widgetItem.getWidgetDefinition();
		boolean isCheck = definition.isStyle("check"); //$NON-NLS-1$
		Button button = new Button(parent, isCheck ? SWT.CHECK : SWT.PUSH);
		button.setLayoutData(new GridData());
		final WidgetItem menuItem = widgetItem;

		button.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					menuItem.invoke("select", Args.create());
				} catch (MethodException e) {
					// A MethodException is unwrapped to its cause when that cause is an Exception,
					// so the handler sees the real failure rather than the reflection wrapper.
					Exception wrapped = (Exception) (e.getCause() instanceof Exception ? e
							.getCause() : e);
					ExceptionHandler.get().handleException(wrapped);
				} catch (Exception e) {
					ExceptionHandler.get().handleException(e);
				}
			}
		});
		boolean invokeEnabled = true;
		try {
			invokeEnabled = menuItem.isInvokeEnabled("select", Args.create());
		} catch (MethodException e) {
			// If enablement cannot be determined the button stays enabled.
			invokeEnabled = true;
		}
		if (button.getEnabled() != invokeEnabled) {
			button.setEnabled(invokeEnabled);
		}
		if (isCheck) {
			boolean checkValue;
			try {
				// A missing value unboxes to a NullPointerException and a non-Boolean one fails
				// the cast; both end up unchecked.
				checkValue = (Boolean) menuItem.getValue("checked");
			} catch (Exception e) {
				checkValue = false;
			}
			button.setSelection(checkValue);
		}
		String labelValue = widgetItem.getWidgetDefinition().getLabel();
		// A null label leaves the button text as it is.
		if (labelValue != null) {
			button.setText(labelValue);
		}
		Image image = button.getImage();
		Image labelImage = SWTWidgetTools.getImage(
				widgetItem.getWidgetDefinition(), EnumIconSize.XSMALL,
				button.getDisplay(), false);
		// Images are compared by reference, and the image is set only when the resolved one
		// differs.
		if (image != labelImage) {
			button.setImage(labelImage);
		}
		return button;
	}

	protected void updateImpl(WidgetItem widgetItem, AttributeChangedEvent event) {
		Widget cmp = (Widget) widgetItem.getImpl();
		// walk up to the nearest item whose impl is a composite
		while (!(cmp instanceof Composite) && widgetItem.getParent() != null) {
			widgetItem = (WidgetItem) widgetItem.getParent();
			cmp = (Widget) widgetItem.getImpl();
		}
		if (!(cmp instanceof Composite)) {
			return;
		}
		Composite buttonBar = (Composite) cmp;
		// Disposed or hidden bars are left alone.
		if (buttonBar.isDisposed() || !buttonBar.isVisible()) {
			return;
		}
		Control[] children = buttonBar.getChildren();
		for (int i = 0; i < children.length; i++) {
			children[i].dispose();
		}
		if (buttonBar.getParent() != null) {
			// The bar's parent is disabled when the definition has no entries.
			buttonBar.getParent().setEnabled(
					!widgetItem.getWidgetDefinition().isEmpty());
		}
		// Recreates each child definition inside the now empty bar.
		createWidgetItemChildren(widgetItem, widgetItem.getWidgetDefinition(),
				cmp, getCustomizer(widgetItem));
	}
}
