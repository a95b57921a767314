/*
 * Shows the pages of an ISettingsContext as a JFace TrayDialog, with a tree of page nodes on the
 * left and a StackLayout panel on the right that holds one control per visited page. The
 * constructor registers the dialog as the context's container, and create() builds the widgets
 * before update() fills the tree and selects a starting page. Selecting a node creates that page's
 * component the first time only, brings it to the top and records the node in touchedNodes. OK,
 * Apply and Cancel then call commit, apply or cancel on the touched pages only. The static
 * currentPosition is shared by all instances and cascades each dialog relative to its parent
 * shell.
 */
package com.rentatix.claptz.common.settings.swt;

import com.rentatix.claptz.common.settings.ISettingsContainer;
import com.rentatix.claptz.common.settings.ISettingsContext;
import com.rentatix.claptz.common.settings.ISettingsDialog;
import com.rentatix.claptz.common.settings.ISettingsPage;
import com.rentatix.claptz.common.settings.ui.CommonSettingsPage;
import com.rentatix.claptz.common.settings.ui.SettingsPageNode;
import com.rentatix.claptz.common.ui.swt.SWTComponent;
import com.rentatix.claptz.tools.ui.swt.SWTStageTools;

import de.obvara.app.activity.common.IComponent;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.ui.Toolkit;

import java.awt.HeadlessException;
import java.util.HashSet;
import java.util.NoSuchElementException;
import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;

/**
 * A SWT implementation of the {@link ISettingsDialog}.
 */
public class SettingsDialog extends TrayDialog implements ISettingsContainer,
		ISettingsDialog {
	// class attribute
	private static Point currentPosition = new Point(0, 0);
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Wraps the stack panel. Each page control created here is tagged with its node through
	 * setData, and basicUpdate disposes all of them.
	 */
	private SWTComponent<Composite> clientComposite;
	/**
	 * Its topControl decides which page control is visible; doSelectPageControl sets it.
	 */
	private StackLayout clientCompositeLayout;
	private CLabel clientTitle;
	private Composite cPagePanel;
	private Button cShowAdvanced;

	/**
	 * Node of the current tree selection, or null when nothing is selected; the title methods,
	 * doExpandNode, isApplyPressedOk and releaseContext all read it.
	 */
	private SettingsPageNode currentNode = null;
	/**
	 * Size the dialog last gave itself. The shell is only auto-resized for a new page while its
	 * size still matches this value.
	 */
	private Point lastShellSize;
	private TreeViewer pageTree;
	private SashForm sashForm;

	/**
	 * The context we manage in this dialog.
	 */
	private ISettingsContext settingsContext;

	/**
	 * The collection of nodes that have been touched in the dialog wrt
	 * committing event handled.
	 */
	private Set<SettingsPageNode> touchedNodes = new HashSet<SettingsPageNode>();

	/**
	 * Built lazily by getRootNode; setSettingsContext sets it back to null so the tree is rebuilt
	 * from the new context.
	 */
	private SettingsPageNode rootNode;

	/**
	 * The input and every element are SettingsPageNode. getElements returns the root's children,
	 * so the root itself never appears as a row.
	 */
	private ITreeContentProvider treeContentProvider = new ITreeContentProvider() {

		@Override
		public void dispose() {
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			SettingsPageNode node = (SettingsPageNode) parentElement;
			return node.getChildren().toArray();
		}

		@Override
		public Object[] getElements(Object element) {
			return getChildren(element);
		}

		@Override
		public Object getParent(Object element) {
			// Only getParent checks the type; the other methods cast unconditionally and fail on
			// any non-node element.
			if (element instanceof SettingsPageNode) {
				return ((SettingsPageNode) element).getParent();
			}
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {
			SettingsPageNode node = (SettingsPageNode) element;
			return (node.size() > 0);
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

		}

	};

	/**
	 * Hides every node whose page reports itself not visible. JFace filters each level, so hiding
	 * a node also hides its whole subtree. basicUpdate reinstalls the filter on each update.
	 */
	private ViewerFilter treeFilter = new ViewerFilter() {

		@Override
		public boolean select(Viewer viewer, Object parentElement,
				Object element) {
			SettingsPageNode node = (SettingsPageNode) element;
			return node.getPage().isVisible();
		}
	};

	private ILabelProvider treeLabelProvider = new LabelProvider() {
		@Override
		public String getText(Object element) {
			SettingsPageNode node = (SettingsPageNode) element;
			return node.getLabel();
		}
	};

	/**
	 * Defaults to a blocking, application-modal dialog.
	 */
	public SettingsDialog(IComponent parentComponent, ISettingsContext context)
			throws HeadlessException {
		this(parentComponent, context, true);
	}

	public SettingsDialog(IComponent parentComponent,
			ISettingsContext settingsContext, boolean blockOnOpen)
			throws HeadlessException {
		// Parents the dialog on the component's shell, or on the default shell from SWTStageTools.
		super(SWTStageTools.getShellOrDefault(parentComponent));
		this.settingsContext = settingsContext;
		// releaseContext clears this registration again when the dialog closes.
		this.settingsContext.setSettingsContainer(this);
		setBlockOnOpen(blockOnOpen);
		int style = SWT.DIALOG_TRIM | SWT.MAX | SWT.RESIZE;
		// Only blocking dialogs become application modal; non-blocking ones stay modeless so other
		// windows keep working.
		if (blockOnOpen) {
			style = style | SWT.APPLICATION_MODAL;
		}
		setShellStyle(style);
	}

	/**
	 * Apply the changes to the backing models and keep the dialog open.
	 */
	@Override
	public void apply() {
		// Like open, update and isDisposed, this routes the widget work through
		// Toolkit.get().invokeNow instead of running it directly.
		Toolkit.get().invokeNow(new Runnable() {
			@Override
			public void run() {
				applyPressed();
			}
		});
	}

	/**
	 * The apply button has been pressed. Bring all dirty page changes into
	 * their backing model. Keep the dialog open.
	 */
	protected void applyPressed() {
		// The result is ignored. When a page refuses, touchedNodes is left unchanged, so the next
		// Apply, OK or Cancel visits the same pages again.
		isApplyPressedOk();
	}

	/**
	 * Open the dialog, that is bring it into a ready state, where the user can
	 * interact with it.
	 */
	public int basicOpen() {
		// Moves the cascade offset by 30 before opening; close stores the real offset minus 30.
		// Example: an unmoved dialog opens at offset (30,30), close stores 30-30=0, and the next
		// open is again at (30,30).
		currentPosition.x = currentPosition.x + 30;
		currentPosition.y = currentPosition.y + 30;
		return super.open();
	}

	/**
	 * Update the dialog to reflect the model state
	 */
	protected void basicUpdate() {
		// Forgets the touched nodes without applying or cancelling them, and disposes every page
		// control so each page is rebuilt on its next selection. For this reason onShowAdvanced
		// applies the pages before calling update.
		touchedNodes.clear();
		Control[] children = clientComposite.getControl().getChildren();
		for (Control control : children) {
			control.dispose();
		}
		pageTree.setInput(getRootNode());
		pageTree.setFilters(new ViewerFilter[] { treeFilter });
		// check if we have more than settings page...if only one, then no tree
		// view
		if (getRootNode().size() == 1
				&& getRootNode().getChildren().iterator().next().size() == 0) {
			pageTree.getControl().setVisible(false);
			sashForm.setWeights(new int[] { 0, 100 });
		}
		// A disabled context gets all controls disabled, and no page selection or title update
		// happens.
		if (getSettingsContext().isDisabled()) {
			disable();
		} else {
			// set selection of an advanced setting toggle button
			if (cShowAdvanced != null) {
				if (getSettingsContext().hasAdvancedSettings()) {
					cShowAdvanced.setVisible(true);
					cShowAdvanced.setSelection(getSettingsContext()
							.isShowAdvancedSettings());
				} else {
					cShowAdvanced.setVisible(false);
				}
			}

			enable();
			// selectPage sets the tree selection, which fires the listener that calls
			// doSelectPage.
			selectPage();
			cPagePanel.layout();
			String title = getSettingsContext().getLabel();
			if (title != null) {
				getShell().setText(title);
			}
		}
	}

	/**
	 * Catch button events.
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		// CLIENT_ID is the Apply button made in createButtonsForButtonBar. It applies the changes
		// and keeps the dialog open instead of passing the press to TrayDialog.
		if (buttonId == IDialogConstants.CLIENT_ID) {
			applyPressed();
			return;
		}
		super.buttonPressed(buttonId);
	}

	/**
	 * Cancel all dirty changes and close the dialog.
	 */
	@Override
	protected void cancelPressed() {
		// The dialog closes only if every touched page accepts cancel; otherwise it stays open.
		if (isCancelPressedOk()) {
			close();
		}
	}

	/**
	 * Close the dialog.
	 */
	@Override
	public boolean close() {
		// A second call after the shell is disposed does nothing and reports success.
		if (getShell() != null && !getShell().isDisposed()) {
			releaseContext();
			if (getParentShell() != null) {
				// Saves the dialog's offset from the parent minus 30, so that basicOpen's +30
				// restores the same spot next time.
				Point shellLocation = getShell().getLocation();
				Point parentShellLocation = getParentShell().getLocation();
				currentPosition.x = shellLocation.x - parentShellLocation.x
						- 30;
				currentPosition.y = shellLocation.y - parentShellLocation.y
						- 30;
			}
			return super.close();
		}
		return true;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// The title is also set again in basicUpdate, so a context label that changes is picked up
		// by update.
		String title = getSettingsContext().getLabel();
		if (title != null) {
			newShell.setText(title);
		}
		SWTTools.configureShell(newShell);
	}

	@Override
	public void create() {
		// super.create builds the dialog area and the button bar first; update must run afterwards
		// because basicUpdate uses pageTree, sashForm and the other fields those steps assign.
		super.create();
		update();
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		// we extend the standard button bar
		Composite bar = new Composite(parent, SWT.NONE);
		bar.setLayout(new GridLayout(2, false));
		bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		bar.setFont(parent.getFont());
		extendButtonBar(bar);
		Control control = super.createButtonBar(bar);
		// Makes the standard bar take the spare width. This relies on JFace giving it GridData.
		GridData gridData = (GridData) control.getLayoutData();
		gridData.grabExcessHorizontalSpace = true;
		return bar;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// OK is the default button, so Enter commits the pages and closes the dialog.
		Button b = createButton(parent, IDialogConstants.OK_ID,
				IDialogConstants.OK_LABEL, true);
		getShell().setDefaultButton(b);
		createButton(parent, IDialogConstants.CLIENT_ID,
				Msg.getString("PropertiesDialog.ButtonApply"), false);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
	}

	/**
	 * Both title methods assume currentNode is non-null; doSelectPage calls them only after its
	 * null check.
	 */
	protected String createClientTitleText() {
		return currentNode.getLabel();
	}

	protected String createClientTitleTooltip() {
		// When the system property de.obvara.debug.ui is true, the tooltip also shows the page's
		// class name.
		if (Boolean.getBoolean("de.obvara.debug.ui")) {
			return currentNode.getPage().getClass().getName() + " : " //$NON-NLS-1$ //$NON-NLS-2$
					+ currentNode.getLabel();
		}
		return currentNode.getLabel();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Zero margins and spacing let the content fill the area, with a separator drawn above the
		// button bar.
		Composite intermediate = (Composite) super.createDialogArea(parent);
		GridLayout layout = (GridLayout) intermediate.getLayout();
		layout.numColumns = 1;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		createDialogContent(intermediate);
		Label line = new Label(intermediate, SWT.SEPARATOR | SWT.HORIZONTAL);
		line.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		return intermediate;
	}

	protected void createDialogContent(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		GridLayoutTools.configureLayout(layout, true);
		layout.numColumns = 1;
		panel.setLayout(layout);
		panel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		createSashForm(panel);
	}

	/**
	 * Recursion: a page with isInlineChildren gets no node of its own, so the pages of its child
	 * context attach to parentNode instead. Example: page A with child page B and inline page C
	 * with child page D give the root children A (containing B) and D.
	 */
	protected void createPageNode(SettingsPageNode parentNode,
			ISettingsContext<?> context) {
		for (ISettingsPage page : context.getPages()) {
			SettingsPageNode node = parentNode;
			if (!page.isInlineChildren()) {
				node = parentNode.addSettingsPage(page);
			}
			if (page.getChildContext() != null) {
				createPageNode(node, page.getChildContext());
			}
		}
	}

	protected void createPagePanel(Composite parent) {
		cPagePanel = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		GridLayoutTools.configureLayout(gridLayout, false);
		// Indents the page panel 4 dialog units from the sash.
		gridLayout.marginLeft = convertHorizontalDLUsToPixels(4);
		cPagePanel.setLayout(gridLayout);
		createPagePanelContent(cPagePanel);
	}

	/**
	 * Create the main UI in the tab.
	 */
	protected void createPagePanelContent(Composite parent) {
		clientTitle = new CLabel(parent, SWT.SINGLE);
		// Gradient: white up to 50%, then fading to the application colour at 100%. The label
		// stays hidden until a page is selected.
		clientTitle.setBackground(new Color[] {
				clientTitle.getDisplay().getSystemColor(SWT.COLOR_WHITE),
				clientTitle.getDisplay().getSystemColor(SWT.COLOR_WHITE),
				SWTTools.getColor(SWTTools.APPLICATION_COLOR) }, new int[] {
				50, 100 });
		clientTitle.setVisible(false);
		clientTitle.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
				false));

		Composite panel = new Composite(parent, SWT.NONE);

		clientCompositeLayout = new StackLayout();
		panel.setLayout(clientCompositeLayout);
		panel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Pages build their components into this wrapper; its control is the StackLayout panel.
		clientComposite = new SWTComponent<Composite>(panel);
	}

	protected void createPageTree(Composite parent) {
		// dirty hack to give the tree a fixed minimum size
		Composite c = new Composite(parent, SWT.NONE) {
			@Override
			public Point computeSize(int wHint, int hHint, boolean changed) {
				return new Point(1, 1);
			}
		};
		c.setLayout(new FillLayout());
		Tree tree = new Tree(c, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL
				| SWT.V_SCROLL);
		pageTree = new TreeViewer(tree);
		pageTree.setContentProvider(treeContentProvider);
		pageTree.setLabelProvider(treeLabelProvider);
		// A selection change shows the page. The open event (double-click or Enter) expands the
		// selected node by one level.
		pageTree.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				doSelectPage();
			}
		});
		// #open event
		pageTree.addOpenListener(new IOpenListener() {
			@Override
			public void open(OpenEvent event) {
				doExpandNode();
			}
		});
	}

	protected SettingsPageNode createRootNode() {
		SettingsPageNode node = new SettingsPageNode();
		createPageNode(node, getSettingsContext());
		return node;
	}

	protected void createSashForm(Composite parent) {
		sashForm = new SashForm(parent, SWT.HORIZONTAL);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		sashForm.setLayoutData(gridData);
		// Construct the controls
		createPageTree(sashForm);
		createPagePanel(sashForm);
		// Splits the sash 30/70; basicUpdate may change it to 0/100.
		sashForm.setWeights(new int[] { 30, 70 });
	}

	/**
	 * Disable all UI elements.
	 */
	public void disable() {
		pageTree.getControl().setEnabled(false);
		disableComposite(cPagePanel);
	}

	/**
	 * Disable all controls in a composite, no matter if they are composites
	 * themselves or simple controls.
	 */
	protected void disableComposite(Composite composite) {
		// Disables the whole tree of controls. enable re-enables only the tree, cPagePanel, the
		// title and the client composite, not their descendants.
		composite.setEnabled(false);
		Control[] controls = composite.getChildren();
		for (int i = 0; i < controls.length; i++) {
			Control control = controls[i];
			if (control instanceof Composite) {
				disableComposite((Composite) control);
			} else {
				control.setEnabled(false);
			}
		}
	}

	/**
	 * User request to expand the current selected node in the tree view.
	 */
	protected void doExpandNode() {
		if (currentNode == null) {
			return;
		}
		pageTree.expandToLevel(currentNode, 1);
	}

	protected void doSelectPage() {
		// Reads the first element of the single selection; it is null when the selection is empty.
		currentNode = (SettingsPageNode) ((IStructuredSelection) pageTree
				.getSelection()).getFirstElement();
		if (currentNode == null) {
			clientTitle.setVisible(false);
		} else {
			// Every page must be a CommonSettingsPage; any other page type makes this cast fail.
			CommonSettingsPage page = (CommonSettingsPage) currentNode.getPage();
			doSelectPageControl(page);
			page.setVisible(true);
			// The set keeps one entry per node, however many times the node is visited.
			touchedNodes.add(currentNode);
			clientTitle.setText(createClientTitleText());
			clientTitle.setToolTipText(createClientTitleTooltip());
			clientTitle.setVisible(true);
		}
	}

	protected void doSelectPageControl(CommonSettingsPage page) {
		// reuse a control already created for the current node
		for (Control control : clientComposite.getControl().getChildren()) {
			if (control.getData() == currentNode) {
				clientCompositeLayout.topControl = control;
				clientComposite.getControl().layout();
				return;
			}
		}
		page.createComponent(clientComposite);
		Control control = ((SWTComponent<?>) page.getComponent()).getControl();
		// If the page made no control, topControl stays as it was and no resize happens.
		if (control == null) {
			return;
		}
		control.setData(currentNode);
		clientCompositeLayout.topControl = control;

		Shell shell = getShell();
		Rectangle rect = shell.getBounds();
		// Auto-sizes on the first page, or while the shell still has the size set last time.
		// Example: after an auto-size to 700x500, a user resize to 800x600 stops further
		// auto-sizing.
		if (lastShellSize == null || rect.width == lastShellSize.x
				&& rect.height == lastShellSize.y) {
			Point pp = shell.computeSize(-1, -1, true);
			rect.width = pp.x;
			rect.height = pp.y;
			// getConstrainedShellBounds also applies the 640x480 minimum.
			rect = getConstrainedShellBounds(rect);
			shell.setBounds(rect);
			lastShellSize = new Point(rect.width, rect.height);
		}
		clientComposite.getControl().layout();
	}

	/**
	 * And enable all user interface elements.
	 */
	public void enable() {
		pageTree.getControl().setEnabled(true);
		cPagePanel.setEnabled(true);
		clientTitle.setEnabled(true);
		clientComposite.getControl().setEnabled(true);
	}

	protected void extendButtonBar(Composite parent) {
		cShowAdvanced = new Button(parent, SWT.CHECK);
		cShowAdvanced.setText(Msg
				.getString("SettingsDialog.showAdvancedSettings.label"));
		cShowAdvanced.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onShowAdvanced(cShowAdvanced.getSelection());
			}
		});
	}

	@Override
	protected Rectangle getConstrainedShellBounds(Rectangle preferredSize) {
		Rectangle result = super.getConstrainedShellBounds(preferredSize);
		// The minimum is 640x480, scaled for the display by SWTTools.
		int pixels = SWTTools.getScaledPixels(getShell().getDisplay(), 640);
		if (result.width < pixels) {
			result.width = pixels;
		}
		pixels = SWTTools.getScaledPixels(getShell().getDisplay(), 480);
		if (result.height < pixels) {
			result.height = pixels;
		}
		return result;
	}

	@Override
	protected Point getInitialLocation(Point initialSize) {
		// Without a parent, JFace's default placement is used. Otherwise the dialog goes at the
		// parent's location plus the shared cascade offset.
		if (getParentShell() == null) {
			return super.getInitialLocation(initialSize);
		}
		Point parentShellLocation = getParentShell().getLocation();
		return new Point(parentShellLocation.x + currentPosition.x,
				parentShellLocation.y + currentPosition.y);
	}

	protected SettingsPageNode getRootNode() {
		if (rootNode == null) {
			rootNode = createRootNode();
		}
		return rootNode;
	}

	@Override
	public ISettingsContext getSettingsContext() {
		return settingsContext;
	}

	@Override
	protected void handleShellCloseEvent() {
		// Closing the window is handled like Cancel. If a page refuses to cancel, the window stays
		// open.
		if (isCancelPressedOk()) {
			close();
		}
	}

	/**
	 * Apply all dirty changes to the backing model.
	 */
	protected boolean isApplyPressedOk() {
		// Stops at the first page that refuses and returns false. The HashSet order is
		// unspecified, so pages before it may already have been applied.
		for (SettingsPageNode node : touchedNodes) {
			CommonSettingsPage page = (CommonSettingsPage) node.getPage();
			if (!page.apply()) {
				return false;
			}
		}
		// The current page stays on screen and can be edited again, so it stays in the touched
		// set.
		touchedNodes.clear();
		if (currentNode != null) {
			touchedNodes.add(currentNode);
		}
		return true;
	}

	/**
	 * Cancel all dirty changes.
	 */
	protected boolean isCancelPressedOk() {
		for (SettingsPageNode node : touchedNodes) {
			CommonSettingsPage page = (CommonSettingsPage) node.getPage();
			if (!page.cancel()) {
				return false;
			}
		}
		touchedNodes.clear();
		// The Cancel return code is what open() reports to the caller.
		setReturnCode(IDialogConstants.CANCEL_ID);
		return true;
	}

	@Override
	public boolean isDisposed() {
		// A one-element array carries the value out of the Runnable. open uses the same pattern.
		final boolean[] isClosed = new boolean[1];
		Toolkit.get().invokeNow(new Runnable() {
			@Override
			public void run() {
				isClosed[0] = (getShell() == null || getShell().isDisposed());
			}
		});
		return isClosed[0];
	}

	/**
	 * Commit all dirty changes to the backing model.
	 */
	protected boolean isOkPressedOk() {
		// Commits in unspecified HashSet order and stops at the first refusal, leaving the set
		// intact.
		for (SettingsPageNode node : touchedNodes) {
			CommonSettingsPage page = (CommonSettingsPage) node.getPage();
			if (!page.commit()) {
				return false;
			}
		}
		touchedNodes.clear();
		return true;
	}

	/**
	 * Commit all dirty changes to the backing model and close the dialog.
	 */
	@Override
	protected void okPressed() {
		if (isOkPressedOk()) {
			close();
		}
	}

	/**
	 * The advance settings flag has been changed.
	 * 
	 * @param showAdvanced
	 */
	protected void onShowAdvanced(boolean showAdvanced) {
		// Applies first because update clears touchedNodes and disposes the page controls. The
		// result is ignored, so the toggle proceeds even when a page refuses.
		isApplyPressedOk();
		getSettingsContext().setShowAdvancedSettings(showAdvanced);
		update();
	}

	/**
	 * Open the settings dialog
	 */
	@Override
	public int open() {
		final int[] result = new int[1];
		Toolkit.get().invokeNow(new Runnable() {
			@Override
			public void run() {
				result[0] = basicOpen();
			}
		});
		return result[0];
	}

	protected void releaseContext() {
		if (currentNode != null) {
			// Stored so that the next selectPage on this context starts on the same page.
			getSettingsContext().setLastActivePage(currentNode.getPage());
		}
		getSettingsContext().setSettingsContainer(null);
	}

	protected void selectPage() {
		ISettingsPage lastActivePage = getSettingsContext().getLastActivePage();
		// Tries the last active page first, then the default node, then the first node. A
		// NoSuchElementException from getFirstNode means there are no nodes, and then nothing is
		// selected.
		SettingsPageNode node = getRootNode().selectNode(lastActivePage);
		if (node == null) {
			node = getRootNode().getDefaultNode();
			if (node == null) {
				try {
					node = getRootNode().getFirstNode();
				} catch (NoSuchElementException e) {
				}
			}
			if (node == null) {
				return;
			}
		}

		StructuredSelection selection = new StructuredSelection(node);
		// With reveal set, the tree expands to the node; the selection listener then shows its
		// page.
		pageTree.setSelection(selection, true);
	}

	@Override
	public void selectPage(String pageName) {
		// An unknown page name is ignored.
		SettingsPageNode node = getRootNode().selectNode(pageName);
		if (node == null) {
			return;
		}
		StructuredSelection selection = new StructuredSelection(node);
		pageTree.setSelection(selection, true);
	}

	/**
	 * Set the context to be managed in the dialog
	 * 
	 * @param settingsContext
	 */
	public void setSettingsContext(ISettingsContext settingsContext) {
		this.settingsContext = settingsContext;
		// Clearing rootNode makes update build the tree from the new context.
		this.rootNode = null;
		update();
	}

	@Override
	public void update() {
		Toolkit.get().invokeNow(new Runnable() {
			@Override
			public void run() {
				basicUpdate();
			}
		});
	}
}
