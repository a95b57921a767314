/*
 * Selection page for PIN initialization that lists the supported PIN infos of the active card
 * application that implements the initialize-credential interface.
 */
package de.obvara.stage.security.device.smartcard.tools.ui;

import de.obvara.security.smartcard.app.common.IInitializeCredentialApplication;
import de.obvara.security.smartcard.model.IPinInfo;

import java.util.Collection;

public class CredentialInitializerSelectionPage
		extends
		AbstractCredentialSelectionPage<IInitializeCredentialApplication> {

	public static final String NAME = "CredentialInitializerSelectionPage"; //$NON-NLS-1$

	public CredentialInitializerSelectionPage() {
		super(NAME, IInitializeCredentialApplication.class);
	}

	@Override
	protected Collection<IPinInfo> collectPinInfos(
			IInitializeCredentialApplication cardApplication) {
		// Returns the application's collection unchanged, so its order is the list order.
		return cardApplication.getSupportedPinInfos();
	}

	@Override
	protected String getNoCredentialsMessage() {
		return getString("CredentialInitializerSelectionPage.emptyListMessage"); //$NON-NLS-1$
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
		setTitle(getString("CredentialInitializerSelectionPage.title")); //$NON-NLS-1$
		setDescription(getString("CredentialInitializerSelectionPage.description")); //$NON-NLS-1$
	}
}
