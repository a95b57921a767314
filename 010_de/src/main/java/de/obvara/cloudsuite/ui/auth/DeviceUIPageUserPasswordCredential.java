/*
 * Shows a page that asks for a user name and password, builds a credential through the registered
 * CredentialFactory and authenticates the bound device control with it. createCenter lays out two
 * label and field rows. updateView fills in and locks the user field when the device's credential
 * spec is a UserPasswordCredentialSpec with a non-empty user. When OK is pressed, the two fields
 * become "qualifiedUserName" and "password" arguments for the factory, the password array is
 * overwritten with spaces, and authenticate is called. Both the busy display and the busy icon are
 * turned off.
 */
package de.obvara.cloudsuite.ui.auth;

import de.obvara.aaa.authentication.AuthenticationException;
import de.obvara.cloudsuite.control.common.IDeviceControl;
import de.obvara.cloudsuite.ui.common.DeviceUIFragment;
import de.obvara.tools.authenticate.CredentialFactory;
import de.obvara.tools.authenticate.ICredential;
import de.obvara.tools.authenticate.ICredentialSpec;
import de.obvara.tools.authenticate.UserPasswordCredentialSpec;
import de.obvara.tools.event.Event;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.ui.IUIComponent;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DeviceUIPageUserPasswordCredential<M extends IDeviceControl>
		extends DeviceUIFragment<M> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Both fields are created in createCenter; focus handling, OK and updateView all assume it has
	 * run.
	 */
	private JTextField jUser;
	private JPasswordField jPassword;

	public DeviceUIPageUserPasswordCredential(IUIComponent parent) {
		super(parent);
	}

	@Override
	protected void basicAssociateComponent() {
		super.basicAssociateComponent();
		jUser.requestFocus();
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
		jLabel.setText(Msg.getString("DeviceUIPage.user")); //$NON-NLS-1$
		GridBagConstraints gbcLabel = new GridBagConstraints();
		gbcLabel.anchor = GridBagConstraints.SOUTHEAST;
		gbcLabel.gridx = 0;
		gbcLabel.gridy = 0;
		gbcLabel.weightx = 1.0;
		gbcLabel.insets = new Insets(10, 10, 10, 10);
		jPanel.add(jLabel, gbcLabel);

		jUser = new JTextField();
		// Despite its name, this constraint places the user field at column 1, row 0.
		GridBagConstraints gbcPasscode = new GridBagConstraints();
		gbcPasscode.anchor = GridBagConstraints.SOUTHWEST;
		gbcPasscode.fill = GridBagConstraints.HORIZONTAL;
		gbcPasscode.gridx = 1;
		gbcPasscode.gridy = 0;
		gbcPasscode.weightx = 2.0;
		gbcPasscode.insets = new Insets(10, 10, 10, 10);
		jPanel.add(jUser, gbcPasscode);

		JLabel passwordLabel = new JLabel();
		passwordLabel.setAlignmentX(JComponent.RIGHT_ALIGNMENT);
		passwordLabel.setAlignmentY(JComponent.CENTER_ALIGNMENT);
		passwordLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		passwordLabel.setVerticalAlignment(SwingConstants.CENTER);
		passwordLabel.setText(Msg.getString("DeviceUIPage.password")); //$NON-NLS-1$
		GridBagConstraints passwordLabelConstraints = new GridBagConstraints();
		// Row 1 uses north anchors where row 0 uses south, so within their cells the row-0 pair
		// sits at the bottom and the row-1 pair at the top.
		passwordLabelConstraints.anchor = GridBagConstraints.NORTHEAST;
		passwordLabelConstraints.gridx = 0;
		passwordLabelConstraints.gridy = 1;
		passwordLabelConstraints.weightx = 1.0;
		passwordLabelConstraints.insets = new Insets(10, 10, 10, 10);
		jPanel.add(passwordLabel, passwordLabelConstraints);

		jPassword = new JPasswordField();
		GridBagConstraints gbcPassword = new GridBagConstraints();
		gbcPassword.anchor = GridBagConstraints.NORTHWEST;
		gbcPassword.fill = GridBagConstraints.HORIZONTAL;
		gbcPassword.gridx = 1;
		gbcPassword.gridy = 1;
		gbcPassword.weightx = 2.0;
		gbcPassword.insets = new Insets(10, 10, 10, 10);
		jPanel.add(jPassword, gbcPassword);
		// Focus is requested here at build time and again in basicAssociateComponent once the page
		// is attached.
		jUser.requestFocusInWindow();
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
	protected boolean isShowBusy(IDeviceControl device) {
		return false;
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
		if (device == null) {
			return;
		}
		// The factory reads the user name and the password char array under these keys.
		Args args = Args.create();
		args.put("qualifiedUserName", jUser.getText());
		char[] password = jPassword.getPassword();
		args.put("password", password);
		// The factory is found by class lookup and cast to CredentialFactory.
		CredentialFactory credentialFactory = (CredentialFactory) FactoryTools
				.lookupFactory(CredentialFactory.class);
		ICredential credential = null;
		try {
			credential = credentialFactory.createInstance(args);
		} catch (ObjectCreationException e) {
		}
		// Blanks the entered characters once the factory has been called, so the array taken from
		// the field no longer holds the password; this runs even when creation failed.
		Arrays.fill(password, ' ');
		try {
			device.authenticate(credential);
		} catch (AuthenticationException e) {
		}
	}

	@Override
	protected void showIcon(String iconPath) {
		// dont show any busy icon
	}

	@Override
	protected void updateView(Event evt) {
		// The base view is updated before the user field is adjusted.
		super.updateView(evt);
		M device = this.getValue();
		if (device == null) {
			return;
		}
		ICredentialSpec credentialSpec = device.getCredentialSpec();
		// Only a UserPasswordCredentialSpec with a non-empty user changes the field: a spec with
		// user "admin" sets "admin" and disables editing, while any other spec leaves the field as
		// it is. The field is never re-enabled here.
		if (credentialSpec instanceof UserPasswordCredentialSpec) {
			String user = ((UserPasswordCredentialSpec) credentialSpec)
					.getUser();
			if (!StringTools.isEmpty(user)) {
				jUser.setText(user);
				jUser.setEnabled(false);
			}
		}
	}

}
