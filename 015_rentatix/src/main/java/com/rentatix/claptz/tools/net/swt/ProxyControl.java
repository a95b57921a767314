/*
 * Builds a reusable proxy editor: a host field, a digits-only port field, a "save credentials"
 * checkbox and a user/password group. The preference page fills one per protocol through
 * setProxyHost, setProxyPort and setCredential, and reads it back through getProxyHost,
 * getProxyPort and getCredential. Enablement is recomputed in initEnablement, which both
 * setEnabled and clicks on the checkbox trigger: the user/password fields are enabled only when
 * this control is enabled and the box is checked.
 */
package com.rentatix.claptz.tools.net.swt;

import de.obvara.swt.control.UserPasswordControl;
import de.obvara.tools.authenticate.CredentialFactory;
import de.obvara.tools.authenticate.UserPasswordCredential;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementFactory;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.swt.IntegerVerifyListener;
import de.obvara.tools.swt.LayoutConstants;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ProxyControl extends Composite {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	protected Text httpProxyHostText;

	protected Text httpProxyPortText;

	protected Button saveCredentialsButton;

	private UserPasswordControl userPasswordControl;

	public ProxyControl(Composite parent, int style) {
		super(parent, style);
		init();
	}

	/**
	 * Copies widget contents directly from the other control, including the checkbox state and the
	 * plain password text.
	 */
	public void applyFrom(ProxyControl other) {
		httpProxyHostText.setText(other.httpProxyHostText.getText());
		httpProxyPortText.setText(other.httpProxyPortText.getText());
		saveCredentialsButton.setSelection(other.saveCredentialsButton.getSelection());
		userPasswordControl.setUserName(other.userPasswordControl.getUserName());
		userPasswordControl.setPassword(other.userPasswordControl.getPassword());
	}

	/**
	 * Returns null when saving is unchecked. Otherwise it passes the user name and a char-array
	 * copy of the password to the looked-up CredentialFactory, serializes the resulting
	 * UserPasswordCredential into a "credential" element and returns its XML. Creation or
	 * serialization failure also yields null, which the page treats as removing the stored
	 * credential.
	 */
	public String getCredential() {
		if (!saveCredentialsButton.getSelection()) {
			return null;
		}
		CredentialFactory factory = (CredentialFactory) FactoryTools
				.lookupFactory(CredentialFactory.class);
		IArgs args = Args.create();
		args.put("qualifiedUserName", userPasswordControl.getUserName()); //$NON-NLS-1$
		char[] password = userPasswordControl.getPassword().toCharArray();
		try {
			// The finally below overwrites this array with spaces whether or not creation
			// succeeds.
			args.put("password", password); //$NON-NLS-1$
			try {
				UserPasswordCredential credential = (UserPasswordCredential) factory.createInstance(args);
				IElement defaultRoot = ElementFactory.get().createElement("credential");
				credential.serialize(defaultRoot);
				return defaultRoot.asXML();
			} catch (ObjectCreationException | ElementSerializationException e) {
				return null;
			}
		} finally {
			// wipe the temporary password copy
			Arrays.fill(password, ' ');
		}
	}

	public String getProxyHost() {
		return httpProxyHostText.getText();
	}

	public String getProxyPort() {
		return httpProxyPortText.getText();
	}

	protected void init() {
		GridLayoutTools.applyLayout(this, 4, false);

		Label label = new Label(this, SWT.NONE);
		label.setText(Msg.getString("ProxyControl.httpProxyHostLabel.text")); //$NON-NLS-1$

		httpProxyHostText = new Text(this, SWT.BORDER);
		httpProxyHostText.setLayoutData(new GridData(GridData.FILL, 0, true, false));

		label = new Label(this, SWT.NONE);
		label.setText(Msg.getString("ProxyControl.httpProxyPortLabel.text")); //$NON-NLS-1$

		httpProxyPortText = new Text(this, SWT.BORDER);
		httpProxyPortText.addVerifyListener(new IntegerVerifyListener());
		// size the port field to fit five digits
		httpProxyPortText.setText("00000"); //$NON-NLS-1$
		// Measures the field while it holds "00000" and uses that width as the width hint (-1
		// leaves the height to default); that text stays until setProxyPort replaces it.
		Point size = httpProxyPortText.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		httpProxyPortText.setLayoutData(new GridData(size.x, -1));

		saveCredentialsButton = new Button(this, SWT.CHECK);
		saveCredentialsButton.setLayoutData(new GridData(GridData.FILL, 0, true, false, 4, 1));
		saveCredentialsButton.setText(Msg.getString("ProxyControl.saveCredentialsButton.text")); //$NON-NLS-1$
		saveCredentialsButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				initEnablement();
			}
		});

		Group group = new Group(this, SWT.NONE);
		GridLayoutTools.applyLayout(group, 1, true);
		GridData gridData = new GridData(GridData.FILL, 0, true, false, 4, 1);
		gridData.horizontalIndent = LayoutConstants.getIndent();
		group.setLayoutData(gridData);
		group.setText(Msg.getString("ProxyControl.credentialsGroup.text")); //$NON-NLS-1$
		userPasswordControl = new UserPasswordControl(group, SWT.NONE);
		userPasswordControl.setLayoutData(new GridData(GridData.FILL, 0, true, false));
	}

	protected void initEnablement() {
		// Reads this composite's own enabled flag, so the result follows the last setEnabled call.
		boolean enabled = isEnabled();
		httpProxyHostText.setEnabled(enabled);
		httpProxyPortText.setEnabled(enabled);
		saveCredentialsButton.setEnabled(enabled);
		userPasswordControl.setEnabled(enabled && saveCredentialsButton.getSelection());
	}

	public void setCredential(UserPasswordCredential credential) {
		// A null credential only unchecks the box and leaves the user and password fields as they
		// were; the group's enablement is refreshed by the next initEnablement, which the page
		// triggers through setEnabled after init.
		saveCredentialsButton.setSelection(credential != null);
		if (credential != null) {
			userPasswordControl.setUserName(credential.getQualifiedUserName());
			// The password is converted with CryptoTools.getStringNotNull with an empty-string
			// fallback.
			userPasswordControl.setPassword(CryptoTools.getStringNotNull(
					credential.getPassword(), "")); //$NON-NLS-1$
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		// The super call must come first so that initEnablement's isEnabled() sees the new value.
		super.setEnabled(enabled);
		initEnablement();
	}

	public void setProxyHost(String host) {
		httpProxyHostText.setText(host);
	}

	public void setProxyPort(int port) {
		// Shows the int as decimal text, for example 8080 becomes "8080", which the port field's
		// integer verify listener accepts.
		httpProxyPortText.setText(String.valueOf(port));
	}

}
