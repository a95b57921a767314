/*
 * Fills a bridglet's frame with a DeviceUI that the subclass creates, configured from the
 * bridglet's "ui" args and bound to the bridglet by the subclass. Every device handler stores its
 * frame under the same preferences node.
 */
package de.obvara.cloudsuite.bridge.control.common.awt;

import de.obvara.cloudsuite.bridge.control.common.DeviceBridglet;
import de.obvara.cloudsuite.ui.common.DeviceUI;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.yalf.api.Level;

import javax.swing.JFrame;

public abstract class DeviceBridgletHandler<B extends DeviceBridglet<?>, U extends DeviceUI<?>> extends
		CloudSuiteBridgletHandler<B> {

	private static final String UI = "ui";

	private static final String PREFERENCES_NODE_PATH = "ui/" + DeviceBridgletHandler.class.getName() + "/frame";

	@Override
	protected void createComponent(B bridglet, JFrame frame) {
		DeviceUI<?> ui = createUi();
		try {
			// Missing "ui" args give an empty configuration. A configuration error is only logged,
			// and the UI is still bound to the bridglet and built into the frame.
			ui.configure(ElementTools.toElement(ArgTools.getArgs(bridglet.getArgs(), UI, Args.create())));
			PACKAGE.Log.debug("{} created UI {}", this, ui);
		} catch (ConfigurationException e) {
			PACKAGE.Log.log(Level.WARN, e.getMessage(), e);
		}
		setValue(bridglet, (U) ui);
		ui.createComponent(frame);
	}

	protected abstract U createUi();

	@Override
	protected String getPreferencesNodePath() {
		return PREFERENCES_NODE_PATH;
	}

	protected abstract void setValue(B bridglet, U ui);

}
