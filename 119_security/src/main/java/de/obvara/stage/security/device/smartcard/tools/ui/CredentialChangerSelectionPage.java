/*
 * Selection page for PIN change that lists the supported PIN infos of the active card application
 * that implements the change-credential interface.
 */
package de.obvara.stage.security.device.smartcard.tools.ui;

import de.obvara.security.smartcard.app.common.IChangeCredentialApplication;
import de.obvara.security.smartcard.model.IPinInfo;

import java.util.Collection;

public class CredentialChangerSelectionPage extends
		AbstractCredentialSelectionPage<IChangeCredentialApplication> {

	public static final String NAME = "CredentialChangerSelectionPage"; //$NON-NLS-1$

	public CredentialChangerSelectionPage() {
		super(NAME, IChangeCredentialApplication.class);
	}

	@Override
	protected Collection<IPinInfo> collectPinInfos(
			IChangeCredentialApplication cardApplication) {
		// Returns the application's collection unchanged, so its order is the list order.
		return cardApplication.getSupportedPinInfos();
	}

	@Override
	protected String getNoCredentialsMessage() {
		return getString("CredentialChangerSelectionPage.emptyListMessage"); //$NON-NLS-1$
	}

	@Override
	public boolean isHidden() {
		// Reports itself hidden once the wizard already holds a PIN, for example one passed in the
		// args, so the user is not asked to choose again.
		if (getWizard().getPinInfo() != null) {
			return true;
		}
		return super.isHidden();
	}

	@Override
	protected void pageVisibleFirstTime() {
		super.pageVisibleFirstTime();
		// The title and description do not depend on the PIN, so they are set once.
		setTitle(getString("CredentialChangerSelectionPage.title")); //$NON-NLS-1$
		setDescription(getString("CredentialChangerSelectionPage.description")); //$NON-NLS-1$
	}
}
