/*
 * Shows a library of certificate revocation lists as a tree in a resizable modal dialog that does
 * not block on open, and lets the user add, delete, rename, export and download CRLs. The left
 * side is a TreeViewer over ICRLNode objects. The right pane hosts an editor control that the
 * selected node creates for itself; each selection change submits and disposes the previous
 * control before the next one is made. Toolbar buttons, keyboard shortcuts and the popup menu all
 * lead to the same add, delete, export, rename and update methods, and NodeAction maps registry
 * ids to the may* checks and operations. The constructor must register the actions before the
 * dialog area is built, because the shortcuts and the menu look them up in the registry by id.
 */
package com.rentatix.security.crlstore;

import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.common.ui.UITools;
import com.rentatix.claptz.common.widget.IWidgetDefinition;
import com.rentatix.claptz.common.widget.WidgetDefinition;
import com.rentatix.claptz.common.widget.WidgetDefinitionBuilder;
import com.rentatix.claptz.common.widget.WidgetTools;
import com.rentatix.claptz.tools.ui.swt.IMenuCustomizer;
import com.rentatix.claptz.tools.ui.swt.SWTStageTools;
import com.rentatix.claptz.tools.ui.swt.TreeItemEditor;

import de.obvara.security.crl.IX509CRL;
import de.obvara.tools.action.Action;
import de.obvara.tools.action.IActionRegistry;
import de.obvara.tools.action.StandardActionRegistry;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.StoppedEvent;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.swt.PresentationLabelProvider;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.ui.Toolkit;

import java.io.File;
import java.io.IOException;
import java.security.cert.CRLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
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
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class CRLStoreDialog extends TrayDialog {
	/**
	 * The three command ids double as action ids: NodeAction dispatches on these exact strings,
	 * and shortcuts and menu triggers resolve actions in the registry by the same ids.
	 */
	protected static final String CMD_RENAME = "rename";

	protected static final String CMD_DELETE = "delete";

	protected static final String CMD_EXPORT = "save";

	/**
	 * The action performing the node commands (delete, export, rename).
	 */
	private class NodeAction extends Action {
		public NodeAction(String actionId) {
			super(actionId, CRLStoreDialog.this);
		}

		/**
		 * Enablement is recomputed from the current selection each time it is asked, so one action
		 * instance serves every selection; a null or unknown id is reported as disabled.
		 */
		@Override
		public boolean isEnabled(IFunctorCall call) {
			String id = getId();
			if (id == null) {
				return false;
			}
			if (id.equals(CMD_DELETE)) {
				return mayDelete();
			} else if (id.equals(CMD_EXPORT)) {
				return mayExport();
			} else if (id.equals(CMD_RENAME)) {
				return mayRename();
			} else {
				return false;
			}
		}

		/**
		 * Runs the dialog operation matching the id and always returns null; an id outside the
		 * three commands does nothing.
		 */
		@Override
		public Object perform(IFunctorCall call) {
			String id = getId();
			if (id == null) {
				return null;
			}
			if (id.equals(CMD_DELETE)) {
				deleteNode();
			} else if (id.equals(CMD_EXPORT)) {
				exportNode();
			} else if (id.equals(CMD_RENAME)) {
				onRename();
			}
			return null;
		}
	}

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Open the store dialog and delegate dialog closure to CRLStore
	 */
	public static CRLStoreDialog open(IApplicationWindow window,
			final CRLStore store) {
		// The constructor turned off blocking, so open returns at once and the shell already
		// exists when the dispose listener is attached; the store is told about closure when the
		// shell is disposed, whichever way the dialog was closed.
		CRLStoreDialog dialog = new CRLStoreDialog(window, store.getLibrary());
		dialog.open();
		dialog.getShell().addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				store.triggerDialogClosed();

			}
		});
		return dialog;
	}

	/**
	 * Root data of the dialog; getRootNode derives the tree input from it and selectCRL searches
	 * it.
	 */
	private CRLGroupLibrary library;

	/**
	 * Editor control for the single selected node, held until releaseCurrentControl submits and
	 * disposes it; null while no control is shown.
	 */
	private ICRLControl currentControl;

	private ToolItem addCRLButton;

	private Composite clientComposite;

	private CLabel clientTitle;

	private Composite contentPane;

	private ToolItem deleteNodeButton;

	private TreeItemEditor treeItemEditor;

	private SashForm sashForm;

	private TreeViewer crlTree;

	private ToolItem updateButton;

	/**
	 * Created at field initialisation, so it already exists when the constructor calls
	 * declareActions.
	 */
	private final IActionRegistry actionRegistry = new StandardActionRegistry();

	/**
	 * Every tree element is an ICRLNode. getElements delegates to getChildren, so the input node
	 * itself is never shown, only its children as top-level items.
	 */
	private ITreeContentProvider treeContentProvider = new ITreeContentProvider() {

		@Override
		public void dispose() {
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			return ((ICRLNode) parentElement).getChildren(true).toArray();
		}

		@Override
		public Object[] getElements(Object inputElement) {
			return getChildren(inputElement);
		}

		@Override
		public Object getParent(Object element) {
			return ((ICRLNode) element).getParent();
		}

		@Override
		public boolean hasChildren(Object element) {
			return ((ICRLNode) element).size() > 0;
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

	};

	/**
	 * Creates the dialog for the given library.
	 */
	public CRLStoreDialog(IApplicationWindow window, CRLGroupLibrary library) {
		super(SWTStageTools.getShell(window.getComponent()));
		this.library = library;
		// Must run before open builds the widgets, since declareWidgets and customizeMenu resolve
		// the command ids through this registry.
		declareActions();
		setShellStyle(SWT.CLOSE | SWT.MAX | SWT.TITLE | SWT.BORDER | SWT.RESIZE
				| SWT.APPLICATION_MODAL);
		// With blocking off, the static open can attach its dispose listener right after showing
		// the dialog.
		setBlockOnOpen(false);
	}

	protected void addCRL() {
		// we know this control is only selectable if it is valid for the
		// current selection
		ICRLNode node = (ICRLNode) getSelection().getFirstElement();
		// When a CRL leaf is selected, the new CRL goes into the leaf's parent container;
		// mayAddCRL makes the same substitution, so the button is enabled only when that container
		// is a mutable CRLContainerNode.
		if (node instanceof IX509CRLNode) {
			node = node.getParent();
		}
		IX509CRLNode child = node.createCRLNode();
		// createCRLNode may decline by returning null, in which case the tree is left untouched.
		if (child == null) {
			return;
		}
		// The input is reset before expanding and selecting so that the viewer has an item for the
		// new child; without it, setSelection would not find the child.
		updateTree();
		//
		// expand and request rename
		//
		crlTree.expandToLevel(node, TreeViewer.ALL_LEVELS);
		crlTree.setSelection(new StructuredSelection(child));
		requestRename(child);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Pending edits in the open editor are submitted and the control disposed before the
		// dialog handles the button, so a Close press does not lose them.
		releaseCurrentControl();
		super.buttonPressed(buttonId);
	}

	@Override
	protected void handleShellCloseEvent() {
		// The close box and Escape bypass buttonPressed, so the open control is submitted and
		// disposed here as well.
		releaseCurrentControl();
		super.handleShellCloseEvent();
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText(Msg.getString("CRLStoreDialog.Title")); //$NON-NLS-1$
		SWTTools.configureShell(newShell);
		super.configureShell(newShell);
	}

	/**
	 * The icon is loaded in small size relative to this class and its class loader; a null image
	 * name yields a tool item with no image.
	 */
	private ToolItem createButton(ToolBar toolbar, String imageName) {
		ToolItem button = new ToolItem(toolbar, SWT.NONE);
		if (imageName != null) {
			Image image = SWTTools.getImage(imageName, getClass(), getClass()
					.getClassLoader(), EnumIconSize.SMALL, toolbar.getDisplay(),
					true);
			button.setImage(image);
		}
		return button;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Close is the only button and uses OK_ID, so pressing it takes the normal OK path that
		// closes the dialog; as the default button it also responds to Enter.
		Button closeButton = createButton(parent, IDialogConstants.OK_ID,
				IDialogConstants.CLOSE_LABEL, true);
		getShell().setDefaultButton(closeButton);
	}

	private void createContentPane(Composite parent) {
		contentPane = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		SWTTools.configureLayout(layout, false);
		layout.marginLeft = convertHorizontalDLUsToPixels(4);
		contentPane.setLayout(layout);
		//
		// content area
		//

		clientTitle = new CLabel(contentPane, SWT.SHADOW_IN);
		// Three colours with percentages 50 and 100: the title stays white over its left half,
		// then fades from white to the application colour at the right edge.
		clientTitle.setBackground(new Color[] {
				parent.getDisplay().getSystemColor(SWT.COLOR_WHITE),
				parent.getDisplay().getSystemColor(SWT.COLOR_WHITE),
				SWTTools.getColor(SWTTools.APPLICATION_COLOR) }, new int[] {
				50, 100 });
		clientTitle.setVisible(true);
		clientTitle.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
				false));

		// FillLayout makes the single control created by setCurrentControl fill the whole pane.
		clientComposite = new Composite(contentPane, SWT.NONE);
		clientComposite.setLayout(new FillLayout());
		clientComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, true));

	}

	private void createCRLTree(Composite parent) {
		Composite treeContainer = new Composite(parent, SWT.NONE);
		// FormLayout pins the toolbar to the top-left corner and stretches the tree from below the
		// toolbar to the other three edges.
		treeContainer.setLayout(new FormLayout());
		//
		// the button bar
		//
		final ToolBar buttonBar = new ToolBar(treeContainer, SWT.FLAT);
		FormData buttonBarData = new FormData();
		buttonBarData.top = new FormAttachment(0, 0);
		buttonBarData.left = new FormAttachment(0, 0);
		buttonBar.setLayoutData(buttonBarData);
		//
		// the add CRL button
		//
		addCRLButton = createButton(buttonBar, "icons/certificate_add"); //$NON-NLS-1$
		addCRLButton
				.setToolTipText(Msg.getString("CRLStoreDialog.TipAddCRL")); //$NON-NLS-1$
		addCRLButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				addCRL();
			}
		});

		//
		// the delete button
		//
		deleteNodeButton = createButton(buttonBar, "icons/delete2"); //$NON-NLS-1$
		deleteNodeButton.setToolTipText(Msg
				.getString("CRLStoreDialog.TipDeleteNode")); //$NON-NLS-1$
		deleteNodeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				deleteNode();
			}
		});

		//
		// the update button
		//
		updateButton = createButton(buttonBar, "icons/download"); //$NON-NLS-1$
		updateButton.setToolTipText(Msg
				.getString("CRLStoreDialog.TipUpdate")); //$NON-NLS-1$
		updateButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateCRLs();
			}
		});


		final Tree certificateTreeControl = new Tree(treeContainer, SWT.SINGLE
				| SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		FormData treeData = new FormData();
		treeData.top = new FormAttachment(buttonBar, 0);
		treeData.left = new FormAttachment(0, 0);
		treeData.right = new FormAttachment(100, 0);
		treeData.bottom = new FormAttachment(100, 0);
		certificateTreeControl.setLayoutData(treeData);
		// A click on empty space clears the selection; getSelection then falls back to the root
		// node, so add and the other checks act on the root.
		certificateTreeControl.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(MouseEvent e) {
				TreeItem item = certificateTreeControl.getItem(new Point(e.x,
						e.y));
				if (item == null) {
					// unselect
					crlTree.setSelection(null);
				}
			}
		});

		// The F2 and Delete shortcuts from declareWidgets are attached to the raw Tree before the
		// viewer wraps it.
		WidgetTools.build(null, certificateTreeControl, declareWidgets(), null);
		crlTree = new TreeViewer(certificateTreeControl);
		crlTree.setContentProvider(treeContentProvider);
		crlTree.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				onSelectionChanged();
			}
		});

		//
		// customize properties editing so F2 will open name editing
		//
		treeItemEditor = new TreeItemEditor(crlTree, new ElementHandler());
		treeItemEditor
				.setLabelProvider(new PresentationLabelProvider(crlTree
						.getTree().getShell().getDisplay()));

		// The callback receives the menu and hands it to customizeMenu, which fills it with
		// rename, export and delete triggers.
		SWTStageTools.createDynamicPopupMenu(crlTree.getTree(),
				new IMenuCustomizer() {

					@Override
					public void customizeMenu(Menu menu) {
						CRLStoreDialog.this.customizeMenu(menu);
					}
				});

	}

	@Override
	protected Control createDialogArea(Composite parent) {
		//
		// create the composite to hold the whole page
		//
		Composite result = (Composite) super.createDialogArea(parent);
		// The composite from the superclass uses a GridLayout; margins and spacing are zeroed so
		// that the inner composite and the separator sit flush.
		GridLayout layout = (GridLayout) result.getLayout();
		layout.numColumns = 1;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;

		result.setBackground(result.getDisplay()
				.getSystemColor(SWT.COLOR_CYAN));
		//
		// content
		//
		Composite composite = new Composite(result, SWT.NONE);
		GridLayout contentLayout = new GridLayout();
		SWTTools.configureLayout(contentLayout, true);
		contentLayout.numColumns = 1;
		composite.setLayout(contentLayout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, true));

		createSashForm(composite);
		//
		// add separator
		//
		Label separator = new Label(result, SWT.HORIZONTAL | SWT.SEPARATOR);
		separator.setLayoutData(new GridData(SWT.FILL,
				SWT.NONE, true, false));
		return result;
	}

	private void createSashForm(Composite composite) {
		sashForm = new SashForm(composite, SWT.HORIZONTAL);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));
		// The tree is created before the content pane, so the weights 30 and 70 apply to the tree
		// and the pane in that order.
		createCRLTree(sashForm);
		createContentPane(sashForm);
		sashForm.setWeights(new int[] { 30, 70 });
		// Both calls need the tree viewer and the toolbar buttons, which is why they run only
		// after createCRLTree.
		updateTree();
		updateButtons();
	}

	protected void customizeMenu(Menu menu) {
		// Each trigger becomes a menu item bound to the registered action of the same id.
		WidgetDefinition root = new WidgetDefinition(null);
		root.setType("menuitem"); //$NON-NLS-1$
		root.addStyle("flat"); //$NON-NLS-1$
		WidgetDefinitionBuilder builder = new WidgetDefinitionBuilder(
				getActionRegistry(), root);
		builder.createTrigger(CMD_RENAME);
		builder.createTrigger(CMD_EXPORT);
		builder.createTrigger(CMD_DELETE);
		WidgetTools.build(null, menu, (WidgetDefinition) builder.getRoot(), null);
	}

	protected void declareActions() {
		// Three NodeActions are registered, one per command; only delete gets an icon.
		NodeAction deleteCertificates = new NodeAction(CMD_DELETE);
		deleteCertificates.setLabel(MessageTools
				.getMessage(this, "LabelDelete")); //$NON-NLS-1$
		deleteCertificates.setIconName("icons/delete2"); //$NON-NLS-1$
		actionRegistry.registerAction(deleteCertificates);
		//
		//
		NodeAction renameCertificate = new NodeAction(CMD_RENAME);
		renameCertificate.setLabel(MessageTools
				.getMessage(this, "LabelRename")); //$NON-NLS-1$
		actionRegistry.registerAction(renameCertificate);
		//
		//
		NodeAction exportCertificate = new NodeAction(CMD_EXPORT);
		exportCertificate.setLabel(MessageTools
				.getMessage(this, "LabelExport")); //$NON-NLS-1$
		actionRegistry.registerAction(exportCertificate);
	}

	/**
	 * Declare widgets for CRL store handling. This mainly contains shortcuts.
	 * 
	 * @return The widget
	 */
	protected IWidgetDefinition declareWidgets() {
		//
		// shortcuts
		//
		WidgetDefinition root = new WidgetDefinition(null);
		// F2 maps to rename and the Delete key to delete; export has no shortcut.
		root.setType("shortcut"); //$NON-NLS-1$
		WidgetDefinitionBuilder builder = new WidgetDefinitionBuilder(
				getActionRegistry(), root);
		builder.createShortcut(CMD_RENAME, "F2"); //$NON-NLS-1$
		builder.createShortcut(CMD_DELETE, "Delete"); //$NON-NLS-1$
		return (IWidgetDefinition) builder.getRoot();
	}

	protected void deleteNode() {
		IStructuredSelection selection = getSelection();
		if (selection == null || selection.isEmpty()) {
			return;
		}
		//
		// ask user
		//
		IMessage title = Msg
				.getMessage("CRLStoreDialog.TitleQuestionDelete"); //$NON-NLS-1$
		IMessage question = Msg
				.getMessage("CRLStoreDialog.QuestionDelete"); //$NON-NLS-1$
		// Deletion goes on only when the answer is yes, the default option; any other answer
		// leaves the tree untouched.
		if (RequestConfirmation.requestYesNo(
				ApplicationTools.getApplicationWindow(), title, question,
				RequestConfirmation.OPTION_YES) != RequestConfirmation.OPTION_YES) {
			return;
		}
		//
		// finally delete
		//
		releaseCurrentControl();
		for (Iterator<ICRLNode> it = selection.iterator(); it.hasNext();) {
			ICRLNode node = it.next();
			node.dispose();
		}
		// Resetting the input restores expansion and selection only for paths that still exist
		// after the deletion.
		updateTree();
	}

	/**
	 * Prompt for destination and export the selected CRL.
	 */
	protected void exportNode() {
		IStructuredSelection selection = getSelection();
		if (selection == null || selection.isEmpty()) {
			return;
		}
		// The cast relies on mayExport, which enables the export action only for a single CRL node
		// whose CRL can be read.
		IX509CRLNode node = (IX509CRLNode) selection.getFirstElement();
		String path = ""; //$NON-NLS-1$
		// The node name, trimmed by FileTools.trimPath, becomes the suggested file name under a
		// *.crl filter.
		String baseName = FileTools.trimPath(node.getName());
		String filename = UITools.queryFilenameSave(path, new String[] { "*.crl" }, //$NON-NLS-1$
				new String[] { "CRL" }, //$NON-NLS-1$
				null, baseName, true);
		// A null name means the save dialog was cancelled; nothing is written.
		if (filename == null)
			return;
		try {
			IX509CRL crl = node.getX509CRL();
			FileTools.write(new File(filename), crl.getEncoded());
		} catch (CRLException e) {
			// Encoding and write failures are both reported through Reporter with the exception
			// message; no file state is cleaned up here.
			Reporter.get().reportError("Error", e.getMessage(), e, 0);
		} catch (IOException e) {
			Reporter.get().reportError("Error", e.getMessage(), e, 0);
		}
	}

	/**
	 * Depth-first search that returns the first CRL node, node before children, whose CRL equals
	 * the given one; a node whose CRL cannot be read is skipped, but its children are still
	 * searched.
	 */
	protected IX509CRLNode findNode(ICRLNode node, IX509CRL crl) {
		if (node instanceof IX509CRLNode) {
			try {
				IX509CRL currentCert = ((IX509CRLNode) node).getX509CRL();
				if (crl.equals(currentCert)) {
					return (IX509CRLNode) node;
				}
			} catch (Exception e) {
				; // ignore => compare only known ones
			}
		}
		for (ICRLNode child : node.getChildren()) {
			IX509CRLNode result = findNode(child, crl);
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Same walk as findNode, but it collects every match in depth-first pre-order instead of
	 * stopping at the first.
	 */
	protected List<IX509CRLNode> findNodes(ICRLNode node, IX509CRL crl) {
		List<IX509CRLNode> result = new ArrayList<IX509CRLNode>();
		if (node instanceof IX509CRLNode) {
			try {
				IX509CRL currentCert = ((IX509CRLNode) node).getX509CRL();
				if (crl.equals(currentCert)) {
					result.add((IX509CRLNode) node);
				}
			} catch (Exception e) {
				; // ignore => compare only known ones
			}
		}
		for (ICRLNode child : node.getChildren()) {
			List<IX509CRLNode> childResult = findNodes(child, crl);
			if (result != null) {
				result.addAll(childResult);
			}
		}
		return result;
	}

	protected IActionRegistry getActionRegistry() {
		return actionRegistry;
	}

	/**
	 * @see org.eclipse.jface.window.Window#getInitialSize()
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(640, 480);
	}

	/**
	 * @return the library
	 */
	public CRLGroupLibrary getLibrary() {
		return library;
	}

	protected ICRLNode getRootNode() {
		// With exactly one group in the library, that group becomes the input, so its CRLs appear
		// as top-level items and the group node is hidden; otherwise the library is the input and
		// each group is a top-level item. For example, one group holding three CRLs shows three
		// top-level items.
		if (getLibrary().size() == 1) {
			return (ICRLNode) getLibrary().getChildren().iterator().next();
		} else {
			return getLibrary();
		}
	}

	protected ICRLNode getSelectedNode() {
		// Unlike getSelection, there is no root fallback: this returns null when nothing or more
		// than one item is selected.
		IStructuredSelection selection = (IStructuredSelection) crlTree
				.getSelection();
		if ((selection == null) || (selection.size() != 1)) {
			return null;
		}
		return (ICRLNode) selection.getFirstElement();
	}

	protected IStructuredSelection getSelection() {
		// An empty tree selection is replaced by the root node, so the may* checks, add and delete
		// see the root when nothing is selected.
		IStructuredSelection selection = (IStructuredSelection) crlTree
				.getSelection();
		if ((selection == null) || selection.isEmpty()) {
			selection = new StructuredSelection(getRootNode());
		}
		return selection;
	}

	protected boolean mayAddCRL() {
		IStructuredSelection selection = getSelection();
		if ((selection == null) || (selection.size() != 1)) {
			return false;
		}
		ICRLNode node = (ICRLNode) selection.getFirstElement();
		// Same leaf-to-parent substitution as addCRL, so enablement and the add operation agree on
		// the target container.
		if (node instanceof IX509CRLNode) {
			node = node.getParent();
		}
		if (node instanceof CRLContainerNode) {
			return !node.isImmutable();
		} else {
			return false;
		}
	}

	protected boolean mayDelete() {
		IStructuredSelection selection = getSelection();
		if ((selection == null) || selection.isEmpty()) {
			return false;
		}
		// Every selected node must be a mutable CRL leaf; one container or one immutable leaf
		// disables deletion for the whole selection.
		for (Iterator<ICRLNode> it = selection.iterator(); it.hasNext();) {
			ICRLNode node = it.next();

			if (node instanceof IX509CRLNode) {
				if (node.isImmutable()) {
					return false;
				}
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Signal if export is allowed for the current selection.
	 * 
	 * @return <code>true</code> if export may be allowed for the current
	 *         selection.
	 */
	protected boolean mayExport() {
		IStructuredSelection selection = getSelection();
		if ((selection == null) || (selection.size() != 1)) {
			return false;
		}
		ICRLNode node = (ICRLNode) selection.getFirstElement();
		if (!(node instanceof IX509CRLNode)) {
			return false;
		}
		// Read failures are swallowed and count as not exportable, so the export action stays
		// disabled for a CRL that cannot be loaded.
		IX509CRL crl = null;
		try {
			crl = ((IX509CRLNode) node).getX509CRL();
		} catch (CRLException e) {
		} catch (IOException e) {
		}
		if (crl == null) {
			return false;
		}
		return true;
	}

	protected boolean mayRename() {
		IStructuredSelection selection = getSelection();
		if ((selection == null) || (selection.size() != 1)) {
			return false;
		}
		ICRLNode node = (ICRLNode) selection.getFirstElement();
		return (node instanceof IX509CRLNode) && !node.isImmutable();
	}

	protected void onRename() {
		// This reads the raw tree selection with no root fallback, so rename with nothing selected
		// does nothing.
		IStructuredSelection selection = (IStructuredSelection) crlTree
				.getSelection();
		if ((selection == null) || (selection.size() != 1)) {
			return;
		}
		// Only the first element is renamed; the loop breaks after one pass.
		for (Iterator<ICRLNode> it = selection.iterator(); it.hasNext();) {
			ICRLNode node = it.next();
			requestRename(node);
			break;
		}
	}

	protected void onSelectionChanged() {
		// Order matters: buttons are refreshed, the old control is submitted and disposed, and
		// only then is a new one created. With an empty tree selection, the root node's control is
		// shown through the getSelection fallback.
		updateButtons();
		releaseCurrentControl();
		IStructuredSelection selection = getSelection();
		if ((selection == null) || (selection.size() != 1)) {
			// setCurrentControl ignores null, so the pane stays empty after the release and the
			// title keeps its old text.
			setCurrentControl(null);
		} else {
			ICRLNode node = (ICRLNode) selection.getFirstElement();
			setCurrentControl(node);
		}
	}

	protected void releaseCurrentControl() {
		if (currentControl == null) {
			return;
		}
		// submit runs before dispose so edits are written back while the widgets still exist;
		// clearing the field makes repeated calls from buttonPressed, handleShellCloseEvent and
		// deleteNode harmless.
		currentControl.submit();
		currentControl.dispose();
		currentControl = null;
	}

	protected void requestRename(ICRLNode node) {
		// Immutable nodes never enter inline editing.
		if (node.isImmutable()) {
			return;
		}
		treeItemEditor.requestRename(node);
	}

	public void selectCRL(IX509CRL crl) {
		if (crl == null) {
			return;
		}
		// The whole library is searched, not just the root node, because the same CRL can appear
		// in several groups.
		List<IX509CRLNode> results = findNodes(getLibrary(), crl);
		IX509CRLNode certificateNode = null;
		for (IX509CRLNode node : results) {
			if (node == null) {
				continue;
			}
			// Example: the CRL sits in groups A and B, and B's node is selected. A's node is taken
			// first and revealed; B's node then replaces it because it is selected. Since B is
			// already selected, the selection is not changed.
			boolean isSelected = node.equals(getSelectedNode());
			if ((certificateNode == null) || (isSelected)) {
				// set first node and overwrite with selected node
				certificateNode = node;
			}
			if (isSelected) {
				continue;
			}
			crlTree.expandToLevel(node, 1);
		}
		if ((certificateNode != null)
				&& (!certificateNode.equals(getSelectedNode()))) {
			// Passing true also scrolls the tree to reveal the chosen node.
			crlTree.setSelection(new StructuredSelection(certificateNode), true);
		}
	}

	protected void setCurrentControl(ICRLNode node) {
		if (node != null) {
			// The node builds its own control inside clientComposite; the title and layout are
			// updated only if a control was produced.
			currentControl = node.createControl(clientComposite, this);
			if (currentControl != null) {
				clientTitle.setText(node.getName());
				clientComposite.layout();
			}
		}
	}

	public void update() {
		// This guard covers calls that arrive after the dialog is gone, such as the updater's stop
		// event.
		if (crlTree == null || crlTree.getControl() == null
				|| crlTree.getControl().isDisposed()) {
			return;
		}
		crlTree.refresh(true);
	}

	public void update(ICRLNode node) {
		crlTree.refresh(node, true);
	}

	protected void updateButtons() {
		// Only the add and delete buttons track the selection; the update button stays enabled.
		addCRLButton.setEnabled(mayAddCRL());
		deleteNodeButton.setEnabled(mayDelete());
	}

	protected void updateCRLs() {
		// The updater receives the library under the "crls" key; when it signals StoppedEvent, the
		// tree refresh is handed to Toolkit.invokeNow.
		CRLUpdater updater = new CRLUpdater();
		Args args = Args.create();
		args.put("crls", getLibrary()); //$NON-NLS-1$
		updater.addNotificationListener(StoppedEvent.ID, new INotificationListener() {

			@Override
			public void handleEvent(Event event) {
				Toolkit.get().invokeNow(new Runnable() {

					@Override
					public void run() {
						update();
					}
				});
			}
		});
		try {
			updater.update(args);
		} catch (FunctorException e) {
			// A FunctorException is reported without a message text, only the exception.
			Reporter.get().reportError("Error",
					null,
					e,
					0);
		}
	}

	protected void updateTree() {
		// setInput drops expansion and selection, so both are captured beforehand and restored
		// afterwards; paths to nodes that no longer exist simply match nothing.
		TreePath[] expanded = crlTree.getExpandedTreePaths();
		ISelection selection = crlTree.getSelection();
		crlTree.setInput(getRootNode());
		// ensure correct expansion state
		crlTree.setExpandedTreePaths(expanded);
		crlTree.setSelection(selection);
	}

	/**
	 * Connects TreeItemEditor inline editing to ICRLNode names.
	 */
	class ElementHandler extends TreeItemEditor.ElementHandler {
		@Override
		protected Object getElementName(Object element) {
			return ((ICRLNode) element).getName();
		}

		@Override
		protected void onElementNameChanged(Object element) {
			// Rebuilding the detail control after a rename makes the pane title show the new name.
			CRLStoreDialog.this.onSelectionChanged();
		}

		@Override
		protected void setElementName(Object element, String value) {
			ICRLNode node = (ICRLNode) element;
			// An unchanged name returns early, so a node is never made unique against its own
			// name.
			if (value.equals(node.getName())) {
				return;
			}
			// New name must be unique
			ICRLNode parent = node.getParent();
			if (parent != null) {
				// The parent picks a unique variant among its children; a node without a parent
				// takes the value as typed.
				value = parent.createUniqueName(value);
			}
			node.setName(value);
		}
	}

}
