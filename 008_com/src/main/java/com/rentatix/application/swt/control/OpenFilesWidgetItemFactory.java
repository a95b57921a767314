/*
 * Builds one checkable entry per document processor among the application window's view parts each
 * time the dynamic children are requested, so the list follows which documents are open. Each
 * entry's label, checked state and action are evaluated against its processor whenever the widget
 * asks, not fixed when the entry is created.
 */
package com.rentatix.application.swt.control;

import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.application.model.IViewPart;
import com.rentatix.claptz.common.widget.CommonDynamicWidgetItemFactory;
import com.rentatix.claptz.common.widget.IWidgetDefinition;
import com.rentatix.claptz.common.widget.IWidgetItem;
import com.rentatix.claptz.common.widget.WidgetDefinition;

import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.tools.action.Action;
import de.obvara.tools.component.IActivateDeactivate;
import de.obvara.tools.functor.IFunctorCall;

import java.util.ArrayList;
import java.util.List;

/**
 * A WidgetFactory for dynamically showing open document processors with the
 * active one checked.
 */
public class OpenFilesWidgetItemFactory extends CommonDynamicWidgetItemFactory {

	@Override
	protected IWidgetDefinition[] getDynamicChildren(IWidgetItem widgetItem) {
		IApplicationWindow window = ApplicationTools.getApplicationWindow();
		List<IWidgetDefinition> children = new ArrayList<IWidgetDefinition>();
		int i = 0;
		for (IViewPart viewPart : window.getViewParts()) {
			if (viewPart instanceof IDocumentProcessor) {
				IDocumentProcessor docProc = (IDocumentProcessor) viewPart;
				// The counter advances only for matching processors, so ids run document.0,
				// document.1 and so on, whatever other view parts lie between them.
				Action action = new Action("document." + i++, docProc, false) { //$NON-NLS-1$

					@Override
					public String getLabel() {
						// A processor that has not started is listed with a placeholder label
						// instead of its view label.
						if (!docProc.isStarted()) {
							return "* n.a. *"; //$NON-NLS-1$
						} else {
							return ((IViewPart) docProc).getLabel();
						}
					}

					@Override
					public boolean isChecked(IFunctorCall call) {
						if (docProc instanceof IActivateDeactivate) {
							IActivateDeactivate d = (IActivateDeactivate) docProc;
							return d.isActive();
						}
						return false;
					}

					@Override
					public Object perform() {
						// Selecting an entry activates its processor only when it supports
						// activation and has started; touch() runs after the activation.
						if (docProc instanceof IActivateDeactivate) {
							if (docProc.isStarted()) {
								((IActivateDeactivate) docProc).activate();
								touch();
							}
						}
						return null;
					}
				};
				IWidgetDefinition widgetDefinition = WidgetDefinition
						.create(null, action);
				children.add(widgetDefinition);
			}
		}
		return children.toArray(new IWidgetDefinition[children.size()]);
	}

}
