package de.obvara.app.activity.common;

/**
 * This defines the common supported activity features of an activity for a
 * SWT / AWT component.
 * 
 * 
 */
public interface IComponent {

	/**
	 * Implementations such as AWTComponent may leave this empty.
	 */
	public abstract void dispose();

	/**
	 * @return Returns the platform component implementing the mapped component.
	 */
	public abstract Object getImpl();

	/**
	 * Returns a native Windows handle, so it is meaningful only on that platform.
	 */
	public abstract long getWin32WindowHandle();

	/**
	 * Redraw the component represented by this activity.
	 * 
	 */
	public abstract void redraw();

	public abstract void redraw(double x, double y, double width, double height,
			boolean all);

	/**
	 * Set the cursor used by this component.
	 * 
	 */
	public abstract void setCursor(String cursorKey);

}
