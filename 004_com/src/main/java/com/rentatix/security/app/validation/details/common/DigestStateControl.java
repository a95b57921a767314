/*
 * Detail panel for a digest check. The overview shows an info set with the digest algorithm, the
 * calculated digest and the reference digest in hex. Each row is added only when its value is
 * present, and when none is present no info control is created at all. A change history tab lists
 * the descriptions of the subsequent changes reported by the state. The tab is left out when the
 * state returns no change list.
 */
package com.rentatix.security.app.validation.details.common;

import com.rentatix.security.app.validation.details.CommonStateControl;
import com.rentatix.security.app.validation.details.InfoSetControl;
import com.rentatix.security.app.validation.details.MessagesControl;
import com.rentatix.security.app.validation.details.StateNode;

import de.obvara.security.standard.validation.Info;
import de.obvara.security.standard.validation.InfoSet;
import de.obvara.security.validation.IDocumentChange;
import de.obvara.security.validation.IInfoSet;
import de.obvara.security.validation.IVSDigest;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class DigestStateControl extends CommonStateControl {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public DigestStateControl(Composite parent, StateNode node) {
		super(parent, node);
	}

	@Override
	protected void createCustomTabs() {
		List<IValidationMessage> messages = getChangeMessages();
		// Only a null list suppresses the tab; an empty list still produces it, with no messages.
		if (messages == null) {
			return;
		}
		Composite container = createTabComposite(Msg
				.getString("DigestStateControl.LabelChangeHistory")); //$NON-NLS-1$
		MessagesControl messagesControl = new MessagesControl(container, false);
		messagesControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));
		messagesControl.setMessages(messages);
	}

	protected IInfoSet createInfoSet() {
		InfoSet infoSet = new InfoSet();
		IVSDigest state = (IVSDigest) getNode().getState();
		// The algorithm name is read only when an algorithm spec exists; otherwise the algorithm
		// row is skipped.
		String digestAlgorithm = state.getAlgorithmSpec() == null ? null : state.getAlgorithmSpec().getAlgorithm().getName();
		if (digestAlgorithm != null) {
			Info infoAlgo = new Info(
					Msg.getString("DigestStateControl.LabelDigestAlgorithm")); //$NON-NLS-1$
			infoAlgo.setText(digestAlgorithm);
			infoSet.addInfo(infoAlgo);
		}
		byte[] calculatedDigest = state.getCalculatedDigest();
		if (calculatedDigest != null) {
			Info infoCalculatedDigest = new Info(
					Msg.getString("DigestStateControl.LabelCalculatedDigest")); //$NON-NLS-1$
			infoCalculatedDigest.setText(HexTools
					.bytesToHexString(calculatedDigest));
			infoSet.addInfo(infoCalculatedDigest);
		}
		byte[] referenceDigest = state.getReferenceDigest();
		if (referenceDigest != null) {
			Info infoSignedDigest = new Info(Msg
					.getString("DigestStateControl.LabelSignedDigest")); //$NON-NLS-1$
			infoSignedDigest.setText(HexTools.bytesToHexString(referenceDigest));
			infoSet.addInfo(infoSignedDigest);
		}

		// Returning null rather than an empty set lets customizeOverview skip building the
		// InfoSetControl.
		if (infoSet.size() > 0) {
			return infoSet;
		}
		return null;
	}

	@Override
	protected void customizeOverview(Composite overview) {
		IInfoSet infoSet = createInfoSet();
		if (infoSet != null) {
			InfoSetControl infoSetControl = new InfoSetControl(overview,
					infoSet, false);
			infoSetControl.setLayoutData(new GridData(SWT.FILL, SWT.NONE,
					true, false));
		}
	}

	protected List<IValidationMessage> getChangeMessages() {
		List<IDocumentChange> changes = getChanges();
		if (changes == null) {
			return null;
		}
		List<IValidationMessage> result = new ArrayList<IValidationMessage>();
		// Produces one message per change, in the order the state lists the changes.
		for (IDocumentChange change : changes) {
			result.add(change.getDescription());
		}
		return result;
	}

	protected List<IDocumentChange> getChanges() {
		IVSDigest state = (IVSDigest) getNode().getState();
		// Reads straight from the node's state each time, so the tab and the list always agree
		// with it.
		return state.getSubsequentChanges();
	}

}
