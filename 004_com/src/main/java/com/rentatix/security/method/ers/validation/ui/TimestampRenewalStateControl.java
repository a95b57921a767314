/*
 * Shows the details of a timestamp renewal validation state in an SWT panel. customizeOverview
 * asks createInfoSet for labelled rows: signature algorithm, key bit size, validity end and
 * renewal date. It shows them in an InfoSetControl spanning the panel's width. Each value is read
 * through getState from the node passed to the constructor, which getNode casts to
 * TimestampRenewalStateNode.
 */
package com.rentatix.security.method.ers.validation.ui;

import com.rentatix.security.app.validation.details.CommonStateControl;
import com.rentatix.security.app.validation.details.InfoSetControl;
import com.rentatix.security.app.validation.details.StateNode;
import com.rentatix.security.method.ers.validation.TimestampRenewalStateNode;

import de.obvara.security.method.ers.validation.IVSTimestampRenewal;
import de.obvara.security.standard.validation.Info;
import de.obvara.security.standard.validation.InfoSet;
import de.obvara.security.validation.IInfoSet;
import de.obvara.tools.message.IMessageBundle;

import java.text.DateFormat;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class TimestampRenewalStateControl extends CommonStateControl {
	private static IMessageBundle Msg = PACKAGE.Messages;

	private final static DateFormat DATE_FORMAT = DateFormat
			.getDateTimeInstance();

	public TimestampRenewalStateControl(Composite parent, StateNode node) {
		super(parent, node);
	}

	protected IInfoSet createInfoSet() {
		// Rows appear in the order they are added; the key size is turned into text with
		// String.valueOf, so a size of 2048 shows as 2048.
		InfoSet infoSet = new InfoSet();
		// algorithm
		infoSet
				.addInfo(new Info(
						Msg
								.getString("TimestampRenewalStateControl.LabelSignatureAlgorithm"),
						getState().getSignatureAlgorithm()));
		// key size
		infoSet.addInfo(new Info(Msg
				.getString("TimestampRenewalStateControl.LabelKeyBitSize"),
				String.valueOf(getState().getKeyBitSize())));
		// validity end
		Info validityEnd = new Info(
				Msg
						.getString("TimestampRenewalStateControl.LabelValidityEnd"));
		// Without a validity end date the row keeps only its label but is still added.
		Date val = getState().getValidityEndDate();
		if (val != null) {
			validityEnd.setText(DATE_FORMAT.format(val));
		}
		infoSet.addInfo(validityEnd);
		// renewal date
		Info timestamp = new Info(
				Msg.getString("TimestampRenewalStateControl.LabelRenewal"));
		// The renewal date reuses the variable, and a null date leaves that row blank as well.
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
			GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
			infoSetControl.setLayoutData(gd);
		}
	}

	@Override
	public TimestampRenewalStateNode getNode() {
		// The cast needs a TimestampRenewalStateNode from the constructor, or getState fails with
		// a ClassCastException.
		return (TimestampRenewalStateNode) super.getNode();
	}

	protected IVSTimestampRenewal getState() {
		return getNode().getState();
	}

}
