package de.obvara.tools.component;

import java.util.Set;

/**
 * A component with a lifecycle of start and stop.
 */
public interface IStartStop {

	/**
	 * <code>true</code> between a successful start and the next stop.
	 */
	public boolean isStarted();

	/**
	 * Start the component; isStarted reports true from a successful start until the next stop.
	 */
	public void start() throws ComponentException;

	/**
	 * Stop the component; callers may first ask stopRequested whether it agrees.
	 */
	public void stop() throws ComponentException;

	/**
	 * Ask whether the component agrees to be stopped; a component that objects may add its
	 * reasons to <code>reasons</code>.
	 * 
	 * @return <code>true</code> if the component may be stopped
	 */
	public boolean stopRequested(@SuppressWarnings("rawtypes") Set reasons);

}
