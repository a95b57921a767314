/*
 * An SWT component for an application window; after each normal redraw it calls the owning
 * window's guiUpdate, so the window refreshes together with its control.
 */
package com.rentatix.application.interactive;

import com.rentatix.claptz.common.ui.swt.SWTComponent;

import org.eclipse.swt.widgets.Control;

public class SWTApplicationWindowComponent extends SWTComponent {

	private SWTApplicationWindow window;

	public SWTApplicationWindowComponent(SWTApplicationWindow window,
			Control control) {
		super(control);
		this.window = window;
	}

	@Override
	protected void basicRedraw() {
		super.basicRedraw();
		window.guiUpdate();
	}

	public SWTApplicationWindow getWindow() {
		return window;
	}
}
