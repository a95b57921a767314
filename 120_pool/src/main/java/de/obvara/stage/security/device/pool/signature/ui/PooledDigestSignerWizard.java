/*
 * Signer wizard that extends the common stage signer flow with a pool selection page and an
 * attribute certificate page. Its summary adds the chosen pool.
 */
package de.obvara.stage.security.device.pool.signature.ui;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.security.device.common.signing.AttributeCertificatePage;
import com.rentatix.security.device.common.signing.CommonStageSignerWizard;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

public class PooledDigestSignerWizard extends CommonStageSignerWizard {

	private final static IMessageBundle Msg = PACKAGE.Messages;

	public PooledDigestSignerWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
	}

	protected void addAttributeCertificatePage() {
		addPage(new AttributeCertificatePage(AttributeCertificatePage.NAME));
	}

	protected void addPoolSelectionPage() {
		addPage(new PoolSelectionPage("pools")); //$NON-NLS-1$
	}

	@Override
	protected String basicGetSummary() {
		StringBuilder result = new StringBuilder();
		result.append(super.basicGetSummary());
		// A blank line separates the inherited summary from the pool line, but only when there is
		// an inherited summary.
		if (result.length() > 0) {
			result.append("\n\n"); //$NON-NLS-1$
		}
		// Set by PoolSelectionPage; if no pool was chosen, the message receives null.
		String pool = (String) getArgs().get("pool"); //$NON-NLS-1$
		result.append(Msg
				.getString("PooledDigestSignerWizard.SummaryLabelPool", pool)); //$NON-NLS-1$
		result.append(StringTools.LS);
		return result.toString();
	}

	@Override
	protected void basicStart() {
		super.basicStart();
		// Pool selection is added before the attribute certificate page, after whatever
		// super.basicStart has set up.
		addPoolSelectionPage();
		addAttributeCertificatePage();
	}

}
