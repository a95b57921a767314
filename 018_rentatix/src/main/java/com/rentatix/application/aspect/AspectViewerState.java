package com.rentatix.application.aspect;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-subject memory of the selected aspect and each aspect's renderer state.
 */
public class AspectViewerState {
	private Map aspectRendererStates = new HashMap();

	private Aspect selectedAspect;

	/**
	 * @return Returns the renderer state for the aspect.
	 */
	public Object getAspectRendererState(Aspect aspect) {
		// Keyed by the Aspect instance; null when none was stored.
		return aspectRendererStates.get(aspect);
	}

	/**
	 * @param state
	 *            The renderer state to set for the aspect.
	 */
	public void setAspectRendererState(Aspect aspect, Object state) {
		this.aspectRendererStates.put(aspect, state);
	}

	/**
	 * @return Returns the selected aspect.
	 */
	public Aspect getSelectedAspect() {
		return selectedAspect;
	}

	/**
	 * @param aspect
	 *            The aspect to set.
	 */
	public void setSelectedAspect(Aspect aspect) {
		this.selectedAspect = aspect;
	}

}
