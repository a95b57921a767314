/*
 * Concrete state control that adds nothing beyond the common tabs and overview.
 */
package com.rentatix.security.app.validation.details;

import org.eclipse.swt.widgets.Composite;

public class DefaultStateControl extends CommonStateControl {
	public DefaultStateControl(Composite parent, StateNode node) {
		super(parent, node);
	}
}
