/*
 * Detail control for a certificate-path validation state: it shows the common state properties and
 * adds one row for the path's validation model.
 */
package com.rentatix.security.app.validation.details.common;

import com.rentatix.security.app.validation.details.CommonStateControl;
import com.rentatix.security.app.validation.details.StateNode;

import de.obvara.security.standard.validation.Info;
import de.obvara.security.standard.validation.InfoSet;
import de.obvara.security.validation.IInfoSet;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.widgets.Composite;

public class CertificatePathStateControl extends CommonStateControl {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public CertificatePathStateControl(Composite parent, StateNode node) {
		super(parent, node);
	}

	/**
	 * Copies the superclass rows into a new set, then appends the model row with "-" as the
	 * default; for example, a state whose getValidationModel() returns null shows "-". The cast
	 * requires the node's state to be an IVSCertificatePath.
	 */
	protected IInfoSet getMainProperties() {
		InfoSet infoSet = new InfoSet();
		infoSet.addInfos(super.getMainProperties());
		String keyLabel = Msg.getString("CertificatePathStateControl.LabelValidationModel");
		Info info = new Info(keyLabel, "-");
		String value = ((IVSCertificatePath) getNode().getState()).getValidationModel();
		if (value != null) {
			info.setText(value);
		}
		infoSet.addInfo(info);
		return infoSet;
	}

}
