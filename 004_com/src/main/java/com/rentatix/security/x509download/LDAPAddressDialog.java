/*
 * SWT dialog for editing one named LDAP server address: a name field, then host, port and base DN
 * fields in a group below it. Every text change runs validate() to enable or disable OK.
 * Validation requires a non-blank host and name, and a port that is blank or parses as an integer.
 * commitValues writes results back in place: the name into the caller's one-element array, the
 * rest into the LDAPAddress passed in, which getAddress returns.
 */
package com.rentatix.security.x509download;

import com.rentatix.claptz.tools.ui.swt.ResetDialog;

import de.obvara.security.ldap.LDAPAddress;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class LDAPAddressDialog extends ResetDialog {

	final static private IMessageBundle Msg = PACKAGE.Messages;

	private String title;

	private LDAPAddress address;

	/**
	 * One-element holder: element 0 supplies the initial name and receives the edited name on
	 * commit, so the caller must pass an array with at least one element.
	 */
	private String[] name;

	private Text nameText;

	private Text hostText;

	private Text portText;

	private Text baseDnText;

	/**
	 * Create a new dialog instance for the complete creation process.
	 * 
	 * This constructor will get a reasonable default for the title.
	 * 
	 * @param parentShell
	 *            The parent shell.
	 * @param name
	 *            The name of the attribute to be edited.
	 * @param address
	 *            The default value.
	 */
	public LDAPAddressDialog(Shell parentShell, String[] name,
			LDAPAddress address) {
		this(parentShell, Msg.getString("LDAPAddressDialog.title"), name,
				address);
	}

	/**
	 * Create a new dialog instance for the complete creation process.
	 * 
	 * @param parentShell
	 *            The parent shell.
	 * @param title
	 *            The title of the dialog.
	 * @param name
	 *            The name of the attribute to be edited.
	 * @param address
	 *            The default value.
	 */
	public LDAPAddressDialog(Shell parentShell, String title, String[] name,
			LDAPAddress address) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.title = title;
		this.address = address;
		this.name = name;
	}

	@Override
	protected String getTitle() {
		return title;
	}

	public LDAPAddress getAddress() {
		return address;
	}

	@Override
	protected Control basicCreateDialogArea(Composite parent) {
		Composite areaPanel = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		// The parent gets a one-column grid so the area panel, with its two columns of label and
		// field, can fill it.
		parent.setLayout(layout);
		areaPanel.setLayout(new GridLayout(2, false));
		areaPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Label attributeNameLabel = new Label(areaPanel, SWT.NONE);
		attributeNameLabel
				.setText(Msg.getString("LDAPAddressDialog.labelName"));
		nameText = new Text(areaPanel, SWT.BORDER);
		nameText.setTabs(0);
		nameText.setText(name[0]);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		nameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateButtons();
			}
		});
		Composite editorGroup = new Group(areaPanel, SWT.NONE);
		editorGroup.setLayout(new FormLayout());
		GridData gDataEditor = new GridData(SWT.FILL, SWT.FILL, true, true);
		gDataEditor.horizontalSpan = 2;
		editorGroup.setLayoutData(gDataEditor);
		createEditor(editorGroup);
		// Tab order runs from the name field into the editor group, which holds the fields built
		// by createEditor.
		areaPanel.setTabList(new Control[] { nameText, editorGroup });
		return areaPanel;
	}

	protected Control createEditor(Composite parent) {
		// The group passed in comes with a FormLayout; a FillLayout replaces it so the single
		// panel fills the whole group.
		parent.setLayout(new FillLayout());
		Composite panel = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, true);
		panel.setLayout(layout);
		// host
		Label hostLabel = new Label(panel, SWT.NONE);
		hostLabel.setText(Msg.getString("LDAPAddressDialog.labelHost"));
		hostText = new Text(panel, SWT.BORDER);
		hostText.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		hostText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateButtons();
			}
		});
		// port
		Label portLabel = new Label(panel, SWT.NONE);
		portLabel.setText(Msg.getString("LDAPAddressDialog.labelPort"));
		portText = new Text(panel, SWT.BORDER);
		GridData portLayout = new GridData();
		// The port field gets a fixed width hint of 40 pixels instead of stretching like the host
		// and base DN fields.
		portLayout.widthHint = 40;
		portText.setLayoutData(portLayout);
		portText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateButtons();
			}
		});
		// base
		Label baseDnLabel = new Label(panel, SWT.NONE);
		baseDnLabel.setText(Msg.getString("LDAPAddressDialog.labelBaseDn"));
		baseDnText = new Text(panel, SWT.BORDER);
		baseDnText.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		baseDnText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateButtons();
			}
		});
		return panel;
	}

	@Override
	protected void initializeValues() {
		nameText.setText(name[0]);
		// A null host or base DN is shown as an empty field; the port is shown as the number
		// getPort returns.
		if (getAddress().getHost() == null) {
			hostText.setText(""); //$NON-NLS-1$
		} else {
			hostText.setText(getAddress().getHost());
		}
		portText.setText(String.valueOf(getAddress().getPort()));
		if (getAddress().getBaseDN() == null) {
			baseDnText.setText(""); //$NON-NLS-1$
		} else {
			baseDnText.setText(getAddress().getBaseDN());
		}
	}

	@Override
	protected boolean commitValues() {
		if (!validate()) {
			return false;
		}
		// Reached only after validate() passes, so the port text is blank or a valid integer and
		// the parseInt below cannot throw.
		name[0] = nameText.getText();
		String host = hostText.getText();
		String port = portText.getText();
		String baseDn = baseDnText.getText();
		getAddress().setHost(host);
		// A blank port becomes 389, the standard LDAP port. For example, "" or "  " gives 389,
		// while "636" gives 636.
		if (port.trim().length() == 0) {
			getAddress().setPort(389);
		} else {
			getAddress().setPort(Integer.parseInt(port));
		}
		// A blank base DN is stored as null, not as text, which initializeValues shows again as an
		// empty field.
		if (baseDn.trim().length() == 0) {
			baseDn = null;
		}
		getAddress().setBaseDN(baseDn);
		return true;
	}

	protected void updateButtons() {
		Button okButton = getButton(IDialogConstants.OK_ID);
		// Modify listeners can fire before the button bar is created, when getButton returns null.
		// createButtonsForButtonBar calls this again once the buttons exist.
		if (okButton == null) {
			return;
		}
		okButton.setEnabled(validate());
	}

	protected boolean validate() {
		// Host and name are checked after trimming, so whitespace-only input counts as empty. The
		// port is parsed untrimmed, so " 389" is rejected while a blank port is accepted.
		if (hostText.getText().trim().length() == 0) {
			return false;
		}
		if (nameText.getText().trim().length() == 0) {
			return false;
		}
		if (portText.getText().trim().length() > 0) {
			try {
				Integer.parseInt(portText.getText());
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// Sets the initial enabled state of OK as soon as the button exists, then puts focus on
		// the name field.
		updateButtons();
		nameText.setFocus();
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
	}

}
