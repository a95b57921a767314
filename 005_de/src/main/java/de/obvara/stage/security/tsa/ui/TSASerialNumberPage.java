/*
 * Property page for the size setting of a TSA's serial number generator, which takes effect only
 * when that generator is a RandomSerialNumberGenerator. basicUpdateView reads the size into an
 * integer field, and pageCommit writes the field back. For any other generator, both methods leave
 * the field and the TSA untouched. createControl must run first because both methods use the
 * field.
 */
package de.obvara.stage.security.tsa.ui;

import de.obvara.security.tsa.ITSA;
import de.obvara.stage.security.tsa.RandomSerialNumberGenerator;
import de.obvara.stage.security.tsa.TSA;
import de.obvara.swt.viewer.common.IntegerViewer;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class TSASerialNumberPage extends CommonTSAPage<TSA> {

	static private final IMessageBundle Msg = PACKAGE.Messages;

	private IntegerViewer cSize;

	public TSASerialNumberPage() {
		super(Msg.getString("TSASerialNumberPage.title")); //$NON-NLS-1$
	}

	protected void basicUpdateView() {
		// For a non-random generator nothing is loaded into the field.
		if (isRandomSerial()) {
			RandomSerialNumberGenerator snGenerator = (RandomSerialNumberGenerator) getTSA()
					.getSerialNumberGenerator();
			cSize.setValue(snGenerator.getSize());
		}
	}

	public void createControl(Composite parent) {
		Composite cc = new Composite(parent, SWT.NONE);
		setControl(cc);
		cc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		cc.setLayout(layout);
		Label label = new Label(cc, SWT.NONE);
		label.setText(Msg.getString("TSASerialNumberPage.size.label")); //$NON-NLS-1$
		cSize = new IntegerViewer(cc, SWT.BORDER);
		GridData gd = new GridData(SWT.NONE, SWT.NONE, false, false);
		// The fixed 40-pixel hint and no grabbing of extra space keep the field narrow.
		gd.widthHint = 40;
		cSize.getControl().setLayoutData(gd);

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
		// The generator is read from the TSA again at commit time, and the size is stored only if
		// it is a random generator.
		if (isRandomSerial()) {
			RandomSerialNumberGenerator snGenerator = (RandomSerialNumberGenerator) getTSA()
					.getSerialNumberGenerator();
			snGenerator.setSize(cSize.intValue());
		}
		return super.pageCommit();
	}

	@Override
	protected boolean supports(ITSA ca) {
		return ca instanceof TSA;
	}
}
