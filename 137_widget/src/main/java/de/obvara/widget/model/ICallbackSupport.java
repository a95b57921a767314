package de.obvara.widget.model;

import de.obvara.tools.reflect.IMethodHandler;

import java.util.Map;

/**
 * An object that holds named callbacks ("select", "visible", ...), each an {@link IMethodHandler},
 * typically an {@link ActionSpec}.
 */
public interface ICallbackSupport {

	/**
	 * @param name
	 *            The event name
	 * @return The callback for <code>name</code> or null
	 */
	public IMethodHandler getCallback(String name);

	/**
	 * @return The callbacks by event name; never null.
	 */
	public Map<String, IMethodHandler> getCallbacks();

	/**
	 * Set the callback for the event <code>name</code>.
	 * 
	 * @param name
	 * @param callback
	 */
	public void setCallback(String name, IMethodHandler callback);
}
