package de.obvara.tools.component;

import java.util.Set;

/**
 * Base for {@link IStartStop} implementations: keeps the started state and calls the
 * <code>basic...</code> hooks, which do nothing by default.
 */
public abstract class CommonStartStop implements IStartStop {

	private boolean started;

	protected CommonStartStop() {
		super();
	}

	protected void basicStart() throws ComponentException {
	}

	protected void basicStop() throws ComponentException {
	}

	protected boolean basicStopRequested(@SuppressWarnings("rawtypes") Set reasons) {
		return true;
	}

	@Override
	public boolean isStarted() {
		return started;
	}

	@Override
	public synchronized void start() throws ComponentException {
		if (started) {
			return;
		}
		// started is set only after basicStart returns. A failing start leaves the component
		// stopped, and a later start tries again.
		basicStart();
		started = true;
	}

	@Override
	public synchronized void stop() throws ComponentException {
		if (!started) {
			return;
		}
		try {
			basicStop();
		} finally {
			// Marked stopped even if basicStop fails, so a second stop does not retry it.
			started = false;
		}
	}

	@Override
	public boolean stopRequested(@SuppressWarnings("rawtypes") Set reasons) {
		return basicStopRequested(reasons);
	}

}
