/*
 * Wizard page that takes its title from the message bundle and builds a DirectoryLocatorControl
 * with no extra style bits as its locator control, so its input accepts directories only.
 */
package com.rentatix.application.wizard;

import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * A wizard page for directories
 * 
 */
public class DirectoryLocatorPage extends CommonLocatorPage {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final String PAGE_NAME = "LocatorPage";

	public DirectoryLocatorPage(String pageName) {
		super(pageName);
		setTitle(Msg.getString("DirectoryLocatorPage.TitlePage"));
	}

	@Override
	protected CommonLocatorControl basicCreateLocatorControl(Composite parent) {
		return new DirectoryLocatorControl(parent,
				SWT.NONE);
	}

}
