/*
 * Wizard page that holds the two options for a LocatorLoadControl and passes them in when it
 * creates the control. By default it accepts one required file.
 */
package com.rentatix.application.wizard;

import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class LocatorLoadPage extends CommonLocatorPage {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private boolean supportsMultipleFiles = false;

	private boolean required = true;

	public LocatorLoadPage(String pageName) {
		super(pageName);
		setTitle(Msg.getString("LocatorLoadPage.TitlePage"));
	}

	@Override
	protected CommonLocatorControl basicCreateLocatorControl(Composite parent) {
		// The flags are read only here, so setRequired and setSupportsMultipleFiles take effect
		// only if they are called before the control is built. Page completion is then set from
		// the new control's state.
		LocatorLoadControl control = new LocatorLoadControl(parent, SWT.NONE,
				isSupportsMultipleFiles(), isRequired());
		this.setPageComplete(control.isComplete());
		return control;
	}

	public boolean isRequired() {
		return required;
	}

	public boolean isSupportsMultipleFiles() {
		return supportsMultipleFiles;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public void setSupportsMultipleFiles(boolean supportsMultipleFiles) {
		this.supportsMultipleFiles = supportsMultipleFiles;
	}

}
