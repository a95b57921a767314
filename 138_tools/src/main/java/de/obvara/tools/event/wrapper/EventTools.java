package de.obvara.tools.event.wrapper;

import de.obvara.tools.functor.IArgs;

/**
 * Helpers for the request events passed to scripts and actions.
 */
public class EventTools {

	/**
	 * The name of the argument that holds the {@link RequestEvent} of a call.
	 */
	public static final String ARG_JEVENT = "jEvent"; //$NON-NLS-1$

	/**
	 * The same argument with its older spelling.
	 */
	public static final String ARG_JEVENT_LOWER = "jevent"; //$NON-NLS-1$

	/**
	 * The {@link RequestEvent} in <code>args</code>, under "jEvent" or
	 * "jevent".
	 * 
	 * @param args
	 *            the call arguments, may be <code>null</code>
	 * @return the request event or <code>null</code>
	 */
	public static RequestEvent getJEvent(IArgs args) {
		if (args == null) {
			return null;
		}
		// The newer spelling wins when both keys are set. If "jEvent" holds something other than a
		// RequestEvent, the result is null even when "jevent" holds one.
		Object event = args.get(ARG_JEVENT);
		if (event == null) {
			event = args.get(ARG_JEVENT_LOWER);
		}
		if (event instanceof RequestEvent) {
			return (RequestEvent) event;
		}
		return null;
	}

	private EventTools() {
		super();
	}
}
