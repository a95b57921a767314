/*
 * A save page that uses the appendable control and maps its exists action to two boolean wizard
 * arguments, whose names are set through setters. readValues turns the wizard's arguments, or the
 * configured defaults, into an action on the control. pageCommit writes the control's current
 * action back as the two flags. The argument names must be set before either method runs.
 */
package com.rentatix.application.common.ui;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * A {@link IWizardPage} implementation that asks the user for a file
 * destination to store a document with append/overwrite UI extension.
 * 
 */
public class AppendableLocatorSavePage extends LocatorSavePage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private String argumentNameAppend;

	private String argumentNameOverwrite;

	private boolean defaultAppend;

	private boolean defaultOverwrite;

	public AppendableLocatorSavePage(String title) {
		super(title);
	}

	@Override
	protected AppendableLocatorSaveControl basicCreateLocatorControl(
			Composite composite) {
		// Factory override so the base page builds the appendable control; the cast in
		// getLocatorSaveControl relies on this.
		return new AppendableLocatorSaveControl(
				composite, SWT.NONE);
	}

	public String getArgumentNameAppend() {
		return argumentNameAppend;
	}

	public String getArgumentNameOverwrite() {
		return argumentNameOverwrite;
	}

	@Override
	protected AppendableLocatorSaveControl getLocatorSaveControl() {
		return (AppendableLocatorSaveControl) super.getLocatorSaveControl();
	}

	public boolean isDefaultAppend() {
		return defaultAppend;
	}

	public boolean isDefaultOverwrite() {
		return defaultOverwrite;
	}

	@Override
	protected boolean pageCommit() {
		// APPEND gives append=true and overwrite=false, OVERWRITE gives false and true, and
		// CREATENEW or null gives false for both. Both flags are always written, so a true value
		// from an earlier commit is replaced.
		AppendableLocatorSaveControl.EnumExistsAction action = getLocatorSaveControl()
				.getCurrentExistsAction();
		boolean append = false;
		boolean overwrite = false;
		if (action == AppendableLocatorSaveControl.EnumExistsAction.APPEND) {
			append = true;
		} else if (action == AppendableLocatorSaveControl.EnumExistsAction.OVERWRITE) {
			overwrite = true;
		}
		getArgs().put(getArgumentNameAppend(), append);
		getArgs().put(getArgumentNameOverwrite(), overwrite);
		return super.pageCommit();
	}

	@Override
	protected void readValues() {
		super.readValues();
		// Append takes priority: when both arguments are true, APPEND is chosen, and CREATENEW is
		// chosen only when neither is true. Example: with no arguments, defaultAppend false and
		// defaultOverwrite true, the append check yields false and the overwrite check yields
		// true, so OVERWRITE is chosen.
		IArgs argSource = getWizard().getArgs();
		if (ArgTools.getBool(argSource, getArgumentNameAppend(),
				isDefaultAppend())) {
			getLocatorSaveControl().setCurrentExistsAction(
					AppendableLocatorSaveControl.EnumExistsAction.APPEND);
		} else if (ArgTools.getBool(argSource, getArgumentNameOverwrite(),
				isDefaultOverwrite())) {
			getLocatorSaveControl().setCurrentExistsAction(
					AppendableLocatorSaveControl.EnumExistsAction.OVERWRITE);
		} else {
			getLocatorSaveControl().setCurrentExistsAction(
					AppendableLocatorSaveControl.EnumExistsAction.CREATENEW);
		}
	}

	public void setArgumentNameAppend(String argumentName) {
		this.argumentNameAppend = argumentName;
	}

	public void setArgumentNameOverwrite(String argumentName) {
		this.argumentNameOverwrite = argumentName;
	}

	public void setDefaultAppend(boolean defaultAppend) {
		this.defaultAppend = defaultAppend;
	}

	public void setDefaultOverwrite(boolean defaultOverwrite) {
		this.defaultOverwrite = defaultOverwrite;
	}

}
