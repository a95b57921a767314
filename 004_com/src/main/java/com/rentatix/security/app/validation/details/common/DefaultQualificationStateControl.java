/*
 * Detail panel for a qualification state that adds one row to the inherited main properties: the
 * validity policy, shown as "-" when the state has none.
 */
package com.rentatix.security.app.validation.details.common;

import com.rentatix.security.app.validation.details.CommonStateControl;
import com.rentatix.security.app.validation.details.StateNode;

import de.obvara.security.standard.validation.Info;
import de.obvara.security.standard.validation.InfoSet;
import de.obvara.security.validation.IInfoSet;
import de.obvara.security.validation.IVSQualification;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.widgets.Composite;

public class DefaultQualificationStateControl extends CommonStateControl {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public DefaultQualificationStateControl(Composite parent, StateNode node) {
		super(parent, node);
	}

	@Override
	protected IInfoSet getMainProperties() {
		InfoSet infoSet = new InfoSet();
		// The inherited rows come first, so the policy row always ends the list.
		infoSet.addInfos(super.getMainProperties());
		Info infoScheme = new Info(
				Msg
						.getString("DefaultQualificationStateControl.LabelValidityPolicy"), "-"); //$NON-NLS-1$ //$NON-NLS-2$
		String validityPolicy = getState().getValidityPolicy();
		if (validityPolicy != null) {
			infoScheme.setText(validityPolicy);
		}
		infoSet.addInfo(infoScheme);
		return infoSet;
	}

	protected IVSQualification getState() {
		// Casts the node to DefaultQualificationStateNode before reading the state, so this
		// control only works with that node type or its subclasses.
		return (IVSQualification) ((DefaultQualificationStateNode) getNode())
				.getState();
	}

}
