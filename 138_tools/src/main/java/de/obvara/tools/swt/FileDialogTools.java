package de.obvara.tools.swt;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks the user for files and directories with the native dialogs.
 */
public class FileDialogTools {

	/**
	 * A directory chosen by the user, starting in <code>path</code>; null if cancelled.
	 */
	public static String queryDirectory(Shell shell, String title, String message, String path) {
		DirectoryDialog dialog = new DirectoryDialog(shell, SWT.NONE);
		if (title != null) {
			dialog.setText(title);
		}
		if (message != null) {
			dialog.setMessage(message);
		}
		if (path != null) {
			dialog.setFilterPath(path);
		}
		return dialog.open();
	}

	/**
	 * An existing file chosen by the user (full path); null if cancelled. <code>path</code> is a
	 * directory or a file to start with; <code>defaultExtension</code> is the index of the
	 * filter selected first.
	 */
	public static String queryFilenameLoad(Shell shell, String title, String[] extensions,
			String[] names, String path, int defaultExtension) {
		FileDialog dialog = createDialog(shell, SWT.OPEN, title, extensions, names, path,
				defaultExtension);
		return dialog.open();
	}

	/**
	 * A file name to save to, chosen by the user (full path); null if cancelled. The user is
	 * asked before an existing file is overwritten.
	 */
	public static String queryFilenameSave(Shell shell, String title, String[] extensions,
			String[] names, String path, String filename) {
		// -1 is out of range, so no filter index is set and the dialog keeps its default.
		FileDialog dialog = createDialog(shell, SWT.SAVE, title, extensions, names, path, -1);
		if (filename != null) {
			dialog.setFileName(filename);
		}
		dialog.setOverwrite(true);
		return dialog.open();
	}

	/**
	 * The existing files chosen by the user (full paths); null if cancelled.
	 */
	public static String[] queryFilenamesLoad(Shell shell, String title, String[] extensions,
			String[] names, String path, int defaultExtension) {
		FileDialog dialog = createDialog(shell, SWT.OPEN | SWT.MULTI, title, extensions, names,
				path, defaultExtension);
		// open() gives only the first file; getFileNames gives names relative to getFilterPath, so
		// they are joined to full paths below.
		if (dialog.open() == null) {
			return null;
		}
		String[] files = dialog.getFileNames();
		String[] result = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			result[i] = new File(dialog.getFilterPath(), files[i]).getPath();
		}
		return result;
	}

	private static FileDialog createDialog(Shell shell, int style, String title,
			String[] extensions, String[] names, String path, int defaultExtension) {
		FileDialog dialog = new FileDialog(shell, style);
		if (title != null) {
			dialog.setText(title);
		}
		if (extensions != null) {
			dialog.setFilterExtensions(extensions);
		}
		if (names != null) {
			dialog.setFilterNames(names);
		}
		// A negative or too large index leaves the dialog's default filter.
		if (extensions != null && defaultExtension >= 0 && defaultExtension < extensions.length) {
			dialog.setFilterIndex(defaultExtension);
		}
		// An empty path is ignored like null.
		if (path != null && !path.isEmpty()) {
			File file = new File(path);
			// A path that is not an existing directory is taken as a file: its parent is the start
			// directory and its name is preset. E.g. "/tmp/a.txt" starts in "/tmp" with "a.txt"
			// filled in.
			if (file.isDirectory()) {
				dialog.setFilterPath(file.getPath());
			} else {
				// A bare file name has no parent, so only the name is set.
				if (file.getParent() != null) {
					dialog.setFilterPath(file.getParent());
				}
				dialog.setFileName(file.getName());
			}
		}
		return dialog;
	}

	private FileDialogTools() {
	}
}
