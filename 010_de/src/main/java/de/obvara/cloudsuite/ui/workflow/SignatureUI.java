package de.obvara.cloudsuite.ui.workflow;

import de.obvara.cloudsuite.control.workflow.ISignatureControl;
import de.obvara.cloudsuite.ui.auth.DeviceUIPagePasswordCredential;
import de.obvara.cloudsuite.ui.auth.DeviceUIPageUserPasswordCredential;
import de.obvara.cloudsuite.ui.common.DeviceUI;
import de.obvara.cloudsuite.ui.common.DeviceUIPageSplash;
import de.obvara.tools.authenticate.UserPasswordCredentialSpec;
import de.obvara.tools.event.Event;
import de.obvara.tools.ui.IUIComponent;

import java.awt.Container;

/**
 * The user interface of a signature bridglet. While the control asks for authentication the
 * matching credential page is shown, else the splash page with the progress of the control.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class SignatureUI extends DeviceUI<ISignatureControl> {

	private IUIComponent pageCredential;

	private IUIComponent pageSplash;

	private IUIComponent pageUserCredential;

	public SignatureUI() {
		super(null);
	}

	/**
	 * @return The page fitting the current state of the control
	 */
	protected IUIComponent<?, Container, Container> selectPage() {
		ISignatureControl control = getValue();
		if (control.isAuthenticationRequired()) {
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
		if (getValue() == null || getComponent() == null) {
			return;
		}
		activatePage(selectPage());
	}
}
