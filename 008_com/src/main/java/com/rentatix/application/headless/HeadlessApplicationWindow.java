/*
 * Application window for headless mode with no user interface. It activates itself on
 * construction, reports no component, no view parts and no active view part, and ignores creation
 * and redraw.
 */
package com.rentatix.application.headless;

import com.rentatix.application.common.CommonApplicationWindow;
import com.rentatix.claptz.application.model.IViewPart;

import de.obvara.app.activity.common.IComponent;

public class HeadlessApplicationWindow extends CommonApplicationWindow {

	public HeadlessApplicationWindow(HeadlessApplication application) {
		super(application);
		activate();
	}

	@Override
	public void createComponent(IComponent parent) {
		// do nothing
	}

	public IViewPart getActiveViewPart() {
		return null;
	}

	@Override
	public IComponent getComponent() {
		return null;
	}

	@Override
	public IViewPart[] getViewParts() {
		// An empty array rather than null, so callers can loop over it directly.
		return new IViewPart[0];
	}

	public void redraw() {
		// do nothing
	}

}
