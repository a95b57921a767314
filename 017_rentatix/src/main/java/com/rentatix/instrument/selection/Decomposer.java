package com.rentatix.instrument.selection;

import de.obvara.processor.document.model.IViewer;

/**
 * Each element of this type is able to evaluate if/which element of a model is
 * at a specific position in a canvas/view.
 */
public abstract class Decomposer implements IDecomposer {

	/**
	 * A private identity object as key, so no other attribute of the viewer can collide with it.
	 */
	protected static final Object ATTR_DECOMPOSER = new Object();

	/**
	 * Set the default implementation of the decomposer to use
	 * @param viewer
	 * @param decomposer
	 */
	public static void setCurrent(IViewer viewer, IDecomposer decomposer) {
		// Passing null removes the decomposer registration from the viewer.
		viewer.setAttribute(ATTR_DECOMPOSER, decomposer);
	}

	/**
	 * Get the default implementation of the decomposer to use
	 * @param viewer
	 */
	public static IDecomposer getCurrent(IViewer viewer) {
		// Returns null when no decomposer was set for this viewer.
		return (IDecomposer) viewer.getAttribute(ATTR_DECOMPOSER);
	}

}
