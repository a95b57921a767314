/*
 * Top-level node under which CRLStore creates named groups; it has no detail control, since
 * createControl returns null.
 */
package com.rentatix.security.crlstore;

import org.eclipse.swt.widgets.Composite;

public class CRLGroupLibrary extends CRLNodeBase {

	public CRLGroupLibrary() {
		super();
	}

	@Override
	public ICRLControl createControl(Composite parent, CRLStoreDialog context) {
		return null;
	}
}
