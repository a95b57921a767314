/*
 * Specializes the common locator control for choosing a file to save to. Browsing opens a save
 * dialog seeded with the nearest existing folder and the current file name. Checking rejects
 * write-protected existing files and gives a warning, without rejecting, when the file already
 * exists.
 */
package com.rentatix.application.wizard;

import com.rentatix.claptz.common.ui.UITools;

import de.obvara.tools.file.FileTools;
import de.obvara.tools.message.IMessageBundle;

import java.io.File;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.widgets.Composite;

public class LocatorSaveControl extends CommonLocatorControl {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public LocatorSaveControl(Composite parent, int style) {
		super(parent, style);
		setSupportDirectory(false);
		setSupportFile(true);
	}

	@Override
	protected String browse(String currentPath) {
		String label = Msg.getString("LocatorSaveControl.QueryFilenameLabel");
		File f = new File(currentPath);
		String defaultName = f.getName();
		// search for an existing parent of the path
		while (f != null && !f.isDirectory()) {
			f = f.getParentFile();
		}
		// For "/data/out/report.txt" where only "/data" exists, the loop stops at "/data" and the
		// default name stays "report.txt". If no ancestor exists, path stays null.
		String path = null;
		if (f != null) {
			path = f.getAbsolutePath();
		}
		return UITools.queryFilenameSave(label, getFilterExtensions(),
				getFilterNames(), path, defaultName, false);
	}

	@Override
	protected boolean checkPath(String path) {
		if (!super.checkPath(path)) {
			return false;
		}
		File file = new File(path);
		if (file.isFile() && FileTools.isReadOnly(file)) {
			fileError(
					path,
					Msg.getString("LocatorSaveControl.FilePathWriteProtected"));
			return false;
		}
		// Here the superclass has accepted the path and it is not a read-only file. An existing
		// file only raises a warning, so overwriting it is still allowed.
		if (file.isFile() && file.exists()) {
			fileExists(path);
			return true;
		} else {
			fileOk(path);
			return true;
		}
	}

	protected void fileExists(String path) {
		String message = Msg.getString("LocatorSaveControl.FilePathExists");
		setMessage(message, IMessageProvider.WARNING);
	}

}
