/*
 * Preference page that lays out a scrolled two-column panel with preprocessor controls followed by
 * a signature label, and gives the inherited page the signer factory registered under the pooled
 * digest ID in Outlet.
 */
package de.obvara.stage.security.device.pool.ui;

import com.rentatix.security.device.common.signing.CommonStageSignerFactory;
import com.rentatix.security.device.common.signing.CommonStageSignerPreferencePage;

import de.obvara.stage.security.device.pool.signature.PooledDigestSignerFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.widgets.Composite;

public class PoolPreferencePage extends CommonStageSignerPreferencePage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public PoolPreferencePage() {
		super(Msg.getString("PoolPreferencePage.Title")); //$NON-NLS-1$
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = createControlScrolledPanel(parent, 2);
		createPreprocessors(composite);
		createSignatureLabel(composite);
	}

	@Override
	protected CommonStageSignerFactory getFactory() {
		// The cast throws ClassCastException if another factory type is registered under this ID;
		// a null lookup result passes through unchanged.
		return (PooledDigestSignerFactory) Outlet.get().lookupFactory(
				PooledDigestSignerFactory.ID);
	}

}
