package com.rentatix.application.processor;

import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.application.model.IViewPart;

import de.obvara.app.application.Application;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.event.LifecycleWatchdog;
import de.obvara.tools.factory.AbstractSingletonFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A factory for processors that exist once per application window.
 * <p>
 * The singleton context is the {@link IApplicationWindow} found in the
 * arguments; the lifecycle of the application windows of the
 * {@link Application} is watched to follow their start and stop.
 * 
 * 
 * @param <T>
 *            The IProcessor type this factory creates
 */
public class ApplicationWindowSingletonProcessorFactory<T extends IProcessor>
		extends AbstractSingletonFactory<T> {
	private LifecycleWatchdog applicationWindowWatchdog;

	public ApplicationWindowSingletonProcessorFactory() {
		super();
	}

	/**
	 * 
	 * @see de.obvara.tools.factory.AbstractSingletonFactory#basicStart()
	 */
	protected void basicStart() {
		// With no Application, or one that is not an INotificationSupport, no watchdog is created,
		// and singletons are not tied to window start or stop.
		super.basicStart();
		INotificationSupport notificationSupport = (INotificationSupport) Application
				.get();
		if (notificationSupport == null) {
			return;
		}
		// Forwards each application window's start and stop-request to the singleton hooks, so
		// there is one processor per window.
		applicationWindowWatchdog = new LifecycleWatchdog(notificationSupport) {
			/**
			 * 
			 * @see de.obvara.tools.event.LifecycleWatchdog#objectStarted(Object)
			 */
			@SuppressWarnings("unchecked")
			@Override
			protected void objectStarted(Object object) {
				onSingletonContextStarted((IAttributeSupport) object);
			}

			/**
			 * 
			 * @see de.obvara.tools.event.LifecycleWatchdog#objectStopRequested(Object)
			 */
			@SuppressWarnings("unchecked")
			protected boolean objectStopRequested(Object object) {
				// The hook's result is returned, so it can decide whether the window's stop
				// request proceeds.
				return onSingletonContextStopRequested((IAttributeSupport) object);
			}
		};
		applicationWindowWatchdog
				.setLabel("application window singleton processor factory watch windows");
		applicationWindowWatchdog.start();
	}

	/**
	 * 
	 * @see de.obvara.tools.factory.AbstractSingletonFactory#basicStop()
	 */
	@Override
	protected void basicStop() {
		// This is null when basicStart returned early.
		if (applicationWindowWatchdog != null) {
			applicationWindowWatchdog.stop();
		}
		super.basicStop();
	}

	/**
	 * 
	 * @see de.obvara.tools.factory.AbstractSingletonFactory#createSingleton(IAttributeSupport)
	 */
	@SuppressWarnings("unchecked")
	protected T createSingleton(IAttributeSupport context)
			throws ObjectCreationException {
		T processor = super.createSingleton(context);
		// A processor that is a view part is bound to the window that serves as its singleton
		// context.
		if (processor instanceof IViewPart) {
			((IViewPart) processor)
					.setApplicationWindow((IApplicationWindow) context);
		}
		return processor;
	}

	/**
	 * 
	 * @see de.obvara.tools.factory.AbstractSingletonFactory#getSingletonContext(IArgs)
	 */
	@Override
	protected IAttributeSupport getSingletonContext(IArgs args) {
		return ApplicationTools.getApplicationWindow(args);
	}

}
