package de.obvara.processor.common;

import de.obvara.processor.model.IProcessor;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.factory.IBookkeepingFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The base class of all {@link IProcessor} factories.
 * 
 * It implements the lifecycle bookkeeping needed to support features like
 * <em>get all running processors</em> and <em>get the active processor</em>.
 */
@SuppressWarnings("rawtypes")
public abstract class CommonProcessorFactory<P extends IProcessor>
		extends CommonInstantiatingFactory<P> implements IBookkeepingFactory<P> {

	private static final ILogger Log = PACKAGE.Log;

	// no default, for internal use only
	private P active;

	/**
	 * Not synchronized: serials are unique only while instances are created on one thread at a
	 * time.
	 */
	private int counter = 0;

	/**
	 * Holds only started processors that have not stopped yet, as maintained by started and
	 * stopped.
	 */
	private final List<P> instances = new ArrayList<P>();

	protected void activated(P processor) {
		setActive(processor);
	}

	@Override
	protected void basicCreateInstanceConfig(P instance, IArgs args)
			throws ObjectCreationException {
		if (instance instanceof CommonProcessor) {
			((CommonProcessor) instance).setSerial(counter++);
		}
		super.basicCreateInstanceConfig(instance, args);
	}

	@Override
	protected void basicStop() {
		// Stop all running instances.
		for (Iterator iter = getInstances().iterator(); iter.hasNext();) {
			IProcessor instance = (IProcessor) iter.next();
			if (instance instanceof IStartStop) {
				((IStartStop) instance).stop();
			}
		}
		super.basicStop();
	}

	@Override
	@SuppressWarnings("unchecked")
	protected boolean basicStopRequested(Set set) {
		// get all running instances
		for (Iterator iter = getInstances().iterator(); iter.hasNext();) {
			IProcessor instance = (IProcessor) iter.next();
			if (instance instanceof IStartStop) {
				// The first processor that refuses vetoes the whole factory stop; the rest are not
				// asked.
				if (!((IStartStop) instance).stopRequested(set)) {
					return false;
				}
			}
		}
		return super.basicStopRequested(set);
	}

	@SuppressWarnings("unchecked")
	protected void deactivated(IProcessor processor) {
		// processor self responsible for using this method when appropriate
		if (processor == getActive()) {
			setActive(null);
		}
	}

	@Override
	public P getActive() {
		synchronized (lock) {
			return active;
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<P> getInstances() {
		List<P> list = null;
		synchronized (lock) {
			// A snapshot copy, so callers may iterate while processors start or stop.
			list = new ArrayList<>(instances);
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	public Class<P> getResultType() {
		return (Class) IProcessor.class;
	}

	protected void setActive(P active) {
		synchronized (lock) {
			this.active = active;
		}
	}

	/**
	 * Return the number of currently running instances
	 * 
	 * @return number of processor instances
	 */
	public int size() {
		synchronized (lock) {
			return instances.size();
		}
	}

	protected void started(P processor) {
		synchronized (lock) {
			instances.add(processor);
		}
	}

	protected void stopped(P processor) {
		synchronized (lock) {
			instances.remove(processor);
		}
	}
}
