/*
 * Supplies the reset variant of the credential selection page. It provides the PIN source, which
 * is the application's supported PIN infos, along with the empty-list message and the page title
 * and description.
 */
package de.obvara.stage.security.device.smartcard.tools.ui;

import de.obvara.security.smartcard.app.common.IResetCredentialApplication;
import de.obvara.security.smartcard.model.IPinInfo;

import java.util.Collection;

public class CredentialResetterSelectionPage
		extends
		AbstractCredentialSelectionPage<IResetCredentialApplication> {

	public static final String NAME = "CredentialResetterSelectionPage";

	public CredentialResetterSelectionPage() {
		super(NAME, IResetCredentialApplication.class);
	}

	@Override
	protected Collection<IPinInfo> collectPinInfos(
			IResetCredentialApplication application) {
		return application.getSupportedPinInfos();
	}

	@Override
	protected String getNoCredentialsMessage() {
		return getString("CredentialResetterSelectionPage.emptyListMessage"); //$NON-NLS-1$
	}

	@Override
	public boolean isHidden() {
		// When the wizard already holds a PIN info, the page is hidden whatever the base rule
		// says; otherwise the base rule decides.
		if (getWizard().getPinInfo() != null) {
			return true;
		}
		return super.isHidden();
	}

	@Override
	protected void pageVisibleFirstTime() {
		super.pageVisibleFirstTime();
		setTitle(getString("CredentialResetterSelectionPage.title")); //$NON-NLS-1$
		setDescription(getString("CredentialResetterSelectionPage.description")); //$NON-NLS-1$
	}

}
