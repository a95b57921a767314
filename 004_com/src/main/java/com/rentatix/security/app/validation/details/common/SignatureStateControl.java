/*
 * Builds the view for a signature node. Its overview shows a list of label/value rows: the digest
 * count always, then the signature algorithm name and the signature bytes as hex text when the
 * mathematical signature state provides them. createInfoSet returns null for an empty set, and
 * customizeOverview then adds nothing. getSignatureState() casts the node's state, so this control
 * needs a node whose state is an IVSSignature.
 */
package com.rentatix.security.app.validation.details.common;

import com.rentatix.security.app.validation.details.CommonStateControl;
import com.rentatix.security.app.validation.details.InfoSetControl;
import com.rentatix.security.app.validation.details.StateNode;

import de.obvara.security.standard.validation.Info;
import de.obvara.security.standard.validation.InfoSet;
import de.obvara.security.validation.IInfoSet;
import de.obvara.security.validation.IVSMathematicalSignature;
import de.obvara.security.validation.IVSSignature;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class SignatureStateControl extends CommonStateControl {

	final static private IMessageBundle Msg = PACKAGE.Messages;

	public SignatureStateControl(Composite parent, StateNode node) {
		super(parent, node);
	}

	protected IInfoSet createInfoSet() {
		InfoSet detailsModel = new InfoSet();
		Info info = new Info(Msg.getString("SignatureStateControl.LabelDigestsCount",//$NON-NLS-1$
				new Object[0]));
		// The count row is added in every case. For example, three digest states show "3".
		info.setText(String.valueOf(this.getSignatureState().getDigestStates().size()));
		detailsModel.addInfo(info);
		IVSMathematicalSignature signatureState = this.getSignatureState().getSignatureState();
		if (signatureState != null) {
			// The algorithm row is added only when the algorithm spec exists and its algorithm
			// name is non-null.
			String algorithmName = signatureState.getSignatureAlgorithmSpec() == null ? null : signatureState.getSignatureAlgorithmSpec().getAlgorithm().getName();
			if (algorithmName != null) {
				Info signatureAlgoInfo = new Info(Msg.getString("SignatureStateControl.LabelSignatureAlgorithm",//$NON-NLS-1$
						new Object[0]));
				signatureAlgoInfo.setText(algorithmName);
				detailsModel.addInfo(signatureAlgoInfo);
			}
			byte[] signature = signatureState.getSignature();
			if (signature != null) {
				Info signatureInfo = new Info(
						Msg.getString("SignatureStateControl.LabelSignature",//$NON-NLS-1$
								new Object[0]));
				// The raw signature bytes are shown as a hex string produced by HexTools.
				signatureInfo.setText(HexTools.bytesToHexString(signature));
				detailsModel.addInfo(signatureInfo);
			}
		}
		if (detailsModel.size() > 0) {
			return detailsModel;
		}
		// Null means there are no rows to show, and customizeOverview then skips the control.
		return null;
	}

	@Override
	protected void customizeOverview(Composite parent) {
		IInfoSet infoSet = createInfoSet();
		if (infoSet != null) {
			InfoSetControl infoControl = new InfoSetControl(parent, infoSet, false);
			// The info control fills the overview's width but keeps its natural height.
			infoControl.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		}
	}

	protected IVSSignature getSignatureState(){
		return (IVSSignature) this.getNode().getState();
	}
	
}
