package de.obvara.swt.viewer.common;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;

/**
 * Edits a file or directory name in a text field with a browse button. The value is a
 * {@link File} or a name; what the user entered is the name ({@link #getFilename()}). Relative
 * names are resolved against the parent directory when browsing. With variable support the name
 * may contain template variables and is not checked.
 */
public class FileSelector extends Viewer<Object> {

	private File parentDirectory;

	private boolean queryDirectory;

	private boolean queryLoad = true;

	private boolean supportVariables;

	private Text text;

	public FileSelector(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void basicUpdateModel() {
		super.basicUpdateModel();
		Object value = basicGetValue();
		String name = text.getText();
		// A File value stays a File, any other value becomes the text; with variables the text is
		// kept as is, and once a name it stays a name.
		if (value instanceof File && !supportVariables) {
			// Empty text gives null, not a File for the empty name.
			basicSetValue(name.length() == 0 ? null : new File(name));
		} else {
			basicSetValue(name);
		}
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		Object value = basicGetValue();
		String name = "";
		if (value instanceof File) {
			// The path as given, not resolved against the parent directory.
			name = ((File) value).getPath();
		} else if (value != null) {
			name = value.toString();
		}
		text.setText(name);
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Composite composite = new Composite(parent, style);
		GridLayout layout = new GridLayout(2, false);
		// No margins, so the text lines up with fields outside this composite.
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		text = new Text(composite, SWT.BORDER | SWT.SINGLE);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		text.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Skip changes made by basicUpdateView itself.
				if (!isUpdating()) {
					updateModel();
					triggerValueChanged();
				}
			}
		});
		Button browse = new Button(composite, SWT.PUSH);
		browse.setText("...");
		browse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onBrowse();
			}
		});
		return composite;
	}

	/**
	 * @return the name entered
	 */
	public String getFilename() {
		updateModel();
		// The raw text, even when the value is a File.
		return text.getText();
	}

	public File getParentDirectory() {
		return parentDirectory;
	}

	@Override
	public Object getValue() {
		updateModel();
		return super.getValue();
	}

	public boolean isQueryDirectory() {
		return queryDirectory;
	}

	public boolean isQueryLoad() {
		return queryLoad;
	}

	public boolean isSupportVariables() {
		return supportVariables;
	}

	/**
	 * Let the user pick a file or directory; the current name (relative to the parent directory)
	 * is proposed.
	 */
	protected void onBrowse() {
		// May be the parent directory or null.
		File current = resolve(text.getText());
		String result;
		if (queryDirectory) {
			DirectoryDialog dialog = new DirectoryDialog(text.getShell());
			if (current != null) {
				dialog.setFilterPath(current.getPath());
			}
			result = dialog.open();
		} else {
			FileDialog dialog = new FileDialog(text.getShell(), queryLoad ? SWT.OPEN
					: SWT.SAVE);
			if (current != null) {
				// The file dialog gets directory and name separately; getParent is null for a bare
				// relative name with no parent directory.
				dialog.setFilterPath(current.getParent());
				dialog.setFileName(current.getName());
			}
			result = dialog.open();
		}
		if (result != null) {
			// Setting the text fires the modify listener, which updates the value and notifies.
			text.setText(result);
		}
	}

	/**
	 * @return <code>name</code> as a file, relative names within the parent directory;
	 *         <code>null</code> for an empty name or one with variables
	 */
	protected File resolve(String name) {
		// An empty name or one with variables gives the parent directory, which may be null.
		if (name == null || name.length() == 0
				|| (supportVariables && name.contains("${"))) {
			return parentDirectory;
		}
		File file = new File(name);
		// Absolute names ignore the parent directory.
		if (!file.isAbsolute() && parentDirectory != null) {
			file = new File(parentDirectory, name);
		}
		return file;
	}

	public void setParentDirectory(File parentDirectory) {
		this.parentDirectory = parentDirectory;
	}

	/**
	 * <code>true</code> to choose a directory, <code>false</code> a file.
	 */
	public void setQueryDirectory(boolean queryDirectory) {
		this.queryDirectory = queryDirectory;
	}

	/**
	 * <code>true</code> to choose an existing file to read, <code>false</code> a file to write.
	 */
	public void setQueryLoad(boolean queryLoad) {
		this.queryLoad = queryLoad;
	}

	public void setSupportVariables(boolean supportVariables) {
		this.supportVariables = supportVariables;
	}

	@Override
	public String stringValue() {
		Object value = getValue();
		if (value instanceof File) {
			return ((File) value).getPath();
		}
		// Null stays null, not the empty string.
		return value == null ? null : value.toString();
	}

}
