/*
 * Overview panel for a mathematical signature state. createInfoSet gathers up to three rows:
 * signature algorithm, encoding scheme and the signature as hex. customizeOverview adds an
 * InfoSetControl for them only when at least one row exists.
 */
package com.rentatix.security.app.validation.details.common;

import com.rentatix.security.app.validation.details.CommonStateControl;
import com.rentatix.security.app.validation.details.InfoSetControl;

import de.obvara.security.standard.validation.Info;
import de.obvara.security.standard.validation.InfoSet;
import de.obvara.security.validation.IInfoSet;
import de.obvara.security.validation.IVSMathematicalSignature;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class MathematicalSignatureStateControl extends CommonStateControl {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public MathematicalSignatureStateControl(Composite parent,
			MathematicalSignatureStateNode node) {
		super(parent, node);
	}

	/**
	 * Each row is added only when its value is non-null. A missing state or algorithm spec
	 * therefore leaves the set empty, and null is returned instead of an empty set.
	 */
	protected IInfoSet createInfoSet() {
		InfoSet infoSet = new InfoSet();
		Info info;
		IVSMathematicalSignature state = getSignatureState();
		if (state != null) {
			// A null algorithm spec gives a null name and so skips the row; the spec's algorithm
			// itself is read without a null check.
			String alg = state.getSignatureAlgorithmSpec() == null ? null : state.getSignatureAlgorithmSpec().getAlgorithm().getName();
			if (alg != null) {
				info = new Info(
						Msg.getString("SignatureStateControl.LabelSignatureAlgorithm")); //$NON-NLS-1$
				info.setText(alg);
				infoSet.addInfo(info);
			}
			// Skips the encoding row when the spec or the algorithm's encoding algorithm is null.
			String encalg = state.getSignatureAlgorithmSpec() == null || state.getSignatureAlgorithmSpec().getAlgorithm().getEncodingAlgorithm() == null ? null : state.getSignatureAlgorithmSpec().getAlgorithm().getEncodingAlgorithm().getName();
			if (encalg != null) {
				info = new Info(
						Msg.getString("SignatureStateControl.LabelEncodingScheme")); //$NON-NLS-1$
				info.setText(encalg);
				infoSet.addInfo(info);
			}
			byte[] sig = state.getSignature();
			if (sig != null) {
				info = new Info(
						Msg.getString("SignatureStateControl.LabelSignature")); //$NON-NLS-1$
				// Raw signature bytes are shown as a hex string.
				info.setText(HexTools.bytesToHexString(sig));
				infoSet.addInfo(info);
			}
		}
		if (infoSet.size() > 0) {
			return infoSet;
		}
		return null;
	}

	@Override
	protected void customizeOverview(Composite overview) {
		IInfoSet infoSet = createInfoSet();
		// With nothing to show, no InfoSetControl is created and the overview stays as the
		// superclass built it.
		if (infoSet == null) {
			return;
		}
		InfoSetControl infoSetControl = new InfoSetControl(overview, infoSet,
				false);
		GridData data = new GridData(SWT.FILL, SWT.NONE, true, false);
		infoSetControl.setLayoutData(data);
	}

	/**
	 * The constructor only accepts a MathematicalSignatureStateNode, whose constructor only takes
	 * an IVSMathematicalSignature; this cast relies on that pairing.
	 */
	protected IVSMathematicalSignature getSignatureState() {
		return (IVSMathematicalSignature) getNode().getState();
	}
}
