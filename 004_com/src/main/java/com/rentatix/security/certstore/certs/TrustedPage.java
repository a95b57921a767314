package com.rentatix.security.certstore.certs;

import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A wizard page to set the "trusted" flag.
 * 
 */
public class TrustedPage extends CommonWizardPage {
	/**
	 * The message bundle for localization.
	 * 
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final String PAGE_NAME = "TrustedPage"; //$NON-NLS-1$

	private Button trustedButton;

	/**
	 * Creates a new instance.
	 * 
	 */
	public TrustedPage() {
		super(PAGE_NAME);
		setTitle(Msg.getString("TrustedPage.TitlePage")); //$NON-NLS-1$
	}

	protected Control createControlBody(Composite parent) {
		Composite body = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		SWTTools.configureLayout(layout, true);
		body.setLayout(layout);
		trustedButton = new Button(body, SWT.CHECK);
		trustedButton.setText(Msg.getString("TrustedPage.LabelTrusted")); //$NON-NLS-1$
		// initialize
		trustedButton.setSelection(ArgTools.getBool(getArgs(), "trusted", false)); //$NON-NLS-1$

		return body;
	}

	@Override
	public boolean isPageComplete() {
		// A checkbox always has a valid state, so the page is always complete.
		return true;
	}

	/**
	 * Read back entered values and put them to this wizards args.
	 * 
	 * @return boolean
	 * @see com.rentatix.claptz.common.wizard.swt.CommonWizardPage#pageCommit()
	 */
	@Override
	protected boolean pageCommit() {
		// Stored as a Boolean, which the getBool read in createControlBody accepts on a return
		// visit.
		getArgs().put("trusted", trustedButton.getSelection()); //$NON-NLS-1$
		return super.pageCommit();
	}

}
