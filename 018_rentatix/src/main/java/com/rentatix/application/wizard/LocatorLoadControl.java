/*
 * Specializes the common locator control for loading existing files, in single-file or multi-file
 * mode, with either an optional or a required value. Browsing opens a load dialog at the current
 * browse path. In multi-file mode the chosen names are joined with semicolons into one string.
 * checkPath turns that text into locators and accepts it only when their count fits the mode and
 * each locator is an existing non-directory.
 */
package com.rentatix.application.wizard;

import com.rentatix.application.common.ApplicationLocatorFactory;
import com.rentatix.claptz.common.ui.UITools;

import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.FileDialogTools;

import java.io.IOException;

import org.eclipse.swt.widgets.Composite;

/**
 * a Control to load locators
 * 
 * @see de.obvara.tools.locator.ILocator
 */
public class LocatorLoadControl extends CommonLocatorControl {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private boolean supportsMultipleFiles;

	private boolean required;

	public LocatorLoadControl(Composite parent, int style,
			boolean supportsMultipleFiles, boolean required) {
		super(parent, style, supportsMultipleFiles, required);
		setSupportDirectory(false);
		setSupportFile(true);
	}

	@Override
	protected String browse(String currentPath) {
		String value;
		if (isSupportsMultipleFiles()) {
			value = guiQueryFilenamesLoad(getFilterExtensions(),
					getFilterNames());
		} else {
			value = guiQueryFilenameLoad(getFilterExtensions(), getFilterNames());
		}
		return value;
	}

	/**
	 * check if the value is a filename or filenames
	 * 
	 * @see com.rentatix.application.wizard.CommonLocatorControl#checkPath(java.lang.String)
	 */
	@Override
	protected boolean checkPath(String path) {
		try {
			ILocator[] locators = LocatorTools.createLocators(path,
					ApplicationLocatorFactory.get());
			// No locators means the input is empty. That is valid when the value is optional and
			// invalid when it is required.
			if (locators.length == 0) {
				return !isRequired();
			}
			if (!isSupportsMultipleFiles() && locators.length > 1) {
				// more than one file not supported
				return false;
			}
			for (ILocator locator : locators) {
				// only files allowed, the path has to exist and points to a
				// file
				if (!locator.exists() || locator.isDirectory()) {
					return false;
				}
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	protected int getDefaultExtensionIndex() {
		return 0;
	}

	protected String guiQueryFilenameLoad(String[] filterExtensions,
			String[] filterNames) {
		return UITools.queryFilenameLoad(null, filterExtensions, filterNames,
				getBrowsePath(), getDefaultExtensionIndex());
	}

	protected String guiQueryFilenamesLoad(String[] filterExtensions,
			String[] filterNames) {
		String[] values;
		values = FileDialogTools.queryFilenamesLoad(getShell(), null,
				filterExtensions, filterNames, getBrowsePath(),
				getDefaultExtensionIndex());
		if (values == null) {
			return null;
		}
		// Joins with ';' and adds no trailing separator, so {"a.csv", "b.csv"} becomes
		// "a.csv;b.csv" and an empty array gives an empty string.
		StringBuilder buffer = new StringBuilder();
		int i = 0;
		for (String val : values) {
			buffer.append(val);
			if (i < (values.length - 1)) {
				buffer.append(";");
			}
			i++;
		}
		return buffer.toString();
	}

	@Override
	protected void initMemberVariables(Object... args) {
		// Reads the arguments by position, in the order given to the superclass constructor:
		// args[0] is the multi-file flag and args[1] the required flag. Unboxing a null entry
		// throws a NullPointerException.
		supportsMultipleFiles = (Boolean) args[0];
		required = (Boolean) args[1];
	}

	public boolean isRequired() {
		return required;
	}

	public boolean isSupportsMultipleFiles() {
		return supportsMultipleFiles;
	}
}
