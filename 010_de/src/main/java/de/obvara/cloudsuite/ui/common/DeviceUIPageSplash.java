/*
 * Page whose center is the bundled splash icon. createSplash gets a null baseURL, so splashUrl is
 * never resolved, and there is no center without a control value.
 */
package de.obvara.cloudsuite.ui.common;

import de.obvara.cloudsuite.control.common.IDeviceControl;
import de.obvara.tools.ui.IUIComponent;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;

public class DeviceUIPageSplash<M extends IDeviceControl> extends
		DeviceUIFragment<M> {

	public DeviceUIPageSplash(
			IUIComponent<M, Container, Component> parent) {
		super(parent);
	}

	@Override
	protected JComponent createCenter(Container container) {
		if (getValue() == null) {
			return null;
		}
		return createSplash(container, null, getSplashUrl());
	}
}
