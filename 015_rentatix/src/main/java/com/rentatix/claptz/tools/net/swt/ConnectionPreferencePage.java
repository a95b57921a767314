/*
 * Builds a preferences page where the user picks one of four connection types with radio buttons
 * and, for the proxy type, edits HTTP and HTTPS proxy settings and a list of non-proxy hosts.
 * createControl builds the widgets, then init copies stored values from getPreferences() into
 * them, then initEnablement enables the proxy area only when the chosen type is a proxy. Each
 * radio carries its enum value as widget data, and the shared listener stores it in
 * prefConnectionType. pageCommit writes that type, the hosts, the ports and the serialized
 * credentials back before delegating to the superclass, and getPreferencesSupport hands
 * ProxyEnvironment.get() to the base page.
 */
package com.rentatix.claptz.tools.net.swt;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;

import de.obvara.tools.authenticate.ICredential;
import de.obvara.tools.authenticate.UserPasswordCredential;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.proxyenvironment.EnumConnectionType;
import de.obvara.tools.proxyenvironment.ProxyEnvironment;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.swt.LayoutConstants;

import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class ConnectionPreferencePage extends CommonPreferencesPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Text httpNonProxyHostsText;

	private Composite proxyComposite;

	private ProxyControl httpControl;

	private ProxyControl httpsControl;

	/**
	 * Currently chosen type, first set by init from the stored id and later by
	 * setSelectedConnectionType; initEnablement and pageCommit both read it, so init must have run
	 * before either.
	 */
	private EnumConnectionType prefConnectionType;

	private Button connectionTypeTransparentButton;

	private Button connectionTypeDirectButton;

	private Button connectionTypeSystemButton;

	private Button connectionTypeProxyButton;

	public ConnectionPreferencePage() {
		super(Msg.getString("ConnectionPreferencePage.label")); //$NON-NLS-1$
	}

	@Override
	public void createControl(Composite parent) {
		Composite root = new Composite(parent, SWT.NONE);
		setControl(root);
		GridLayoutTools.applyLayout(root, 1, false);

		connectionTypeTransparentButton = new Button(root, SWT.RADIO);
		// The enum value stored under "connectionType" is what TypeSelectionListener reads back,
		// which lets one listener class serve all four radios.
		connectionTypeTransparentButton.setData("connectionType", EnumConnectionType.TRANSPARENT); //$NON-NLS-1$
		connectionTypeTransparentButton.setText(Msg.getString("ConnectionPreferencePage.connectionTypeTransparentButton.text")); //$NON-NLS-1$
		connectionTypeTransparentButton.addSelectionListener(new TypeSelectionListener());

		connectionTypeDirectButton = new Button(root, SWT.RADIO);
		connectionTypeDirectButton.setData("connectionType", EnumConnectionType.DIRECT); //$NON-NLS-1$
		connectionTypeDirectButton.setText(Msg.getString("ConnectionPreferencePage.connectionTypeDirectButton.text")); //$NON-NLS-1$
		connectionTypeDirectButton.addSelectionListener(new TypeSelectionListener());

		connectionTypeSystemButton = new Button(root, SWT.RADIO);
		connectionTypeSystemButton.setData("connectionType", EnumConnectionType.SYSTEM); //$NON-NLS-1$
		connectionTypeSystemButton.setText(Msg.getString("ConnectionPreferencePage.connectionTypeSystemButton.text")); //$NON-NLS-1$
		connectionTypeSystemButton.addSelectionListener(new TypeSelectionListener());

		connectionTypeProxyButton = new Button(root, SWT.RADIO);
		connectionTypeProxyButton.setData("connectionType", EnumConnectionType.PROXY); //$NON-NLS-1$
		connectionTypeProxyButton.setText(Msg.getString("ConnectionPreferencePage.connectionTypeProxyButton.text")); //$NON-NLS-1$
		connectionTypeProxyButton.addSelectionListener(new TypeSelectionListener());

		// Holds the tab folder, the non-proxy label and its text field in a four-column grid,
		// indented under the radios so it reads as belonging to the proxy choice.
		proxyComposite = new Composite(root, SWT.NONE);
		GridLayoutTools.applyLayout(proxyComposite, 4, false);
		GridData gridData = new GridData(GridData.FILL, 0, true, false);
		gridData.horizontalIndent = LayoutConstants.getIndent();
		proxyComposite.setLayoutData(gridData);

		TabFolder tabFolder = new TabFolder(proxyComposite, SWT.NONE);
		initializeDialogUnits(tabFolder);
		// The folder spans all four columns; below it the label takes one column and the text
		// spans the other three, filling the row (1 + 3 = 4).
		tabFolder.setLayoutData(new GridData(GridData.FILL, 0, true, false, 4, 1));
		createTabHttp(tabFolder);
		createTabHttps(tabFolder);

		Label httpNonProxyHostsLabel = new Label(proxyComposite, SWT.NONE);
		httpNonProxyHostsLabel.setText(Msg.getString("ConnectionPreferencePage.httpNonProxyHostsLabel.text")); //$NON-NLS-1$

		httpNonProxyHostsText = new Text(proxyComposite, SWT.BORDER);
		httpNonProxyHostsText.setLayoutData(new GridData(GridData.FILL, 0, true, false, 3, 1));
		httpNonProxyHostsText.setToolTipText(Msg.getString("ConnectionPreferencePage.httpNonProxyHostsText.toolTipText")); //$NON-NLS-1$

		// Order matters: init needs the radios and both ProxyControls built, and initEnablement
		// needs the prefConnectionType that init sets.
		init();
		initEnablement();
	}

	protected void createTabHttp(TabFolder parent) {
		TabItem tabItem = new TabItem(parent, SWT.NONE);
		tabItem.setText("HTTP"); //$NON-NLS-1$
		Composite panel = new Composite(parent, SWT.NONE);
		GridLayoutTools.applyLayout(panel, 1, true);
		panel.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		httpControl = new ProxyControl(panel, SWT.NONE);
		httpControl.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		tabItem.setControl(panel);
	}

	protected void createTabHttps(TabFolder parent) {
		TabItem tabItem = new TabItem(parent, SWT.NONE);
		tabItem.setText("HTTPS"); //$NON-NLS-1$
		Composite panel = new Composite(parent, SWT.NONE);
		GridLayoutTools.applyLayout(panel, 1, true);
		panel.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		// Copies the HTTP tab's values into the HTTPS control; the listener reads the httpsControl
		// field at click time, after it has been assigned below.
		final Button applyFromHttpButton = new Button(panel, SWT.PUSH);
		applyFromHttpButton.setText(Msg.getString("ConnectionPreferencePage.applyFromHttp.label")); //$NON-NLS-1$
		applyFromHttpButton.setLayoutData(new GridData(GridData.FILL, 0, true, false));
		applyFromHttpButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				httpsControl.applyFrom(httpControl);
			}
		});
		httpsControl = new ProxyControl(panel, SWT.NONE);
		httpsControl.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		tabItem.setControl(panel);
	}

	/**
	 * Reads the stored XML string under the given key from getPreferences(), parses it into an
	 * element and creates an ICredential from it. A missing key, a parse or creation failure, or a
	 * credential of another type all yield null, which ProxyControl.setCredential shows as an
	 * unchecked save box.
	 */
	protected UserPasswordCredential getCredential(IPreferences preferences, String name) {
		String credentialValue = getPreferences().get(name);
		if (credentialValue == null) {
			return null;
		}
		try {
			IElement credentialElement = ElementTools.parseElement(credentialValue);
			ICredential credential = ElementTools.createObject(credentialElement, ICredential.class,
					null, Args.create());
			if (!(credential instanceof UserPasswordCredential)) {
				return null;
			}
			return (UserPasswordCredential) credential;
		} catch (IOException | ObjectCreationException e) {
			return null;
		}
	}

	@Override
	protected IPreferencesSupport getPreferencesSupport() {
		return ProxyEnvironment.get();
	}

	protected void init() {
		String strConnectionType = getPreferences().get("connectionType"); //$NON-NLS-1$
		// The stored id is mapped to the enum through its META lookup; each radio's selection then
		// mirrors the matching is* predicate.
		prefConnectionType = EnumConnectionType.META.getItem(strConnectionType);
		connectionTypeTransparentButton.setSelection(prefConnectionType.isTransparent());
		connectionTypeDirectButton.setSelection(prefConnectionType.isDirect());
		connectionTypeSystemButton.setSelection(prefConnectionType.isSystem());
		connectionTypeProxyButton.setSelection(prefConnectionType.isProxy());
		httpControl.setProxyHost(getPreferences().get("httpProxyHost")); //$NON-NLS-1$
		// Ports are stored as ints but shown as text; pageCommit writes back the text field's
		// string.
		httpControl.setProxyPort(getPreferences().getInt("httpProxyPort")); //$NON-NLS-1$
		httpControl.setCredential(getCredential(getPreferences(), "httpProxyCredential")); //$NON-NLS-1$
		httpsControl.setProxyHost(getPreferences().get("httpsProxyHost")); //$NON-NLS-1$
		httpsControl.setProxyPort(getPreferences().getInt("httpsProxyPort")); //$NON-NLS-1$
		httpsControl.setCredential(
				getCredential(getPreferences(), "httpsProxyCredential")); //$NON-NLS-1$
		httpNonProxyHostsText.setText(getPreferences().get("httpNonProxyHosts")); //$NON-NLS-1$
	}

	/**
	 * Enables the proxy area and both ProxyControls only for the proxy type;
	 * ProxyControl.setEnabled reruns its own enablement, so its user and password fields also
	 * follow its save checkbox.
	 */
	protected void initEnablement() {
		boolean proxyEnabled = prefConnectionType.isProxy();
		proxyComposite.setEnabled(proxyEnabled);
		httpControl.setEnabled(proxyEnabled);
		httpsControl.setEnabled(proxyEnabled);
	}

	@Override
	protected boolean pageCommit() {
		// A null credential means the save box is unchecked or serialization failed, so the key is
		// removed rather than keeping an older stored credential.
		getPreferences().put("connectionType", prefConnectionType.getId()); //$NON-NLS-1$
		getPreferences().put("httpProxyHost", httpControl.getProxyHost()); //$NON-NLS-1$
		getPreferences().put("httpProxyPort", httpControl.getProxyPort()); //$NON-NLS-1$
		String credential = httpControl.getCredential();
		if (credential == null) {
			getPreferences().remove("httpProxyCredential"); //$NON-NLS-1$
		} else {
			getPreferences().put("httpProxyCredential", credential); //$NON-NLS-1$
		}
		getPreferences().put("httpsProxyHost", httpsControl.getProxyHost()); //$NON-NLS-1$
		getPreferences().put("httpsProxyPort", httpsControl.getProxyPort()); //$NON-NLS-1$
		credential = httpsControl.getCredential();
		if (credential == null) {
			getPreferences().remove("httpsProxyCredential"); //$NON-NLS-1$
		} else {
			getPreferences().put("httpsProxyCredential", credential); //$NON-NLS-1$
		}

		getPreferences().put("httpNonProxyHosts", httpNonProxyHostsText.getText()); //$NON-NLS-1$
		// Returns the superclass's result once all values have been put.
		return super.pageCommit();
	}

	/**
	 * Updates only the field and the enablement, not the radio selection, so callers outside the
	 * listener must keep the radios in step themselves.
	 */
	public void setSelectedConnectionType(EnumConnectionType prefConnectionType) {
		this.prefConnectionType = prefConnectionType;
		initEnablement();
	}

	protected class TypeSelectionListener extends SelectionAdapter {

		@Override
		public void widgetSelected(SelectionEvent e) {
			super.widgetSelected(e);
			// SWT sends a selection event both to the radio losing selection and to the one
			// gaining it; returning on the deselected one ensures only the newly chosen type is
			// stored.
			if (!((Button) e.widget).getSelection()) {
				return;
			}
			setSelectedConnectionType((EnumConnectionType) e.widget.getData("connectionType")); //$NON-NLS-1$
		}

	}

}
