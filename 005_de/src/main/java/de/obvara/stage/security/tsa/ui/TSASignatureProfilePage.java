/*
 * Property page that shows the declaration block of the TSA's signature profile in a
 * TSASignerCallViewer filling the whole page. createControl must run before basicUpdateView, which
 * loads the block from getTSA().getSignatureProfile(). pageCommit reads the viewer's value and
 * then hands off to the base commit.
 */
package de.obvara.stage.security.tsa.ui;

import de.obvara.security.tsa.ITSA;
import de.obvara.stage.security.tsa.TSA;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class TSASignatureProfilePage extends CommonTSAPage<TSA> {

	static private final IMessageBundle Msg = PACKAGE.Messages;

	private TSASignerCallViewer signerViewer;

	public TSASignatureProfilePage() {
		super(Msg.getString("TSASignatureProfilePage.title")); //$NON-NLS-1$
	}

	protected void basicUpdateView() {
		// Needs a non-null signature profile; otherwise this throws a NullPointerException.
		signerViewer.setValue(getTSA().getSignatureProfile()
				.getDeclarationBlock());
	}

	public void createControl(Composite parent) {
		Composite cc = new Composite(parent, SWT.NONE);
		setControl(cc);
		cc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout(1, false);
		SWTTools.configureLayout(layout, false);
		cc.setLayout(layout);
		signerViewer = new TSASignerCallViewer(cc, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		signerViewer.getControl().setLayoutData(gd);
	}

	@Override
	protected boolean pageCommit() {
		signerViewer.getValue();
		return super.pageCommit();
	}

	@Override
	protected boolean supports(ITSA tsa) {
		return tsa instanceof TSA;
	}

}
