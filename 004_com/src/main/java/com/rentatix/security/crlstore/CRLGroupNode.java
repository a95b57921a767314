package com.rentatix.security.crlstore;

import org.eclipse.swt.widgets.Composite;

/**
 * Tree node of crl store tool that represents a crl group node.
 */
public class CRLGroupNode extends CRLNodeBase {

	/**
	 * Plain group node; getIconName returns a resource path, not a file name with extension.
	 */
	public CRLGroupNode() {
		super();
	}

	@Override
	public ICRLControl createControl(Composite parent, CRLStoreDialog context) {
		return new CRLGroupControl(parent, this);
	}

	public String getIconName() {
		return "icons/folder";
	}

}
