/*
 * A preferences page with a single button that asks for a yes/no confirmation and, on yes, clears
 * the stored secrets and then stores the preferences. createControl builds a two-column composite,
 * registers it as the page control, and adds the button to it.
 */
package com.rentatix.application.common.ui;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;

import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.swt.GridLayoutTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class SecretPreferencesPage extends CommonPreferencesPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Button buttonClearCache;

	private void createClearPWCache(Composite parent) {
		buttonClearCache = new Button(parent, SWT.NONE);
		buttonClearCache.setText(Msg.getString(
				"Secrets.clearCache.label", new Object[0])); //$NON-NLS-1$
		buttonClearCache.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// NO is passed as the default option, and only an explicit YES answer leads to
				// clearing the secrets.
				if (RequestConfirmation
						.requestYesNo(
								null,
								MessageTools.createMessage("", "", new Object[0]), Msg.getMessage("Secrets.clearCache.warning", new Object[0]), RequestConfirmation.OPTION_NO) == RequestConfirmation.OPTION_YES) {
					// Two different SecurityEnvironment classes are used here: the imported one
					// clears the secrets, and the fully qualified one then stores the preferences.
					SecurityEnvironment.get().clearSecrets();
					com.rentatix.security.environment.SecurityEnvironment.get().preferencesStore();
				}
			}
		});
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// The composite is registered as the page's control before any child widgets are added to
		// it.
		setControl(composite);
		GridLayout gridLayout = new GridLayout(2, false);
		GridLayoutTools.configureLayout(gridLayout, false);
		composite.setLayout(gridLayout);
		createClearPWCache(composite);
	}

}
