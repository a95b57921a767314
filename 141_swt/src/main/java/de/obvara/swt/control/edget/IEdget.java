package de.obvara.swt.control.edget;

/**
 * An edget ("event gadget") takes part in the painting and input handling of an
 * {@link EdgetCanvas}.
 */
public interface IEdget {

	/**
	 * Handle a paint or input event; an input event that is consumed is not passed on to the
	 * edgets below.
	 */
	public void handleEvent(EdgetEvent event);

}
