package com.rentatix.claptz.common.ui;

import de.obvara.app.activity.common.DialogMapper;
import de.obvara.app.activity.common.FileDialog;

/**
 * Asks the user for file and directory names with the file dialog of the toolkit in use,
 * parented to the current top level component.
 */
public class UITools {

	/**
	 * The directory the user chose, null if cancelled.
	 */
	public static String queryDirectory(String title, String message, String path) {
		FileDialog dialog = FileDialog.createDirectory(DialogMapper.get().getTopLevelComponent(),
				title, message, path);
		return open(dialog);
	}

	/**
	 * The name of the file to load the user chose, null if cancelled.
	 */
	public static String queryFilenameLoad(String title, String[] extensions, String[] names,
			String path) {
		// Index 0 selects the first entry of extensions first.
		return queryFilenameLoad(title, extensions, names, path, 0);
	}

	/**
	 * The name of the file to load the user chose, null if cancelled; the filter at
	 * <code>defaultExtensionIndex</code> is selected first.
	 */
	public static String queryFilenameLoad(String title, String[] extensions, String[] names,
			String path, int defaultExtensionIndex) {
		FileDialog dialog = FileDialog.createFilenameLoad(DialogMapper.get()
				.getTopLevelComponent(), title, extensions, names, path);
		// The index is handed on as it is; it refers to an entry of extensions.
		dialog.setDefaultExtensionIndex(defaultExtensionIndex);
		return open(dialog);
	}

	/**
	 * The name of the file to save to the user chose, null if cancelled. With
	 * <code>checkOverwrite</code> the user confirms overwriting an existing file.
	 */
	public static String queryFilenameSave(String title, String[] extensions, String[] names,
			String path, String filename, boolean checkOverwrite) {
		FileDialog dialog = FileDialog.createFilenameSave(DialogMapper.get()
				.getTopLevelComponent(), title, extensions, names, path, filename,
				checkOverwrite);
		return open(dialog);
	}

	private static String open(FileDialog dialog) {
		dialog.open();
		String result = dialog.getResultName();
		// An empty result name counts as a cancel too, so callers only need to test for null.
		if (result == null || result.length() == 0) {
			return null;
		}
		return result;
	}

	private UITools() {
		super();
	}
}
