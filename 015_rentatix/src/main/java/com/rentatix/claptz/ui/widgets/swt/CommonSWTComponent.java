/*
 * Base for SWT-backed components. It reads an optional tool tip from the "tip" attribute and
 * narrows the control to an SWT Control. It also gives subclasses the parent's control as the
 * Composite to create widgets in. apply returns true and initialize does nothing unless a subclass
 * overrides them.
 */
package com.rentatix.claptz.ui.widgets.swt;

import com.rentatix.claptz.ui.widgets.CommonComponent;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.IElement;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class CommonSWTComponent extends CommonComponent {

	private String tip;

	protected CommonSWTComponent() {
		super();
	}

	@Override
	public boolean apply() {
		return true;
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		tip = element.attributeValue("tip", null);
	}

	@Override
	public Control getControl() {
		return (Control) super.getControl();
	}

	protected Composite getParentComposite() {
		// The parent's control must be a Composite, or this cast throws ClassCastException.
		return (Composite) getParent().getControl();
	}

	public String getTip() {
		return tip;
	}

	@Override
	public void initialize() {
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

}
