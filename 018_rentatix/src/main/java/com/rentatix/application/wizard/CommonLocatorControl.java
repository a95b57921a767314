/*
 * SWT composite for entering a filesystem path, either typed into a text field or chosen through a
 * dialog that subclasses supply via browse. Typing, on key release or focus loss, and browsing
 * both end in checkFilePathText, which calls setCurrentPath only when the text differs from the
 * stored path. setCurrentPath syncs the field, fires a path change, validates with checkPath and
 * stores the result as the complete flag. Changes to path, complete and message go out as
 * AttributeChangedEvents through an EventDispatcher, and message and messageType also serve
 * IMessageProvider.
 */
package com.rentatix.application.wizard;

import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.SWTTools;

import java.io.File;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public abstract class CommonLocatorControl extends Composite implements
		INotificationSupport, IMessageProvider {

	/**
	 * Supplies the label, button and validation texts.
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Attribute names carried by the events; listeners filter on these to tell path, complete and
	 * message changes apart.
	 */
	public static final String ATTR_PATH = "path"; //$NON-NLS-1$

	public static final String ATTR_COMPLETE = "complete"; //$NON-NLS-1$

	public static final String ATTR_MESSAGE = "message"; //$NON-NLS-1$

	/**
	 * Routes browse clicks to onOpenButtonSelected, so subclasses can override that method.
	 */
	private SelectionListener listenOpenButtonSelection = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			onOpenButtonSelected();
		}
	};

	private String fileLabel;

	private Label filePathLabel;

	private Text filePathText;

	private String currentPath;

	private String[] filterExtensions;

	private String[] filterNames;

	private EventDispatcher dispatcher;

	private String message;

	private int messageType;

	private String browsePath;

	/**
	 * Holds the last checkPath result; it starts false until a path is first set.
	 */
	private boolean complete;

	/** Does this control support the selection for a directory? */
	private boolean supportDirectory = false;

	/** Does this control support the selection for a file? */
	private boolean supportFile = true;

	/**
	 * @param parent
	 * @param style
	 */
	protected CommonLocatorControl(Composite parent, int style,
			Object... options) {
		super(parent, style);
		// Runs before the dispatcher and the widgets exist, so overrides may only set fields such
		// as supportDirectory and must not touch filePathText or fire events.
		initMemberVariables(options);
		// The dispatcher must exist before any setter fires an event.
		dispatcher = new EventDispatcher(this);
		initialize();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.tools.event.INotificationSupport#addNotificationListener
	 * (de.obvara.tools.event.EventType,
	 * de.obvara.tools.event.INotificationListener)
	 */
	public void addNotificationListener(EventType eventType,
			INotificationListener listener) {
		dispatcher.addNotificationListener(eventType, listener);
	}

	/**
	 * This is the template to select the filesystem locator. The
	 * implementations may be a file chooser or a directory
	 * chooser or any other option to select the location.
	 * 
	 * @param basePath
	 * @return
	 */
	abstract protected String browse(String basePath);

	protected void checkFilePathText() {
		String path = filePathText.getText();
		// Example: with a stored null path and empty text, setCurrentPath("") fires a change from
		// null to "" and validates. When the text equals the stored path, nothing fires, so
		// repeated key releases stay silent.
		if (getCurrentPath() == null || !getCurrentPath().equals(path)) {
			setCurrentPath(path);
		}
	}

	/**
	 * An illegal path, or an existing directory while directories are unsupported, sets an error
	 * and returns false. Any other path, including one that does not exist, clears messages and
	 * returns true. Example: an existing directory with the default settings yields
	 * DirectoryNotSupported and leaves the control incomplete.
	 */
	protected boolean checkPath(String path) {
		if (!FileTools.isLegalPath(path)) {
			fileError(path, Msg.getString("CommonLocatorControl.FilePathNotLegal"));
			return false;
		}
		File file = new File(path);
		if (file.isDirectory()) {
			if (!isSupportDirectory()) {
				fileError(
						path,
						Msg.getString("CommonLocatorControl.DirectoryNotSupported"));
				return false;
			}
		}
		fileOk(path);
		return true;
	}

	protected void clearMessages() {
		// Clears only when a non-empty message is set, so an empty or null message keeps its type.
		if (!StringTools.isEmpty(getMessage())) {
			setMessage(null, IMessageProvider.NONE);
		}
	}

	/**
	 * Reports with type ERROR; the path itself is not part of the text.
	 */
	protected void fileError(String path, String message) {
		setMessage(message, ERROR);
	}

	protected void fileOk(String path) {
		clearMessages();
	}

	/**
	 * @return the browsePath
	 */
	public String getBrowsePath() {
		return browsePath;
	}

	/**
	 * @return Returns the currentPath.
	 */
	public String getCurrentPath() {
		return currentPath;
	}

	/**
	 * @return the fileLabel
	 */
	public String getFileLabel() {
		// Loaded lazily from the bundle whenever no non-null label has been set.
		if (fileLabel == null) {
			fileLabel = Msg.getString("CommonLocatorControl.FilePathLabel");
		}
		return fileLabel;
	}

	/**
	 * @return Returns the filterExtensions.
	 */
	public String[] getFilterExtensions() {
		return filterExtensions;
	}

	/**
	 * @return Returns the filterNames.
	 */
	public String[] getFilterNames() {
		return filterNames;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.IMessageProvider#getMessage()
	 */
	public String getMessage() {
		return message;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.IMessageProvider#getMessageType()
	 */
	public int getMessageType() {
		return messageType;
	}

	protected void initialize() {
		// Two columns: the label spans both, and the text field takes the spare width.
		GridLayout gridLayout = new GridLayout(2, false);
		SWTTools.configureLayout(gridLayout, false);
		setLayout(gridLayout);

		filePathLabel = new Label(this, SWT.NONE);
		filePathLabel.setText(getFileLabel());
		GridData gridData = new GridData(SWT.LEFT,
				SWT.NONE, true, false);
		gridData.horizontalSpan = 2;
		filePathLabel.setLayoutData(gridData);

		filePathText = new Text(this, SWT.BORDER | SWT.SINGLE);
		gridData = new GridData(SWT.FILL,
				SWT.CENTER, true, false);
		filePathText.setLayoutData(gridData);
		// Key release and focus loss both revalidate, so the path is checked while typing and
		// again when leaving the field.
		filePathText.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				checkFilePathText();
			}
		});
		filePathText.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				checkFilePathText();
			}
		});

		Button openButton = new Button(this, SWT.PUSH);
		gridData = new GridData(SWT.END, SWT.NONE,
				false, false);
		openButton.setText(Msg.getString("CommonLocatorControl.BrowseButton"));
		openButton.addSelectionListener(listenOpenButtonSelection);
	}

	/**
	 * Initialize all member variables based on the options provided.
	 * 
	 * @param arguments
	 */
	protected void initMemberVariables(Object... arguments) {
	}

	/**
	 * @return the complete
	 */
	public boolean isComplete() {
		return complete;
	}

	/**
	 * @return the supportDirectory
	 */
	public boolean isSupportDirectory() {
		return supportDirectory;
	}

	/**
	 * @return the supportFile
	 */
	public boolean isSupportFile() {
		return supportFile;
	}

	protected void onOpenButtonSelected() {
		// Browsing starts from the current text; a null result leaves the field and all state
		// unchanged.
		String path = browse(filePathText.getText());
		if (path != null) {
			filePathText.setText(path);
			checkFilePathText();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.obvara.tools.event.INotificationSupport#removeNotificationListener
	 * (de.obvara.tools.event.EventType,
	 * de.obvara.tools.event.INotificationListener)
	 */
	public void removeNotificationListener(EventType eventType,
			INotificationListener listener) {
		dispatcher.removeNotificationListener(eventType, listener);
	}

	/**
	 * @param browsePath
	 *            the browsePath to set
	 */
	public void setBrowsePath(String browsePath) {
		this.browsePath = browsePath;
	}

	/**
	 * @param complete
	 *            the complete to set
	 */
	public void setComplete(boolean complete) {
		// The boolean triggerChange fires only when the flag really changes.
		boolean oldValue = this.complete;
		this.complete = complete;
		triggerChange(ATTR_COMPLETE, oldValue, complete);
	}

	public void setCurrentPath(String newPath) {
		String oldValue = currentPath;
		currentPath = newPath;
		// Writes the field only when it differs, so a call coming from the field's own text does
		// not rewrite it.
		if (!filePathText.getText().equals(currentPath)) {
			filePathText.setText(currentPath);
		}
		// The path event fires before validation, so path listeners still see the old complete
		// value.
		triggerChange(ATTR_PATH, oldValue, currentPath);
		setComplete(checkPath(currentPath));
	}

	public void setFileLabel(String string) {
		fileLabel = string;
		Composite parent = filePathLabel.getParent();
		// A null label disposes the label widget; the parent is laid out again to reclaim the
		// space.
		if (string == null) {
			filePathLabel.dispose();
		} else {
			filePathLabel.setText(string);
		}
		parent.layout();
	}

	/**
	 * @param filterExtensions
	 *            The filterExtensions to set.
	 */
	public void setFilterExtensions(String[] filterExtensions) {
		this.filterExtensions = filterExtensions;
	}

	/**
	 * @param filterNames
	 *            The filterNames to set.
	 */
	public void setFilterNames(String[] filterNames) {
		this.filterNames = filterNames;
	}

	/**
	 * Some activation mechanism may need to activate this control.
	 * 
	 * @return true if the control can get focused.
	 */
	public boolean setFocus() {
		return filePathText.setFocus();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.IMessageProvider#setMessage(java.lang.String
	 * , int)
	 */
	public void setMessage(String newMessage, int newMessageType) {
		String oldMessage = message;
		int oldMessageType = messageType;
		// No event when both message and type are unchanged. Example: a type change from NONE to
		// ERROR with both messages null still fires, although the event carries only the old and
		// new message.
		if (oldMessage == null) {
			if (newMessage == null && oldMessageType == newMessageType) {
				return;
			}
		} else if (oldMessage.equals(newMessage)
				&& oldMessageType == newMessageType) {
			return;
		}
		message = newMessage;
		messageType = newMessageType;
		triggerEvent(new AttributeChangedEvent(this, ATTR_MESSAGE, oldMessage,
				newMessage));
	}

	/**
	 * @param supportDirectory
	 *            the supportDirectory to set
	 */
	public void setSupportDirectory(boolean supportDirectory) {
		this.supportDirectory = supportDirectory;
	}

	/**
	 * @param supportFile
	 *            the supportFile to set
	 */
	public void setSupportFile(boolean supportFile) {
		this.supportFile = supportFile;
	}

	/**
	 * @param name
	 * @param oldValue
	 * @param newValue
	 */
	protected void triggerChange(String name, boolean oldValue, boolean newValue) {
		if (oldValue == newValue) {
			return;
		}
		triggerEvent(new AttributeChangedEvent(this, name, oldValue, newValue));
	}

	/**
	 * @param name
	 * @param oldValue
	 * @param newValue
	 */
	protected void triggerChange(String name, String oldValue, String newValue) {
		// Null-safe equality: two nulls or equal strings fire nothing.
		if (oldValue == null) {
			if (newValue == null) {
				return;
			}
		} else if (oldValue.equals(newValue)) {
			return;
		}
		triggerEvent(new AttributeChangedEvent(this, name, oldValue, newValue));
	}

	/**
	 * Every event is delivered through the dispatcher to the listeners added with
	 * addNotificationListener.
	 */
	protected void triggerEvent(Event e) {
		dispatcher.triggerEvent(e);
	}
}
