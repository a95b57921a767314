package de.obvara.tools.session;

/**
 * The context of an activity (for instance the processing of a request) that spans the nested
 * steps between the outermost {@link #acquire()} and its {@link #release(Object)}.
 */
public interface IActivityContext {

	/**
	 * Enter (a nested part of) the activity.
	 * 
	 * @return the mark to pass to {@link #release(Object)}
	 */
	public Object acquire();

	/**
	 * <code>true</code> after the outermost part of the activity was released.
	 */
	public boolean isEnded();

	/**
	 * Leave the part of the activity entered with <code>mark</code> (<code>null</code> leaves the
	 * innermost part); leaving the outermost part ends the context.
	 */
	public void release(Object mark);

}
