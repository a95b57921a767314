/*
 * Watches an outlet's processors through LifecycleWatchdog and turns each untyped lifecycle
 * callback into a typed processor hook for subclasses to override. Every hook is empty except the
 * stop request, which agrees by default. Filtering happens in the final supports(Object), which
 * rejects anything that is not a processor and hands the rest to the abstract typed supports. When
 * replay is on, start() also walks the outlet's bookkeeping factories, so processors that existed
 * before the watchdog started still reach the hooks.
 */
package de.obvara.processor.common;

import de.obvara.processor.model.IProcessor;
import de.obvara.tools.event.LifecycleWatchdog;
import de.obvara.tools.factory.IBookkeepingFactory;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.IOutlet;

import java.util.Iterator;
import java.util.List;

/**
 * A special {@link LifecycleWatchdog} for {@link IProcessor} instances.
 * 
 * Supports replay for already existing processors.
 * 
 * @see LifecycleWatchdog
 */
public abstract class ProcessorWatchdog extends LifecycleWatchdog {

	/**
	 * Set only by the constructors; the one-argument constructor turns it on.
	 */
	private boolean replay = true;

	public ProcessorWatchdog(IOutlet anOutlet) {
		this(anOutlet, true);
	}

	public ProcessorWatchdog(IOutlet anOutlet, boolean aReplay) {
		super(anOutlet);
		replay = aReplay;
	}

	/**
	 * @return The {@link IOutlet} being observed.
	 */
	protected IOutlet getOutlet() {
		return (IOutlet) getObject();
	}

	@Override
	protected void objectActivated(Object anObject) {
		processorActivated((IProcessor) anObject);
	}

	@Override
	protected void objectCreated(Object anObject) {
		processorCreated((IProcessor) anObject);
	}

	@Override
	protected void objectDeactivated(Object anObject) {
		processorDeactivated((IProcessor) anObject);
	}

	@Override
	protected void objectStarted(Object anObject) {
		processorStarted((IProcessor) anObject);
	}

	@Override
	protected void objectStopped(Object anObject) {
		processorStopped((IProcessor) anObject);
	}

	@Override
	protected boolean objectStopRequested(Object anObject) {
		return processorStopRequested((IProcessor) anObject);
	}

	protected void processorActivated(IProcessor aProcessor) {
	}

	protected void processorCreated(IProcessor aProcessor) {
	}

	protected void processorDeactivated(IProcessor aProcessor) {
	}

	protected void processorStarted(IProcessor aProcessor) {
	}

	protected void processorStopped(IProcessor aProcessor) {
	}

	/**
	 * The default answer to a stop request is yes; the value goes back to the superclass through
	 * objectStopRequested.
	 */
	protected boolean processorStopRequested(IProcessor aProcessor) {
		return true;
	}

	@Override
	public void start() {
		super.start();
		// replay the lifecycle of processors that already exist
		if (replay) {
			// Factories that keep no bookkeeping are skipped, because they offer no instance list
			// to replay.
			IFactory[] factories = ((IOutlet) getObject()).getFactories();
			for (int i = 0; i < factories.length; i++) {
				IFactory factory = factories[i];
				if (factory instanceof IBookkeepingFactory) {
					List instances = ((IBookkeepingFactory) factory)
							.getInstances();
					Object active = ((IBookkeepingFactory) factory).getActive();
					for (Iterator iter = instances.iterator(); iter.hasNext();) {
						Object candidate = iter.next();
						if (!supports(candidate)) {
							continue;
						}
						// Replays events in lifecycle order, created then started, and activated
						// only for the instance the factory reports as active, so the hooks see
						// the same sequence as for a live processor.
						myObjectCreated(candidate);
						myObjectStarted(candidate);
						if (candidate == active) {
							myObjectActivated(candidate);
						}
					}
				}
			}
		}
	}

	/**
	 * A typed variant to filter events for a specially targeted group of
	 * processors.
	 */
	protected abstract boolean supports(IProcessor aProcessor);

	@Override
	protected final boolean supports(Object anObject) {
		if (anObject instanceof IProcessor) {
			return supports((IProcessor) anObject);
		}
		return false;
	}
}
