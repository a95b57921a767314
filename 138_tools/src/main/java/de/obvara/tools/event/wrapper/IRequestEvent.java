package de.obvara.tools.event.wrapper;

/**
 * An event that asks its handler (a script or an action) to act on a target;
 * the handler may leave a result value.
 */
public interface IRequestEvent {

	/**
	 * The object that sent the request.
	 * 
	 * @return the source
	 */
	public Object getSource();

	/**
	 * The object the request is about.
	 * 
	 * @return the target, may be <code>null</code>
	 */
	public Object getTarget();

	/**
	 * The result left by the handler.
	 * 
	 * @return the value
	 */
	public Object getValue();

	/**
	 * Set the result of the request.
	 * 
	 * @param value
	 *            the value
	 */
	public void setValue(Object value);
}
