/*
 * Shows a page in a device dialog that asks for a single passcode and authenticates the bound
 * device control with it. createCenter builds a one-row grid with a label and a masked field.
 * basicAssociateComponent then moves focus to that field, so createCenter must have run first.
 * When OK is pressed, the entered characters become a PasswordCredential that is passed to the
 * device's authenticate method; without a bound device nothing happens. The header and footer are
 * shown, OK is always enabled and the busy icon is suppressed.
 */
package de.obvara.cloudsuite.ui.auth;

import de.obvara.aaa.authentication.AuthenticationException;
import de.obvara.cloudsuite.control.common.IDeviceControl;
import de.obvara.cloudsuite.ui.common.DeviceUIFragment;
import de.obvara.tools.authenticate.PasswordCredential;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.ui.IUIComponent;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DeviceUIPagePasswordCredential<M extends IDeviceControl> extends
		DeviceUIFragment<M> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Declared as JTextField but only ever assigned a JPasswordField, which the cast in
	 * onOkPressed depends on.
	 */
	private JTextField jPasscode;

	public DeviceUIPagePasswordCredential(IUIComponent parent) {
		super(parent);
	}

	@Override
	protected void basicAssociateComponent() {
		super.basicAssociateComponent();
		// The field exists only after createCenter, so this must follow component creation.
		jPasscode.requestFocus();
	}

	@Override
	protected JComponent createCenter(Container parent) {
		JPanel jPanel = new JPanel();
		jPanel.setBackground(parent.getBackground());
		jPanel.setLayout(new GridBagLayout());

		JLabel jLabel = new JLabel();
		jLabel.setAlignmentX(JComponent.RIGHT_ALIGNMENT);
		jLabel.setAlignmentY(JComponent.CENTER_ALIGNMENT);
		jLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel.setVerticalAlignment(SwingConstants.CENTER);
		jLabel.setText(Msg.getString("DeviceUIPage.passcode")); //$NON-NLS-1$
		GridBagConstraints gbcLabel = new GridBagConstraints();
		// The label anchors bottom-right and the field bottom-left, meeting at the column
		// boundary; weights 1.0 and 2.0 give the field two thirds of any extra width.
		gbcLabel.anchor = GridBagConstraints.SOUTHEAST;
		gbcLabel.gridx = 0;
		gbcLabel.gridy = 0;
		gbcLabel.weightx = 1.0;
		gbcLabel.insets = new Insets(10, 10, 10, 10);
		jPanel.add(jLabel, gbcLabel);

		// A password field, so the passcode is masked and read as a char array.
		jPasscode = new JPasswordField();
		GridBagConstraints gbcPasscode = new GridBagConstraints();
		gbcPasscode.anchor = GridBagConstraints.SOUTHWEST;
		gbcPasscode.fill = GridBagConstraints.HORIZONTAL;
		gbcPasscode.gridx = 1;
		gbcPasscode.gridy = 0;
		gbcPasscode.weightx = 2.0;
		gbcPasscode.insets = new Insets(10, 10, 10, 10);
		jPanel.add(jPasscode, gbcPasscode);
		return jPanel;
	}

	@Override
	protected boolean hasFooter() {
		return true;
	}

	@Override
	protected boolean hasHeader() {
		return true;
	}

	@Override
	protected boolean isOkEnabled() {
		return true;
	}

	@Override
	protected void onCancelPressed() {
		super.onCancelPressed();
		if (this.getValue() == null) {
			return;
		}
	}

	@Override
	protected void onOkPressed() {
		M device = this.getValue();
		// A page without a bound device ignores OK.
		if (device == null) {
			return;
		}
		PasswordCredential passwordCredential = new PasswordCredential(
				((JPasswordField) jPasscode).getPassword());
		try {
			device.authenticate(passwordCredential);
		} catch (AuthenticationException e) {
		}
	}

	@Override
	protected void showIcon(String iconPath) {
		// dont show any busy icon
	}

}
