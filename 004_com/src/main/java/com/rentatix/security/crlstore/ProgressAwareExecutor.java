/*
 * Runs a processor, created from a factory id, under a progress display and passes its failed,
 * cancel, ok and stopped events on to listeners registered on this executor. perform hands the
 * call's arguments to basicPerform. If a wizard exists for the factory, it first edits the
 * arguments; then the processor is created, the forwarding listeners are attached, and the
 * processor runs with the cancelable flag. Listeners and the cancelable flag must be set before
 * perform to affect that run.
 */
package com.rentatix.security.crlstore;

import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.claptz.tools.ui.swt.ProgressMonitorTools;

import de.obvara.processor.model.IProcessor;
import de.obvara.tools.event.CancelEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.FailedEvent;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.event.OkEvent;
import de.obvara.tools.event.StoppedEvent;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

/**
 * An Executor running a Processor with progress display and forwarding the
 * processor's failed, cancel, ok and stopped events to its own listeners. <br>
 * Cancel support is active by default. It can be switched off before work is
 * started.
 * 
 */
public class ProgressAwareExecutor implements INotificationSupport, IFunctor {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Holds the listeners added through this executor and fires the forwarded events with this
	 * executor as their source.
	 */
	private final EventDispatcher dispatcher = new EventDispatcher(this);

	/**
	 * The same id is used both to look up a wizard and to create the processor.
	 */
	private final String processorFactoryId;

	/**
	 * Should this processor offer a cancel operation
	 * 
	 */
	private boolean cancelable = true;

	public ProgressAwareExecutor(final String processorFactoryId) {
		this.processorFactoryId = processorFactoryId;
	}

	@Override
	public void addNotificationListener(EventType eventType,
			INotificationListener listener) {
		dispatcher.addNotificationListener(eventType, listener);
	}

	/**
	 * Nothing is thrown to the caller. A cancelled wizard ends silently, and creation or functor
	 * failures are logged at WARN, so in those cases listeners receive no event.
	 */
	protected void basicPerform(IArgs args) {
		try {
			// if a wizard exists for the processor, let it edit the args first
			if (WizardTools
					.lookupWizardFactoryForTargetFactory(getProcessorFactoryId()) != null) {
				IArgs processorArgs = args.copy();
				// The target must not be started automatically, but executed
				// later
				processorArgs.put("launchTarget", Boolean.FALSE);
				// The wizard's returned arguments replace the caller's arguments for creating the
				// processor.
				processorArgs = (IArgs) WizardTools.processProcessorFactoryId(
						getProcessorFactoryId(), processorArgs);
				args = processorArgs;
			}
			IProcessor processor = (IProcessor) FactoryTools
					.createInstance(getProcessorFactoryId(), args);
			// If no processor is created, nothing runs and no event reaches the listeners.
			if (processor != null) {
				// Each of the four event types is forwarded unchanged through triggerEvent.
				processor.addNotificationListener(FailedEvent.ID,
						new INotificationListener() {
							@Override
							public void handleEvent(Event event) {
								triggerEvent(event);
							}
						});
				processor.addNotificationListener(CancelEvent.ID,
						new INotificationListener() {
							@Override
							public void handleEvent(Event event) {
								triggerEvent(event);
							}
						});
				processor.addNotificationListener(OkEvent.ID,
						new INotificationListener() {
							@Override
							public void handleEvent(Event event) {
								triggerEvent(event);
							}
						});
				processor.addNotificationListener(StoppedEvent.ID,
						new INotificationListener() {
							@Override
							public void handleEvent(Event event) {
								triggerEvent(event);
							}
						});
				// The progress display offers cancelling only when isCancelable is true.
				ProgressMonitorTools.process(processor, isCancelable());
			}
		} catch (FunctorCancelledException e) {
			// dialog was cancelled
		} catch (FunctorException e) {
			Log.log(Level.WARN, e.getMessage(), e);
		} catch (ObjectCreationException e) {
			Log.log(Level.WARN, e.getMessage(), e);
		}
	}

	public String getProcessorFactoryId() {
		return processorFactoryId;
	}

	public boolean isCancelable() {
		return cancelable;
	}

	@Override
	public Object perform(IFunctorCall call) throws FunctorException {
		// Work and outcome are reported only through events; the return value is always null.
		basicPerform(call.getArgs());
		return null;
	}

	@Override
	public void removeNotificationListener(EventType eventType,
			INotificationListener listener) {
		dispatcher.removeNotificationListener(eventType, listener);
	}

	/**
	 * Takes effect on the next call to perform, not on a run already in progress.
	 */
	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	protected void triggerEvent(Event event) {
		dispatcher.triggerEvent(event);
	}
}
