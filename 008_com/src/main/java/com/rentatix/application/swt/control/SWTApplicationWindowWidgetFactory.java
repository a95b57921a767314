/*
 * Abstract base for factories whose widgets observe the application window containing their SWT
 * control. getModel looks that window up from the item's implementation control, so the item must
 * already have its control when the model is requested.
 */
package com.rentatix.application.swt.control;

import com.rentatix.application.interactive.SWTApplicationWindow;
import com.rentatix.claptz.common.widget.IWidgetItem;
import com.rentatix.claptz.common.widget.swt.SWTModelDrivenWidgetFactory;

import de.obvara.tools.event.INotificationSupport;

import org.eclipse.swt.widgets.Control;

public abstract class SWTApplicationWindowWidgetFactory extends
		SWTModelDrivenWidgetFactory {

	public SWTApplicationWindowWidgetFactory() {
		super();
	}

	@Override
	protected INotificationSupport getModel(IWidgetItem widgetItem) {
		Control control = (Control) widgetItem.getImpl();
		return SWTApplicationWindow.getApplicationWindow(control);
	}

}
