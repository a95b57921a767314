package de.obvara.app.activity.common;

import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

import java.io.File;

/**
 * A wrapper for the simple file dialog.
 * 
 * 
 */
public class FileDialog extends Dialog {

	/**
	 * A directory query, in which extensions, names and the load flag keep their defaults.
	 */
	public static FileDialog createDirectory(IComponent parent, String title,
			String message, String path) {
		FileDialog fileDialog = new FileDialog(parent);
		fileDialog.setTitle(title);
		fileDialog.setMessage(message);
		fileDialog.setPath(path);
		fileDialog.setQueryDirectory(true);
		return fileDialog;
	}

	public static FileDialog createFilenameLoad(IComponent parent,
			String title, String[] extensions, String[] names, String path) {
		FileDialog fileDialog = new FileDialog(parent);
		fileDialog.setTitle(title);
		fileDialog.setExtensions(extensions);
		fileDialog.setNames(names);
		fileDialog.setPath(path);
		fileDialog.setQueryDirectory(false);
		fileDialog.setQueryLoad(true);
		return fileDialog;
	}

	public static FileDialog createFilenameSave(IComponent parent,
			String title, String[] extensions, String[] names, String path,
			String filename, boolean checkOverwrite) {
		FileDialog fileDialog = new FileDialog(parent);
		fileDialog.setTitle(title);
		fileDialog.setExtensions(extensions);
		fileDialog.setNames(names);
		fileDialog.setPath(path);
		fileDialog.setFilename(filename);
		fileDialog.setCheckOverwrite(checkOverwrite);
		fileDialog.setQueryDirectory(false);
		fileDialog.setQueryLoad(false);
		return fileDialog;
	}

	/**
	 * Sets both the directory and load flags, so the renderer decides how to treat the
	 * combination.
	 */
	public static FileDialog queryFileOrDirectory(IComponent parent,
			String title, String[] extensions, String[] names, String path) {
		FileDialog fileDialog = new FileDialog(parent);
		fileDialog.setTitle(title);
		fileDialog.setExtensions(extensions);
		fileDialog.setNames(names);
		fileDialog.setPath(path);
		fileDialog.setQueryDirectory(true);
		fileDialog.setQueryLoad(true);
		return fileDialog;
	}

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * The message shown above the entry field
	 */
	private String message;

	/**
	 * The path to display at start.
	 */
	private String path;

	/**
	 * The extensions that should be offered.
	 */
	private String[] extensions;

	/**
	 * The names to use for the extensions.
	 */
	private String[] names;

	/**
	 * The string typed in by the user.
	 */
	private String resultName;

	/**
	 * The default filename to use.
	 */
	private String filename;

	/**
	 * The index of the default extension.
	 */
	private int defaultExtensionIndex;

	/**
	 * Set to <code>true</code> if asking for a directory.
	 */
	private boolean queryDirectory;

	/**
	 * Set to <code>true</code> if asking for a file to be loaded,
	 * <code>false</code> if asking for a file to be saved.
	 */
	private boolean queryLoad = true;

	/**
	 * True, if the file should be checked for overwrite
	 */
	private boolean checkOverwrite;

	public FileDialog(IComponent parent) {
		super(parent);
	}

	@Override
	protected void basicOpen(IDialogRenderer dialogRenderer) {
		dialogRenderer.openFromFileDialog(this);
	}

	@Override
	public void close(IDialogRenderer dialogRenderer) {
		dialogRenderer.closeFromFileDialog(this);
	}

	public int getDefaultExtensionIndex() {
		return defaultExtensionIndex;
	}

	public String[] getExtensions() {
		return extensions;
	}

	public String getFilename() {
		return filename;
	}

	/**
	 * The message to present together with the input field.
	 * 
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * The names to use for the extensions.
	 * 
	 * @return The names.
	 */
	public String[] getNames() {
		return names;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Get the pathname typed by the user.
	 * 
	 * @return The typed string.
	 */
	public String getResultName() {
		return resultName;
	}

	public boolean isCheckOverwrite() {
		return checkOverwrite;
	}

	public boolean isQueryDirectory() {
		return queryDirectory;
	}

	/**
	 * A load query counts as a file load only if an extension filter is set.
	 */
	public boolean isQueryFileLoad() {
		return extensions != null && queryLoad;
	}

	public boolean isQueryLoad() {
		return queryLoad;
	}

	/**
	 * Reorders the filters, then reopens the dialog until the chosen name is empty, needs no
	 * overwrite check, or the user confirms the overwrite.
	 */
	@Override
	public void open() {
		// reorder extensions and names so the default matches filename
		if (extensions != null && names != null) {
			// Builds the filter from the default filename, so a.pdf matches "*.pdf".
			String filter = "*." + FileTools.getExtension(filename);
			for (int i = 0; i < extensions.length; i++) {
				// A match at index i moves to the front, and the entries before it shift right by
				// one, so {x,y,z} with z matching becomes {z,x,y}.
				if (extensions[i].equals(filter)) {
					String ex = extensions[i];
					System.arraycopy(extensions, 0, extensions, 1, i);
					extensions[0] = ex;
					String n = names[i];
					System.arraycopy(names, 0, names, 1, i);
					names[0] = n;
					break;
				}
			}
		}
		while (true) {
			super.open();
			String resultFilename = getResultName();
			// A null or empty result means the dialog was cancelled, and no overwrite check is
			// made.
			if (StringTools.isEmpty(resultFilename)) {
				return;
			}
			// strip a trailing dot
			if (resultFilename.indexOf('.') == resultFilename.length() - 1) {
				resultFilename = resultFilename.substring(0, resultFilename.length() - 1);
			}
			File resultFile = new File(resultFilename);
			// The confirmation has no parent component, and only an explicit Yes ends the loop
			// with an existing file.
			if (!checkOverwrite || !resultFile.exists()
					|| RequestConfirmation.requestYesNo(null,
							Msg.getMessage("FileDialog.TitleSaveAs", new Object[] {}), //$NON-NLS-1$
							Msg.getMessage("FileDialog.QuerySaveAsAlreadyExists",
									new Object[] { resultFile.getName() }),
							RequestConfirmation.OPTION_YES) == RequestConfirmation.OPTION_YES) {
				return;
			}
			// On No, the start path is reset to the default filename and the dialog is shown
			// again.
			setPath(this.filename);
		}
	}

	public void setCheckOverwrite(boolean checkOverwrite) {
		this.checkOverwrite = checkOverwrite;
	}

	public void setDefaultExtensionIndex(int defaultExtensionIndex) {
		this.defaultExtensionIndex = defaultExtensionIndex;
	}

	/**
	 * Set the extensions together with the names
	 * 
	 * @param extensions
	 */
	public void setExtensions(String[] extensions) {
		this.extensions = extensions;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	/**
	 * set the text to display above the entry field.
	 * 
	 * @param message
	 *            the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Set the names together with the extensions.
	 * 
	 * @param names
	 */
	public void setNames(String[] names) {
		this.names = names;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setQueryDirectory(boolean queryDirectory) {
		this.queryDirectory = queryDirectory;
	}

	public void setQueryLoad(boolean queryLoad) {
		this.queryLoad = queryLoad;
	}

	/**
	 * Set by an directly using control.
	 * 
	 * @param resultName
	 *            The String typed by the user.
	 */
	public void setResultName(String resultName) {
		this.resultName = resultName;
	}
}
