/*
 * Control for an archive timestamp chain node that adds a digest-algorithm row to the common
 * overview. customizeOverview builds the info set and, when one is returned, places an
 * InfoSetControl that fills the width of the given composite. getState reaches the chain state
 * through getNode, so the node passed in must be an ArchiveTimestampChainStateNode even though the
 * constructor accepts any StateNode.
 */
package com.rentatix.security.method.ers.validation.ui;

import com.rentatix.security.app.validation.details.CommonStateControl;
import com.rentatix.security.app.validation.details.InfoSetControl;
import com.rentatix.security.app.validation.details.StateNode;
import com.rentatix.security.method.ers.validation.ArchiveTimestampChainStateNode;

import de.obvara.security.method.ers.validation.IVSArchiveTimestampChain;
import de.obvara.security.standard.validation.Info;
import de.obvara.security.standard.validation.InfoSet;
import de.obvara.security.validation.IInfoSet;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class ArchiveTimestampChainStateControl extends CommonStateControl {

	private static IMessageBundle Msg = PACKAGE.Messages;

	public ArchiveTimestampChainStateControl(Composite parent, StateNode node) {
		super(parent, node);
	}

	/**
	 * Returns null instead of an empty set so that customizeOverview can skip creating the
	 * control.
	 */
	protected IInfoSet createInfoSet() {
		Info info;
		InfoSet result = new InfoSet();

		// The digest algorithm is passed to Info as returned by the chain state, without a check
		// for null.
		info = new Info(Msg.getString("ArchiveTimestampChainStateControl.LabelDigestAlgorithm"),
				getState().getDigestAlgorithm());
		result.addInfo(info);

		return result.size() > 0 ? result : null;
	}

	@Override
	protected void customizeOverview(Composite control) {
		IInfoSet list = createInfoSet();
		if (list != null) {
			InfoSetControl comp = new InfoSetControl(control, list, false);
			comp.setLayoutData(new GridData(GridData.FILL, 0, true, false));
		}
	}

	@Override
	public ArchiveTimestampChainStateNode getNode() {
		// Throws ClassCastException when the control was created for a node of another type.
		return (ArchiveTimestampChainStateNode) super.getNode();
	}

	protected IVSArchiveTimestampChain getState() {
		return getNode().getState();
	}

}
