/*
 * Device-based export wizard that also holds the certificate node it exports.
 * CommonCertificateNodeExporterWizardFactory stores the node right after construction, and
 * subclasses read it through getNode.
 */
package com.rentatix.security.certstore.export;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.security.certstore.ICertificateNode;

import de.obvara.tools.functor.IArgs;

public abstract class CommonCertificateNodeExporterWizard extends
		DeviceBasedCertificateExporterWizard {

	private ICertificateNode node;

	public CommonCertificateNodeExporterWizard(IWizardFactory factory,
			IArgs args) {
		super(factory, args);
	}

	public ICertificateNode getNode() {
		return node;
	}

	public void setNode(ICertificateNode node) {
		this.node = node;
	}

}
