/*
 * Property page with one text field for the TSA's policy id. createControl lays out a label and
 * the field in two columns and must run first, because basicUpdateView and pageCommit both use the
 * field. basicUpdateView loads the policy id into the field. pageCommit writes the field's value
 * back to the TSA, then lets the base class finish the commit.
 */
package de.obvara.stage.security.tsa.ui;

import de.obvara.security.tsa.ITSA;
import de.obvara.stage.security.tsa.RandomSerialNumberGenerator;
import de.obvara.stage.security.tsa.TSA;
import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class TSAInfoPage extends CommonTSAPage<TSA> {

	static private final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Field for the policy id; null until createControl runs.
	 */
	private TextViewer cPolicyId;

	public TSAInfoPage() {
		super(Msg.getString("TSAInfoPage.title")); //$NON-NLS-1$
	}

	protected void basicUpdateView() {
		cPolicyId.setValue(getTSA().getPolicyId());
	}

	public void createControl(Composite parent) {
		Composite cc = new Composite(parent, SWT.NONE);
		setControl(cc);
		cc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		cc.setLayout(layout);
		Label label = new Label(cc, SWT.NONE);
		label.setText(Msg.getString("TSAInfoPage.policyId.label")); //$NON-NLS-1$
		cPolicyId = new TextViewer(cc, SWT.BORDER);
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		cPolicyId.getControl().setLayoutData(gd);

	}

	/**
	 * Return <code>true</code> if the serial number generator for the tsas is
	 * configured to be random
	 */
	protected boolean isRandomSerial() {
		return getTSA().getSerialNumberGenerator() instanceof RandomSerialNumberGenerator;
	}

	@Override
	protected boolean pageCommit() {
		// Written before super.pageCommit() so the base class commits the updated value.
		getTSA().setPolicyId(cPolicyId.getValue());
		return super.pageCommit();
	}

	@Override
	protected boolean supports(ITSA tsa) {
		return tsa instanceof TSA;
	}
}
