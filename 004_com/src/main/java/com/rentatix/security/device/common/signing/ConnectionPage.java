/*
 * Base wizard page for entering a server connection. It keeps host, port and digester in the
 * wizard args and treats the page as complete only when host is non-empty and port is non-zero.
 * Subclasses add their own controls and show the server address through hook methods. A selection
 * listener opens the preferences pages a subclass supplies. Only when that dialog ends with OK
 * does it copy the stored preferences into the args and refresh the wizard buttons.
 */
package com.rentatix.security.device.common.signing;

import com.rentatix.claptz.common.preferences.IPreferencesPageFactory;
import com.rentatix.claptz.common.preferences.swt.PreferencesTools;
import com.rentatix.claptz.stage.main.Stage;
import com.rentatix.security.common.AbstractSecurityWizardPage;

import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

abstract public class ConnectionPage extends AbstractSecurityWizardPage {

	class PreferencesSelectionListener extends SelectionAdapter {
		@Override
		public void widgetSelected(final SelectionEvent e) {
			super.widgetSelected(e);
			IPreferencesPageFactory[] prefs = getPreferencesPageFactories();
			int ret = PreferencesTools.openPreferences(null, Stage.get()
					.getName(), prefs);
			// Any other result, such as a cancelled preferences dialog, leaves the args untouched.
			if (ret != Window.OK) {
				return;
			}
			syncPageWithPreferences();
		}
	}

	private Button preferencesButton;

	private Label serverLabel;

	private Label portLabel;

	public ConnectionPage(String pageName) {
		super(pageName);
	}

	@Override
	protected Composite createControlBodyScrolled(Composite parent) {
		Composite client = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		SWTTools.configureLayout(layout, true);
		client.setLayout(layout);
		createSpecificPageContentControl(client);
		return client;
	}

	/**
	 * Empty by default; subclasses add their widgets to the one-column client composite.
	 */
	protected void createSpecificPageContentControl(Composite parent) {
	}

	abstract protected IPreferencesPageFactory[] getPreferencesPageFactories();

	protected IPreferences getPreferences() {
		// Fails with a ClassCastException unless the wizard's target factory is a
		// CommonInstantiatingFactory; values come from its "args" preference node.
		return ((CommonInstantiatingFactory) getWizard().getFactory()
				.getTargetFactory()).getPreferences().node("args");
	}

	@Override
	public boolean isPageComplete() {
		String host = ArgTools.getString(getArgs(), "host", null);
		if (StringTools.isEmpty(host)) {
			return false;
		}
		// A missing port defaults to 0, so host "h" with no port still gives an incomplete page.
		int port = ArgTools.getInt(getArgs(), "port", 0);
		if (port == 0) {
			return false;
		}
		return true;
	}

	protected void onAttributeChangeEvent(AttributeChangedEvent event) {
		// Refreshing the buttons makes the container ask isPageComplete again after an attribute
		// changes.
		getContainer().updateButtons();
	}

	protected void setServerAddress(String host, String port) {
	}

	protected void syncPageWithPreferences() {
		IPreferences preferences = getPreferences();
		String host = preferences.get("host");
		String port = preferences.get("port");
		String digester = preferences.get("digester");
		// update data model
		getArgs().put("host", host);
		getArgs().put("port", port);
		getArgs().put("digester", digester);
		setServerAddress(host, port);
		getContainer().updateButtons();
	}

	@Override
	protected void update() {
		super.update();
		// Missing values are shown as an empty host and port "0".
		setServerAddress(ArgTools.getString(getArgs(), "host", ""), ArgTools
				.getString(getArgs(), "port", "0"));
	}
}
