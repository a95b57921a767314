/*
 * Viewer whose control is a single wrapping label that shows PIN initialization instructions for
 * the PIN set as its value. basicUpdateView picks one of three message keys: a simple one when
 * there is no PIN, one that asks for the transport PIN when the PIN has no stored transport value,
 * and one for a fixed transport value.
 */
package de.obvara.stage.security.device.smartcard.tools.ui;

import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.environment.SmartcardEnvironment;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class CredentialInitializerInstructionsViewer extends
		Viewer<IPinInfo> {

	static private final IMessageBundle Msg = PACKAGE.Messages;

	private Label cLabel;

	public CredentialInitializerInstructionsViewer(Composite parent, int style) {
		super(parent, style);
		init();
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		// The label is kept in a field so basicUpdateView can replace its text.
		cLabel = new Label(parent, SWT.WRAP);
		return cLabel;
	}

	@Override
	protected void basicUpdateView() {
		IPinInfo pinInfo = getValue();
		String message;
		if (pinInfo == null) {
			// Without a PIN there are no codec or transport details, so the simple text is used.
			message = Msg
					.getString("CredentialInitializerInstructionsPage.instructionsSimple"); //$NON-NLS-1$
		} else {
			String label = pinInfo.getLabel();
			IPinCodec pinCodec = pinInfo.getPinCodec();
			String minChars = String.valueOf(pinCodec.getMinCharacters());
			String maxChars = String.valueOf(pinCodec.getMaxCharacters());
			String transportPinLabel = pinInfo.getTransportLabel();
			// The transport label and length are read in both branches but are used only when the
			// transport value has to be entered.
			String transportPinLength = String.valueOf(pinInfo
					.getTransportLength());
			String timeout = String.valueOf(SmartcardEnvironment.get()
					.getSpeTimeout());

			// A null transport value means the user must type the transport PIN, so that message
			// gets six arguments (label, minimum, maximum, timeout, transport label, transport
			// length); the other message gets only the first four.
			if (pinInfo.getTransportValue() == null) {
				message = Msg
						.getString(
								"CredentialInitializerInstructionsPage.instructionsEnterTransport", //$NON-NLS-1$
								label, minChars, maxChars, timeout,
								transportPinLabel, transportPinLength);
			} else {
				message = Msg
						.getString(
								"CredentialInitializerInstructionsPage.instructionsStaticTransport", //$NON-NLS-1$
								label, minChars, maxChars, timeout);
			}

		}
		cLabel.setText(message);
	}
}
