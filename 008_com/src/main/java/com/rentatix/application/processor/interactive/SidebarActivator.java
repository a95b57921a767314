/*
 * Opens a configured default sidebar when a viewer processor starts. The sidebar is named by the
 * application's "defaultSidebar" preference and is run as a functor through FunctorTools. The
 * static entry points let other code trigger the same action with its own arguments. On processor
 * start the sidebar runs only when the outlet's factory for that name produces a DetailViewer, and
 * supports accepts only IViewer processors.
 */
package com.rentatix.application.processor.interactive;

import com.rentatix.application.processor.DetailViewer;

import de.obvara.app.application.Application;
import de.obvara.app.application.IApplication;
import de.obvara.processor.common.ProcessorWatchdog;
import de.obvara.processor.document.model.IViewer;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.bean.BeanComponent;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;

/**
 * Activate a sidebar when a document is opened.
 * 
 */
@BeanComponent(role = "application.lifecycle")
public class SidebarActivator extends ProcessorWatchdog {
	private static final ILogger Log = PACKAGE.Log;

	public static void activateDefaultSidebar() {
		activateDefaultSidebar(Args.create());
	}

	/**
	 * Does nothing when no default sidebar is configured. A FunctorException from performing it is
	 * logged at debug level and swallowed, so callers never see the failure.
	 */
	public static void activateDefaultSidebar(IArgs args) {
		String actor = getDefaultSidebar();
		if (StringTools.isEmpty(actor)) {
			return;
		}
		try {
			FunctorTools.perform(actor, args);
		} catch (FunctorException e) {
			Log.debug(e.getMessage(), e);
		}
	}

	/**
	 * Returns null when the current application does not offer preferences, which callers treat
	 * the same as an empty setting.
	 */
	protected static String getDefaultSidebar() {
		IApplication application = Application.get();
		if (application instanceof IPreferencesSupport) {
			return ((IPreferencesSupport) application).getPreferences().get("defaultSidebar"); //$NON-NLS-1$
		}
		return null;
	}

	public SidebarActivator() {
		super(Outlet.get());
		setLabel("signature info activator");
	}

	/**
	 * Looks up the factory registered for the configured name and tests whether its result type is
	 * DetailViewer or a subtype. With no name configured the answer is false.
	 */
	protected boolean isDetailViewerSidebar() {
		String actor = getDefaultSidebar();
		if (StringTools.isEmpty(actor)) {
			return false;
		}
		IFactory factory = Outlet.get().lookupFactory(actor);
		if (DetailViewer.class.isAssignableFrom(factory.getResultType())) {
			return true;
		}
		return false;
	}

	@Override
	protected void processorStarted(IProcessor processor) {
		if (isDetailViewerSidebar()) {
			activateDefaultSidebar();
		}
	}

	@Override
	protected boolean supports(IProcessor processor) {
		return processor instanceof IViewer;
	}
}
