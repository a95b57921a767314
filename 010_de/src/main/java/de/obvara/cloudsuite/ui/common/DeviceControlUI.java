package de.obvara.cloudsuite.ui.common;

import de.obvara.cloudsuite.control.common.IDeviceControl;
import de.obvara.cloudsuite.ui.auth.DeviceUIPagePasswordCredential;
import de.obvara.cloudsuite.ui.auth.DeviceUIPageUserPasswordCredential;
import de.obvara.tools.authenticate.UserPasswordCredentialSpec;
import de.obvara.tools.event.Event;
import de.obvara.tools.ui.IUIComponent;

import java.awt.Container;

/**
 * The user interface of a bridglet over a device control. While the control asks for
 * authentication the matching credential page is shown, else the splash page with the progress of
 * the control.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public abstract class DeviceControlUI<M extends IDeviceControl> extends DeviceUI<M> {

	private IUIComponent pageCredential;

	private IUIComponent pageSplash;

	private IUIComponent pageUserCredential;

	protected DeviceControlUI() {
		// Starts without a control; updateView does nothing until one is set.
		super(null);
	}

	/**
	 * @return The page fitting the current state of the control
	 */
	protected IUIComponent<?, Container, Container> selectPage() {
		// Each page is created once and reused; setValue binds it to the current control on every
		// selection.
		M control = getValue();
		if (control.isAuthenticationRequired()) {
			// A user/password spec gets its own page; any other spec, including none, uses the
			// password-only page.
			if (control.getCredentialSpec() instanceof UserPasswordCredentialSpec) {
				if (pageUserCredential == null) {
					pageUserCredential = new DeviceUIPageUserPasswordCredential(this);
				}
				pageUserCredential.setValue(control);
				return pageUserCredential;
			}
			if (pageCredential == null) {
				pageCredential = new DeviceUIPagePasswordCredential(this);
			}
			pageCredential.setValue(control);
			return pageCredential;
		}
		if (pageSplash == null) {
			pageSplash = new DeviceUIPageSplash(this);
		}
		pageSplash.setValue(control);
		return pageSplash;
	}

	@Override
	protected void updateView(Event event) {
		super.updateView(event);
		// The superclass runs first; without control or component there is nothing to switch.
		if (getValue() == null || getComponent() == null) {
			return;
		}
		activatePage(selectPage());
	}
}
