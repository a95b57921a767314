/*
 * Shows the details of a hash-tree renewal validation state in an SWT panel. When the panel is
 * built, customizeOverview asks createInfoSet for three labelled rows: digest algorithm, validity
 * end and renewal date. It then places them in an InfoSetControl that stretches across the panel.
 * The state behind every row is read through getNode, from the node handed to the constructor.
 */
package com.rentatix.security.method.ers.validation.ui;

import com.rentatix.security.app.validation.details.CommonStateControl;
import com.rentatix.security.app.validation.details.InfoSetControl;
import com.rentatix.security.app.validation.details.StateNode;
import com.rentatix.security.method.ers.validation.HashtreeRenewalStateNode;

import de.obvara.security.method.ers.validation.IVSHashtreeRenewal;
import de.obvara.security.standard.validation.Info;
import de.obvara.security.standard.validation.InfoSet;
import de.obvara.security.validation.IInfoSet;
import de.obvara.tools.message.IMessageBundle;

import java.text.DateFormat;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class HashtreeRenewalStateControl extends CommonStateControl {
	private static IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * A single formatter, in the default locale's date-time style, renders both dates.
	 */
	private final static DateFormat DATE_FORMAT = DateFormat
			.getDateTimeInstance();

	public HashtreeRenewalStateControl(Composite parent, StateNode node) {
		super(parent, node);
	}

	protected IInfoSet createInfoSet() {
		InfoSet infoSet = new InfoSet();
		// algorithm
		infoSet.addInfo(new Info(Msg
				.getString("HashtreeRenewalStateControl.LabelDigestAlgorithm"),
				getState().getDigestAlgorithm()));
		// validity end
		Info validityEnd = new Info(
				Msg.getString("HashtreeRenewalStateControl.LabelValidityEnd"));
		// A missing validity end date leaves the row with its label only; the row is still added,
		// so the panel keeps the same rows in the same order.
		Date val = getState().getValidityEndDate();
		if (val != null) {
			validityEnd.setText(DATE_FORMAT.format(val));
		}
		infoSet.addInfo(validityEnd);
		// renewal date
		Info timestamp = new Info(
				Msg.getString("HashtreeRenewalStateControl.LabelRenewal"));
		// The same variable is reused for the renewal date, and a null date is handled the same
		// way as above.
		val = getState().getRenewalDate();
		if (val != null) {
			timestamp.setText(DATE_FORMAT.format(val));
		}
		infoSet.addInfo(timestamp);
		if (infoSet.size() > 0) {
			return infoSet;
		}
		return null;
	}

	@Override
	protected void customizeOverview(Composite panel) {
		IInfoSet infoSet = createInfoSet();
		if (infoSet != null) {
			InfoSetControl infoSetControl = new InfoSetControl(panel, infoSet,
					false);
			// Fills the width and takes spare horizontal space, but keeps its natural height.
			GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
			infoSetControl.setLayoutData(gd);
		}
	}

	@Override
	public HashtreeRenewalStateNode getNode() {
		// The cast assumes the constructor got a HashtreeRenewalStateNode; any other StateNode
		// fails here with a ClassCastException on the first getState call.
		return (HashtreeRenewalStateNode) super.getNode();
	}

	protected IVSHashtreeRenewal getState() {
		return getNode().getState();
	}

}
