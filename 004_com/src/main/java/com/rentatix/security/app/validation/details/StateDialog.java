/*
 * Modal dialog that shows a tree of validation state nodes on the left and, on the right, the
 * control built by the selected node. Selecting a tree item disposes the previous control, asks
 * the node to build a new one in the client composite and carries over the old control's view
 * state. The tree input is either the root node itself, so its children form the top level, or a
 * wrapper node whose only child is the root. The button bar holds a Close button plus optional
 * widgets registered for the root's widget id, each given the root's validation state as context.
 */
package com.rentatix.security.app.validation.details;

import com.rentatix.application.contribution.WidgetContributionTools;
import com.rentatix.claptz.common.widget.IWidgetDefinition;
import com.rentatix.claptz.common.widget.IWidgetDefinitionContainer;
import com.rentatix.claptz.common.widget.IWidgetItem;
import com.rentatix.claptz.common.widget.IWidgetItemCustomizer;
import com.rentatix.claptz.common.widget.WidgetDefinitionRegistry;
import com.rentatix.claptz.common.widget.WidgetTools;
import com.rentatix.claptz.tools.ui.swt.IMenuCustomizer;
import com.rentatix.claptz.tools.ui.swt.SWTStageTools;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.PresentationLabelProvider;
import de.obvara.tools.swt.SWTTools;

import java.util.ArrayList;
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
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Point;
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
import org.eclipse.swt.widgets.Tree;

/**
 * Show a tree of validation states with the details of the selected node
 */
public class StateDialog extends TrayDialog {

	// key of the menu command for rename
	protected static final String CMD_RENAME = "rename"; //$NON-NLS-1$

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Composite clientComposite;

	/**
	 * The pane hosting the control of the selected node
	 */
	private Composite contentPane;

	/**
	 * Detail control of the selected node; at most one exists at a time, and it is disposed before
	 * a replacement is built or when a dialog button is pressed.
	 */
	private IStateControl currentControl;

	private boolean hideRoot = false;

	/**
	 * When null, getInitialLocation falls back on the JFace default placement.
	 */
	private Point initialLocation = null;

	/**
	 * Default size 640 by 550 pixels; setting it to null lets JFace compute the size.
	 */
	private Point initialSize = new Point(640, 550);

	private IStateNode root;

	private SashForm sashForm;

	private TreeViewer stateTree;

	private String title;

	/**
	 * The content provider for the tree viewer
	 */
	private ITreeContentProvider treeContentProvider = new ITreeContentProvider() {

		public void dispose() {
		}

		// Every tree element must be a StateNode, since getChildren, hasChildren and
		// getSelectedNode all cast to it.
		public Object[] getChildren(Object parentElement) {
			StateNode node = (StateNode) parentElement;
			List children = node.getChildren();
			return children.toArray();
		}

		// The input's children form the top level, so the input node itself never shows as a row;
		// getTreeRoot relies on this.
		public Object[] getElements(Object inputElement) {
			return getChildren(inputElement);
		}

		public Object getParent(Object element) {
			return null;
		}

		public boolean hasChildren(Object element) {
			StateNode node = (StateNode) element;
			return node.getChildren().size() > 0;
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	};

	/**
	 * Built lazily by getTreeRoot and then reused, so the tree input keeps the same identity
	 * across updateTree calls.
	 */
	private IStateNode treeRoot;

	private IWidgetDefinitionContainer widgetRegistry;

	public StateDialog(Shell parentShell, IStateNode root) {
		this(parentShell, root, false);
	}

	/**
	 * 
	 * @param parentShell
	 * @param root
	 * @param hideRoot
	 *            hide the root and show it's first level of children
	 */
	public StateDialog(Shell parentShell, IStateNode root, boolean hideRoot) {
		super(parentShell);
		this.root = root;
		this.hideRoot = hideRoot;

		// no minimize button
		setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.MAX
				| SWT.APPLICATION_MODAL);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Disposes the detail control before the base class handles the button, which for Close
		// ends the dialog.
		releaseCurrentControl();
		super.buttonPressed(buttonId);
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText(getTitle());
		SWTTools.configureShell(newShell);
		super.configureShell(newShell);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// create a button bar with left and right hand side slots
		((GridLayout) parent.getLayout()).numColumns++;
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout ll = new GridLayout(0, false);
		SWTTools.configureLayout(ll, false);
		comp.setLayout(ll);

		String widgetId = getRoot().getWidgetId();
		if (widgetId != null) {
			// Contributions are looked up under the root's widget id with "/buttonbar" appended;
			// without a widget id only the Close button is added.
			widgetId = widgetId + "/buttonbar";
			IWidgetDefinition widgetDefinition = WidgetDefinitionRegistry
					.get().getWidgetDefinition(widgetId);
			if (widgetDefinition != null) {
				// One column for the contributed widgets plus the one createButton adds below
				// gives two columns; without a definition there is only the Close button's column.
				ll.numColumns++;
				WidgetTools.build(null, comp, widgetDefinition,
						new IWidgetItemCustomizer() {

							public void customizeWidgetItem(IWidgetItem item) {
								// Every custom widget item gets the root validation state as its
								// context (the signed document of the validate and details actions).
								item.setAttribute(WidgetContributionTools.ARG_CONTEXT, StateDialog.this.getRoot()
										.getState());
							}

						});
			}
		}
		Button close = createButton(comp, IDialogConstants.OK_ID,
				IDialogConstants.CLOSE_LABEL, true);
		// Close is the default button, so pressing Enter closes the dialog.
		getShell().setDefaultButton(close);
	}

	/**
	 * Create the main content pane
	 * 
	 * @param parent
	 */
	private void createContentPane(Composite parent) {
		contentPane = new Composite(parent, SWT.NONE);
		GridLayout ll = new GridLayout();
		SWTTools.configureLayout(ll, false);
		// Converts 4 dialog units to pixels to leave a left gap between the sash and the detail
		// control.
		ll.marginLeft = convertHorizontalDLUsToPixels(4);
		contentPane.setLayout(ll);
		// setCurrentControl builds each node's control inside this composite, which fills the
		// content pane.
		clientComposite = new Composite(contentPane, SWT.NONE);
		FormLayout formLayout = new FormLayout();
		clientComposite.setLayout(formLayout);
		clientComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));
	}

	protected void createDetails(Composite parent) {
		Composite composite = new Composite(parent, SWT.SINGLE);
		GridLayout ll = new GridLayout(1, false);
		SWTTools.configureLayout(ll, true);
		composite.setLayout(ll);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		createSashForm(composite);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout layout = (GridLayout) composite.getLayout();
		layout.numColumns = 1;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		composite.setBackground(composite.getDisplay().getSystemColor(
				SWT.COLOR_CYAN));
		Composite detailsHost = new Composite(composite, SWT.NONE);
		GridLayout ll = new GridLayout();
		SWTTools.configureLayout(ll, true);
		ll.numColumns = 1;
		detailsHost.setLayout(ll);
		detailsHost.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// createDetails builds the tree viewer, which must exist before the selection and
		// expansion calls below.
		createDetails(detailsHost);
		Label separator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		// Selecting the root fires the selection listener, which builds the root's detail control
		// as soon as the dialog opens.
		stateTree.setSelection(new StructuredSelection(getRoot()));
		// Expands two levels from the input node, so the root's direct children are visible in
		// either mode without clicking.
		stateTree.expandToLevel(getTreeRoot(), 2);
		return composite;
	}

	/**
	 * The main sash form dividing the pane
	 * 
	 * @param parent
	 */
	private void createSashForm(Composite parent) {
		sashForm = new SashForm(parent, SWT.HORIZONTAL);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		createStateTree(sashForm);
		createContentPane(sashForm);
		// The tree takes 30 percent of the width and the detail pane 70 percent, in the order the
		// two children were created.
		sashForm.setWeights(new int[] { 30, 70 });
	}

	private void createStateTree(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		FormLayout ll = new FormLayout();
		comp.setLayout(ll);
		Tree tree = new Tree(comp, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL
				| SWT.BORDER);
		FormData data = new FormData();
		// Attachments at 0 and 100 percent on all four sides stretch the tree over the whole
		// composite.
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		tree.setLayoutData(data);
		stateTree = new TreeViewer(tree);
		stateTree.setContentProvider(treeContentProvider);
		stateTree.setLabelProvider(new PresentationLabelProvider(parent
				.getDisplay()));
		stateTree.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				onSelectionChanged();
			}
		});
		// build the popup menu for the tree
		SWTStageTools.createDynamicPopupMenu(tree, new IMenuCustomizer() {
			public void customizeMenu(Menu menuSelection) {
				StateDialog.this.customizeMenu(menuSelection);
			}
		});
		// Sets the input once at creation; nothing is expanded or selected yet, so the saved paths
		// and selection are empty.
		updateTree();
	}

	/**
	 * Create the menu for the current selection
	 * 
	 * @param menu
	 */
	protected void customizeMenu(Menu menu) {
		// A node implementing IMenuCustomizer fills the popup for itself; any other node, or no
		// selection, leaves the menu as it is.
		StateNode node = getSelectedNode();
		if (node instanceof IMenuCustomizer) {
			((IMenuCustomizer) node).customizeMenu(menu);
		}
	}

	@Override
	public Point getInitialLocation(Point initialSize) {
		if (initialLocation == null) {
			return super.getInitialLocation(initialSize);
		}
		return initialLocation;
	}

	@Override
	public Point getInitialSize() {
		if (initialSize == null) {
			return super.getInitialSize();
		}
		return initialSize;
	}

	public IStateNode getRoot() {
		return root;
	}

	protected StateNode getSelectedNode() {
		IStructuredSelection selection = (IStructuredSelection) stateTree
				.getSelection();
		// A single selected item is required; an empty selection gives null, which leaves the
		// detail pane empty.
		if (selection == null) {
			return null;
		}
		if (selection.size() != 1) {
			return null;
		}
		return (StateNode) selection.getFirstElement();
	}

	public String getTitle() {
		// The default title comes from the message bundle on first use; configureShell reads the
		// title when the shell is set up, so setTitle must be called before that.
		if (title == null) {
			title = Msg.getString("StateDialog.Title", new Object[0]);
		}
		return title;
	}

	protected IStateNode getTreeRoot() {
		if (treeRoot == null) {
			// With hideRoot the root itself is the input, so its children are the top rows.
			// Otherwise a wrapper whose only child is the root makes the root the single top row.
			if (hideRoot) {
				treeRoot = getRoot();
			} else {
				treeRoot = new DefaultStateNode(null) {
					@Override
					public List getChildren() {
						List tree = new ArrayList();
						tree.add(StateDialog.this.getRoot());
						return tree;
					}
				};
			}
		}
		return treeRoot;
	}

	protected boolean mayAddCertificateGroup() {
		// Returns true here; subclasses can override it.
		return true;
	}

	protected void onSelectionChanged() {
		// The outgoing control's view state is captured before it is disposed and is handed to the
		// new control only if both exist.
		IViewState viewState = null;
		if (currentControl != null) {
			viewState = currentControl.getViewState();
		}
		releaseCurrentControl();
		setCurrentControl(getSelectedNode());
		if (currentControl != null && viewState != null) {
			currentControl.setViewState(viewState);
		}
	}

	protected void releaseCurrentControl() {
		if (currentControl == null) {
			return;
		}
		currentControl.dispose();
		// Cleared so that a later call, for example from buttonPressed, does nothing when no
		// control is present.
		currentControl = null;
	}

	protected void setCurrentControl(StateNode node) {
		// A null node, from an empty selection, leaves the pane without a control.
		if (node != null) {
			currentControl = node.createControl(clientComposite);
			// Lays out the client composite so the newly added control gets its size.
			clientComposite.layout();
		}
	}

	public void setInitialLocation(Point initialLocation) {
		// Read by getInitialLocation when the dialog window is first sized, so it must be set
		// before the dialog opens.
		this.initialLocation = initialLocation;
	}

	public void setInitialSize(Point initialSize) {
		// Read by getInitialSize when the dialog window is first sized, so it must be set before
		// the dialog opens.
		this.initialSize = initialSize;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	protected void updateTree() {
		// Expanded paths and the selection are saved before setInput, which resets them, and
		// restored afterwards.
		TreePath[] expandedTreePaths = stateTree.getExpandedTreePaths();
		ISelection selection = stateTree.getSelection();
		stateTree.setInput(getTreeRoot());
		stateTree.setExpandedTreePaths(expandedTreePaths);
		stateTree.setSelection(selection);
	}

}
