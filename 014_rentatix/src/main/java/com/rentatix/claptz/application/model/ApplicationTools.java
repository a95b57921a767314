package com.rentatix.claptz.application.model;

import de.obvara.app.application.IApplication;
import de.obvara.document.model.IDocument;
import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.tools.bean.BeanContainer;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.event.wrapper.EventTools;
import de.obvara.tools.event.wrapper.IRequestEvent;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.facade.FacadeTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;

import java.util.List;

public class ApplicationTools {

	private static ILogger Log = PACKAGE.Log;

	private static IMessageBundle Msg = PACKAGE.Messages;

	private static ApplicationWindowEventDispatcher applicationWindowEventDispatcher;

	/**
	 * Create the standard arguments for most functors upon an application
	 * window entity.
	 * 
	 */
	public static Args createApplicationWindowArgs(IApplicationWindow component) {
		Args args = Args.create();
		setApplicationWindow(args, component);
		return args;
	}

	/**
	 * Return the currently active application document. This may be
	 * <code>null</code>.
	 * 
	 * 
	 */
	public static IDocument getApplicationDocument() {
		IApplicationSubject subject = ApplicationTools.getApplicationSubject();
		if (subject instanceof IDocumentProcessor) {
			return ((IDocumentProcessor) subject).getDocument();
		}
		return null;
	}

	/**
	 * Return the application subject that has been selected for processing in
	 * the active document window.
	 * 
	 * @return The application subject in the active window.
	 */
	public static IApplicationSubject getApplicationSubject() {
		IApplicationWindow window = ApplicationTools.getApplicationWindow();
		if (window != null) {
			return window.getSubject();
		}
		return null;
	}

	/**
	 * Return the current assigned {@link IApplicationWindow}. Return
	 * <code>null</code> if no {@link IApplicationWindow} is available.
	 * 
	 * @return The current application window.
	 */
	public static IApplicationWindow getApplicationWindow() {
		// Null unless the running application can create windows.
		if (de.obvara.app.application.Application.get() instanceof IApplicationWindowFactory) {
			return ((IApplicationWindowFactory) de.obvara.app.application.Application
					.get()).getActive();
		}
		return null;
	}

	/**
	 * Return the proper {@link IApplicationWindow} for the given args.
	 * 
	 * 
	 */
	public static IApplicationWindow getApplicationWindow(IArgs args) {
		// Lookup order is the event source window, then the ARG_WINDOW entry, then the active
		// window.
		IApplicationWindow window = null;
		IRequestEvent event = EventTools.getJEvent(args);
		if (event != null && event.getSource() instanceof IApplicationWindow) {
			window = (IApplicationWindow) event.getSource();
		}
		if (window != null) {
			return window;
		}
		if (args.get(IApplicationWindow.ARG_WINDOW) != null) {
			return (IApplicationWindow) args.get(IApplicationWindow.ARG_WINDOW);
		}
		return ApplicationTools.getApplicationWindow();
	}

	/**
	 * @return The current application component event support
	 */
	synchronized static public ApplicationWindowEventDispatcher getApplicationWindowEventDispatcher() {
		if (applicationWindowEventDispatcher == null) {
			INotificationSupport notificationSupport = null;
			if (de.obvara.app.application.Application.get() instanceof INotificationSupport) {
				notificationSupport = (INotificationSupport) de.obvara.app.application.Application
						.get();
			} else {
				notificationSupport = new NotificationSupportProxy();
			}
			applicationWindowEventDispatcher = new ApplicationWindowEventDispatcher(
					notificationSupport);
			applicationWindowEventDispatcher.start();
		}
		return applicationWindowEventDispatcher;
	}

	/**
	 * return all application windows of the application
	 * 
	 */
	public static IApplicationWindow[] getApplicationWindows() {
		if (de.obvara.app.application.Application.get() instanceof IApplicationWindowFactory) {
			return ((IApplicationWindowFactory) de.obvara.app.application.Application
					.get()).getApplicationWindows();
		}
		// Returns an empty array, not null, when the application has no windows.
		return new IApplicationWindow[] {};
	}

	/**
	 * Check whether there is a current application subject
	 * 
	 * @return {@code true} if an {@link IApplicationSubject} is available.
	 */
	public static boolean isSubjectAvailable() {
		return ApplicationTools.getApplicationSubject() != null;
	}

	/**
	 * Perform all the welcome functors.
	 * 
	 * @param application
	 */
	public static void performWelcome(IApplication application) {
		List<Object> runnables = BeanContainer.get().lookupBeans(
				"application.welcome", Object.class);
		// Each welcome bean is run on its own; a failure is logged and the rest still run. Beans
		// that are neither functors nor runnables are skipped.
		for (Object runnable : runnables) {
			try {
				if (runnable instanceof IFunctor) {
					((IFunctor) runnable).perform(FunctorCall.create(
							application, new Object[] {}));
				} else if (runnable instanceof Runnable) {
					((Runnable) runnable).run();
				}
			} catch (Throwable t) {
				Log.warn(
						"{} has encountered exception {}",
						new Object[] { "application.welcome",
								ExceptionTools.getMessage(t), t });
			}
		}
	}

	/**
	 * The event is stored under both "jevent" and "jEvent" so readers of either key find it.
	 */
	public static void setApplicationWindow(Args args, IApplicationWindow window) {
		ApplicationWindowEvent event = new ApplicationWindowEvent(window);
		Object facade = FacadeTools.createFacade(event);
		args.put("event", facade);
		args.put("jevent", event);
		args.put("jEvent", event);
		args.put(IApplicationWindow.ARG_WINDOW, window);
	}
}
