/*
 * Specializes the common locator control for choosing a directory. The constructor turns directory
 * support on and file support off, browsing opens a directory dialog whose title and text come
 * from the message bundle, and a path is accepted only if it resolves to a directory locator.
 */
package com.rentatix.application.wizard;

import com.rentatix.application.common.ApplicationLocatorFactory;
import com.rentatix.claptz.common.ui.UITools;

import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;

import org.eclipse.swt.widgets.Composite;

/**
 * A Control to select a directory.
 * 
 */
public class DirectoryLocatorControl extends CommonLocatorControl {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public DirectoryLocatorControl(Composite parent, int style) {
		super(parent, style);
		setSupportDirectory(true);
		setSupportFile(false);
	};

	@Override
	protected String browse(String currentPath) {
		return UITools.queryDirectory(
				Msg.getString("DirectoryLocatorPage.TitleBrowseDirectory"),
				Msg.getString("DirectoryLocatorPage.MessageBrowseDirectory"),
				currentPath);
	}

	/**
	 * Check if the value is a directory
	 * 
	 * @see com.rentatix.application.wizard.CommonLocatorControl#checkPath(java.lang.String)
	 */
	@Override
	protected boolean checkPath(String path) {
		try {
			ILocator locator = LocatorTools.createLocator(path,
					ApplicationLocatorFactory.get(), null);
			// A null locator and an IOException both end in false, so either one marks the path as
			// invalid.
			return (locator != null && locator.isDirectory());
		} catch (IOException e) {
		}
		return false;
	}
}
