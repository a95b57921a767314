package com.rentatix.application.wizard;

import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * A wizard page to save data.
 * 
 */
public class LocatorSavePage extends CommonLocatorPage {
	/** the ID is set to the class name. */
	public static final String ID = LocatorSavePage.class.getName();

	/** the name is set to the ID. */
	public static final String NAME = ID;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public LocatorSavePage(String pageName) {
		super(pageName);
		setTitle(Msg.getString("LocatorSavePage.Title"));
		setDescription(Msg.getString("LocatorSavePage.Description"));
	}

	/**
	 * The return type is narrowed to LocatorSaveControl, so the cast in getLocatorSaveControl
	 * holds for controls built here.
	 */
	@Override
	protected LocatorSaveControl basicCreateLocatorControl(Composite parent) {
		return new LocatorSaveControl(parent,
				SWT.NONE);
	}

	protected LocatorSaveControl getLocatorSaveControl() {
		return (LocatorSaveControl) getLocatorControl();
	}

}
