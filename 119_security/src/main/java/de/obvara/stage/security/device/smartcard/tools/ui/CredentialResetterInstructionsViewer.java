/*
 * Renders reset instructions as one wrapping label built from the viewer's current IPinInfo value.
 * With no value, a fixed simple text is shown. Otherwise the text is formatted from five values:
 * the PIN label, the codec's minimum and maximum character counts, the environment's SPE timeout
 * and the resetting PIN's label. The message key depends on whether that resetting PIN only resets
 * the retry counter.
 */
package de.obvara.stage.security.device.smartcard.tools.ui;

import de.obvara.security.smartcard.environment.SmartcardEnvironment;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class CredentialResetterInstructionsViewer extends Viewer<IPinInfo> {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Label cLabel;

	public CredentialResetterInstructionsViewer(Composite parent, int style) {
		super(parent, style);
		init();
	}

	protected Control createControl(Composite parent, int style) {
		cLabel = new Label(parent, SWT.WRAP);
		return cLabel;
	}

	protected void basicUpdateView() {
		IPinInfo pinInfo = getValue();
		String instructions = ""; //$NON-NLS-1$
		if (pinInfo == null) {
			instructions = Msg
					.getString("CredentialResetterInstructionsPage.instructionsSimple");
		} else {
			String pinLabel = pinInfo.getLabel();
			String minLengthText = String.valueOf(pinInfo.getPinCodec()
					.getMinCharacters());
			String maxLengthText = String.valueOf(pinInfo.getPinCodec()
					.getMaxCharacters());
			String timeout = String.valueOf(SmartcardEnvironment.get()
					.getSpeTimeout());
			// Both branches pass the same five arguments in the same order, and only the key
			// differs. For example, a resetting PIN that only resets the retry counter selects the
			// instructionsResetRetryCounter text, and any other selects instructionsResetPinValue.
			if (pinInfo.getResettingPinInfo().isResetRetryCounterOnly()) {
				instructions = Msg
						.getString(
								"CredentialResetterInstructionsPage.instructionsResetRetryCounter", pinLabel, minLengthText, maxLengthText, timeout, //$NON-NLS-1$
								pinInfo.getResettingPinInfo().getLabel());
			} else {
				instructions = Msg
						.getString(
								"CredentialResetterInstructionsPage.instructionsResetPinValue", pinLabel, minLengthText, maxLengthText, timeout, //$NON-NLS-1$
								pinInfo.getResettingPinInfo().getLabel());
			}
		}
		cLabel.setText(instructions);
	}

}
