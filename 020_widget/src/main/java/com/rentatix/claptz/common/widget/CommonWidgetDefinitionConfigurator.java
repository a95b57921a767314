/*
 * Collects registration paths from "deactivate" elements and, when asked to configure a widget
 * definition container, disposes the definition registered under each collected path. Subclasses
 * fill the path list by passing a commands element to readCommands, usually from their own
 * configure. configureWidgetDefinitions then walks that list in the order the paths were read. The
 * context object is only stored and handed back to callers.
 */
package com.rentatix.claptz.common.widget;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IContextSupport;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

abstract public class CommonWidgetDefinitionConfigurator implements
		IWidgetDefinitionConfigurator, IContextSupport, IElementConfigurable {
	private final static ILogger Log = PACKAGE.Log;

	/**
	 * Registration paths to deactivate, in document order. Duplicates are kept, so a path read
	 * twice is looked up and disposed twice.
	 */
	private List deactivate = new ArrayList();
	private Object context;

	protected CommonWidgetDefinitionConfigurator() {
		super();
	}

	/*
	 * @see
	 * de.obvara.tools.infoset.IElementConfigurable#configure
	 * (de.obvara.tools.infoset.IElement)
	 */
	public void configure(IElement xml) throws ConfigurationException {
	}

	/*
	 * Configure the widget definitions in container
	 * 
	 * @see
	 * com.rentatix.claptz.common.widget.IWidgetDefinitionConfigurator#configureWidgetDefinitions
	 * (com.rentatix.claptz.common.widget.IWidgetDefinitionContainer)
	 */
	public void configureWidgetDefinitions(IWidgetDefinitionContainer container) {
		for (Iterator iter = deactivate.iterator(); iter.hasNext();) {
			String path = (String) iter.next();
			deactivateWidget(path, container);
		}
	}

	/**
	 * Deactivate the widget definition with getRegisterName=path in container
	 * 
	 * @param path
	 *            The registration name
	 * @param container
	 *            The container
	 */
	protected void deactivateWidget(String path,
			IWidgetDefinitionContainer container) {
		IWidgetDefinition widget = container.getWidgetDefinition(path);
		// A missing path only logs a warning, so one stale entry does not stop the remaining paths
		// from being processed.
		if (widget == null) {
			Log.warn("WidgetDeactivator: widget path '" + path + "' not found");
			return;
		}
		widget.dispose();
	}

	/*
	 * @see de.obvara.tools.component.IContextSupport#getContext()
	 */
	public Object getContext() {
		return context;
	}

	protected void readCommands(IElement commands) {
		for (Iterator iter = commands.elementIterator("deactivate"); iter
				.hasNext();) {
			IElement deactivate = (IElement) iter.next();
			String path = deactivate.attributeValue("path", null);
			// Elements whose path attribute is absent or empty are skipped rather than stored.
			if (!StringTools.isEmpty(path)) {
				this.deactivate.add(path);
			}
		}
	}

	/*
	 * @see de.obvara.tools.component.IContextSupport#setContext(java.lang.Object)
	 */
	public void setContext(Object context) {
		this.context = context;
	}

}
