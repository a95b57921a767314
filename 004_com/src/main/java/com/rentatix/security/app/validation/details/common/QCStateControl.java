/*
 * Shows the validation state of a qualified certificate by extending the common state view in two
 * places. The overview gains a QC statements table when the state carries QC info. The main
 * properties gain a validity policy row. Both read the state through getState().
 */
package com.rentatix.security.app.validation.details.common;

import com.rentatix.security.app.validation.details.CommonStateControl;
import com.rentatix.security.app.validation.details.StateNode;

import de.obvara.security.standard.validation.Info;
import de.obvara.security.standard.validation.InfoSet;
import de.obvara.security.validation.IInfoSet;
import de.obvara.security.validation.IQCInfo;
import de.obvara.security.validation.IVSQualificationCertificate;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class QCStateControl extends CommonStateControl {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public QCStateControl(Composite parent, StateNode node) {
		super(parent, node);
	}

	@Override
	protected void customizeOverview(Composite parent) {
		IQCInfo qi = getState().getQcInfo();
		// Without QC info the overview gets nothing extra.
		if (qi != null) {
			QCStatementsControl control = new QCStatementsControl(parent, qi);
			control.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		}
	}

	@Override
	protected IInfoSet getMainProperties() {
		InfoSet result = new InfoSet();
		// Inherited properties come first, so the validity policy is always the last row.
		result.addInfos(super.getMainProperties());
		// append the validity policy
		Info c = new Info(Msg.getString("QCStateControl.LabelValidityPolicy"), "-"); //$NON-NLS-1$ //$NON-NLS-2$
		String policy = getState().getValidityPolicy();
		if (policy != null) {
			c.setText(policy);
		}
		result.addInfo(c);
		return result;
	}

	protected IVSQualificationCertificate getState() {
		// Casts the node; the node passed in must be a QCStateNode whose state is an IVSQualificationCertificate,
		// or this throws ClassCastException.
		return (IVSQualificationCertificate) ((QCStateNode) getNode()).getState();
	}

}
