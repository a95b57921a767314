package de.obvara.tools.bean;

import de.obvara.tools.component.ComponentException;
import de.obvara.tools.component.IStartStop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Starts and stops the beans of a role (those that are {@link IStartStop}) together with its
 * owner: in the order of the bean container on start, in reverse order on stop.
 */
public class LifecycleDispatcher implements IStartStop {

	private final String role;

	/**
	 * Only the beans that started, in start order; stop walks it backwards.
	 */
	private List<IStartStop> started = new ArrayList<>();

	private boolean isStarted;

	public LifecycleDispatcher(String role) {
		super();
		this.role = role;
	}

	public String getRole() {
		return role;
	}

	@Override
	public synchronized boolean isStarted() {
		return isStarted;
	}

	@Override
	public synchronized void start() throws ComponentException {
		if (isStarted) {
			return;
		}
		// Marked started first, so a ComponentException from a bean still lets stop() stop the
		// beans started before it.
		isStarted = true;
		started = new ArrayList<>();
		for (IStartStop bean : BeanContainer.get().lookupBeans(role, IStartStop.class)) {
			try {
				bean.start();
				started.add(bean);
			} catch (RuntimeException e) {
				PACKAGE.Log.warn("start of {} failed", bean, e);
			}
		}
	}

	@Override
	public synchronized void stop() throws ComponentException {
		if (!isStarted) {
			return;
		}
		isStarted = false;
		// Reversed copy, so beans stop in the reverse of their start order.
		List<IStartStop> stopping = new ArrayList<>(started);
		Collections.reverse(stopping);
		for (IStartStop bean : stopping) {
			try {
				bean.stop();
			} catch (RuntimeException e) {
				PACKAGE.Log.warn("stop of {} failed", bean, e);
			}
		}
		started.clear();
	}

	@Override
	public synchronized boolean stopRequested(@SuppressWarnings("rawtypes") Set reasons) {
		// Any started bean can veto; with none started the answer is true.
		for (IStartStop bean : started) {
			if (!bean.stopRequested(reasons)) {
				return false;
			}
		}
		return true;
	}

}
