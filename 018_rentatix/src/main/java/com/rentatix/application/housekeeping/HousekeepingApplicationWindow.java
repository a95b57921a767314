/*
 * Application window with no visual content: it has no component, no view parts and no active view
 * part, and creating a component or redrawing does nothing. The constructor activates the window
 * at once.
 */
package com.rentatix.application.housekeeping;

import com.rentatix.application.common.CommonApplicationWindow;
import com.rentatix.claptz.application.model.IViewPart;

import de.obvara.app.activity.common.IComponent;

public class HousekeepingApplicationWindow extends CommonApplicationWindow {

	public HousekeepingApplicationWindow(HousekeepingApplication application) {
		super(application);
		activate();
	}

	@Override
	public void createComponent(IComponent parent) {
	}

	@Override
	public IViewPart getActiveViewPart() {
		return null;
	}

	@Override
	public IComponent getComponent() {
		return null;
	}

	@Override
	public IViewPart[] getViewParts() {
		return new IViewPart[] {};
	}

	public void redraw() {
	}

}
