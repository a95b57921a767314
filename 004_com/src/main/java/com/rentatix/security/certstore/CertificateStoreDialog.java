/*
 * Non-blocking modal editor for a certificate library, split into a node tree on the left and a
 * detail pane on the right. Selecting exactly one node asks that node to create its own detail
 * control inside the right pane, under a gradient title showing the node's name. The previous
 * detail control is always submitted and disposed first. The same release also runs on button
 * presses and on shell close, so pending edits are submitted on every way out that the dialog
 * handles. The dialog also serves as the tree control's context and gives the tree back through
 * getCertificateLibraryControl.
 */
package com.rentatix.security.certstore;

import com.rentatix.claptz.tools.ui.swt.SWTStageTools;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class CertificateStoreDialog extends TrayDialog implements
		ICertificateLibraryControlContext {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Opens the dialog for the library of the given store.
	 * <p>
	 * The store is told when the dialog shell is disposed.
	 * 
	 * @return The dialog
	 */
	public static CertificateStoreDialog open(final DefaultCertificateStore store) {
		final CertificateStoreDialog dialog = new CertificateStoreDialog(
				store.getLibrary());
		// Because blocking is off, open returns at once; the shell only exists after open, so the
		// dispose listener that notifies the store is attached afterwards.
		dialog.open();
		dialog.getShell().addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				store.onDialogClosed();
			}
		});
		return dialog;
	}

	private CertificateLibraryControl certificateBrowser;

	private Composite contentPane;

	private SashForm sashForm;

	private Composite clientComposite;

	private CLabel clientTitle;

	private ICertificateControl currentControl;

	private IMutableCertificateContainerNode library;

	public CertificateStoreDialog(IMutableCertificateContainerNode library) {
		// The parent shell comes from SWTStageTools, falling back to its default when no parent is
		// available.
		super(SWTStageTools.getParentShellOrDefault());
		this.library = library;
		setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.TITLE
				| SWT.MAX | SWT.APPLICATION_MODAL);
		setBlockOnOpen(false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Releasing first submits the open detail editor before the default handling closes the
		// dialog.
		releaseCurrentControl();
		super.buttonPressed(buttonId);
	}

	@Override
	protected void handleShellCloseEvent() {
		// The close box and Escape bypass buttonPressed, so the detail editor is submitted and
		// disposed here as well.
		releaseCurrentControl();
		super.handleShellCloseEvent();
	}

	@Override
	protected void configureShell(Shell newShell) {
		// The title is set before SWTTools and the superclass configure the shell.
		newShell.setText(Msg.getString("CertificateStoreDialog.Title")); //$NON-NLS-1$
		SWTTools.configureShell(newShell);
		super.configureShell(newShell);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		Button button;
		// Only one button is offered, under the OK id but labelled Close, so closing goes through
		// buttonPressed and submits the current editor.
		button = createButton(parent, IDialogConstants.OK_ID,
				IDialogConstants.CLOSE_LABEL, true);
		getShell().setDefaultButton(button);
	}

	private void createCertificateTree(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new FormLayout());

		// Passing this as context lets the tree reach the dialog; the button refresh after it is
		// needed because the control computed its buttons before the dialog held it.
		certificateBrowser = new CertificateLibraryControl(composite, SWT.NONE,
				getLibrary(), this);
		// The control worked out its buttons before this dialog held it; now they see the tree.
		certificateBrowser.updateButtons();
		// Attaching all four edges at 0 and 100 percent makes the tree fill its sash pane.
		FormData fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		fd.bottom = new FormAttachment(100, 0);
		certificateBrowser.setLayoutData(fd);
		certificateBrowser
				.addSelectionChangedListener(new ISelectionChangedListener() {
					@Override
					public void selectionChanged(SelectionChangedEvent e) {
						onSelectionChanged();
					}
				});

	}

	private void createContentPane(Composite parent) {
		contentPane = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		SWTTools.configureLayout(layout, false);
		// A left margin of four dialog units keeps the detail pane's content clear of the sash.
		layout.marginLeft = convertHorizontalDLUsToPixels(4);
		contentPane.setLayout(layout);

		clientTitle = new CLabel(contentPane, SWT.FILL);
		// Three colours with stops 50 and 100 give a gradient that stays white over the left half
		// of the title, then fades from white to the application colour across the right half.
		clientTitle
				.setBackground(
						new Color[] {
								parent.getDisplay().getSystemColor(
										SWT.COLOR_WHITE),
								parent.getDisplay().getSystemColor(
										SWT.COLOR_WHITE),
								SWTTools
										.getColor(SWTTools.APPLICATION_COLOR) },
						new int[] { 50, 100 });
		clientTitle.setVisible(true);
		clientTitle.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
				false));
		clientComposite = new Composite(contentPane, SWT.NONE);
		// FillLayout lets the single detail control a node creates take up the whole client area.
		clientComposite.setLayout(new FillLayout());
		clientComposite.setLayoutData(new GridData(GridData.FILL,
				GridData.FILL, true, true));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		// The superclass dialog area is laid out by a GridLayout; zeroing its margins and spacing
		// lets the content and separator run to the edges.
		GridLayout layout = (GridLayout) composite.getLayout();
		layout.numColumns = 1;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;

		composite
				.setBackground(composite.getDisplay().getSystemColor(
						SWT.COLOR_CYAN));

		Composite content = new Composite(composite, SWT.NONE);
		layout = new GridLayout();
		SWTTools.configureLayout(layout, true);
		layout.numColumns = 1;
		content.setLayout(layout);
		content.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
				true, true));

		createSashForm(content);
		// The separator sits below the content, dividing it from the button bar.
		final Label label = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		label.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		return composite;
	}

	private void createSashForm(Composite parent) {
		sashForm = new SashForm(parent, SWT.HORIZONTAL);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		createCertificateTree(sashForm);
		createContentPane(sashForm);
		// A 30 to 70 split gives the tree about 192 of the initial 640 pixels of width, before
		// margins and the sash.
		sashForm.setWeights(new int[] { 30, 70 });
	}

	@Override
	public CertificateLibraryControl getCertificateLibraryControl() {
		return certificateBrowser;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(640, 480);
	}

	public IMutableCertificateContainerNode getLibrary() {
		return library;
	}

	/**
	 * Returns a node only when exactly one element is selected; an empty or multiple selection
	 * gives null.
	 */
	protected ICertificateNode getSelectedNode() {
		IStructuredSelection selection = (IStructuredSelection) certificateBrowser
				.getSelection();
		if (selection != null && selection.size() == 1) {
			return (ICertificateNode) selection.getFirstElement();
		}
		return null;
	}

	protected void onSelectionChanged() {
		// Releasing first guarantees that the previous node's edits are submitted before another
		// control is built in the same composite.
		releaseCurrentControl();
		IStructuredSelection selection = (IStructuredSelection) certificateBrowser
				.getSelection();
		if (selection != null && selection.size() == 1) {
			setCurrentControl((ICertificateNode) selection.getFirstElement());
		} else {
			setCurrentControl(null);
		}
	}

	/**
	 * Submit comes before dispose so edits are read while the widgets still exist; clearing the
	 * field makes a second call, such as a close after a button press, do nothing.
	 */
	protected void releaseCurrentControl() {
		if (currentControl == null) {
			return;
		}
		currentControl.submit();
		currentControl.dispose();
		currentControl = null;
	}

	/**
	 * Select a certificate in the tree and make the certificate visible to the
	 * user.
	 * 
	 * @param certificate
	 *            The certificate to select/show
	 */
	public void selectCertificate(IX509Certificate certificate) {
		certificateBrowser.selectCertificate(certificate);
	}

	/**
	 * Select a node in the tree and make the node visible to the user.
	 * 
	 * @param node
	 *            The node to select/show
	 */
	public void selectNode(ICertificateNode node) {
		certificateBrowser.selectNode(node);
	}

	protected void setCurrentControl(ICertificateNode newNode) {
		// A null node leaves the client area empty and the title showing the last node's name;
		// layout is needed so that the newly created control gets its size.
		if (newNode != null) {
			currentControl = newNode.createControl(clientComposite, this);
			clientTitle.setText(newNode.getName());
			clientComposite.layout();
		}
	}

	public void update() {
		// Refreshes the whole tree, while the overload below redraws only one node.
		certificateBrowser.refresh();
	}

	/**
	 * Refresh the display of <code>node</code> only.
	 * 
	 * @param node
	 *            The node to refresh
	 */
	public void update(ICertificateNode node) {
		certificateBrowser.refresh(node);

	}

	/**
	 * Update the whole tree content.
	 */
	protected void updateTree() {
		// Delegates to the control's updateTree, which is separate from the refresh used by
		// update.
		certificateBrowser.updateTree();
	}
}
