/*
 * Presents a properties editor activity as a Swing dialog, with a tree of property pages on the
 * left, the selected page's component on the right and a button bar below. Entering an
 * IPropertiesEditor activity calls setEditor, which registers a callback that closes the dialog
 * when the task finishes, and then open, which builds the widgets in create and ends in update,
 * selecting a page. The tree model reads a lazily built tree of PropertiesPageNode objects,
 * registered by page id in nodes. Nodes shown since the last successful apply, cancel, commit or
 * update are kept in touchedNodes, and only their pages are asked to apply, cancel or commit.
 */
package de.obvara.app.properties.common.awt;

import de.obvara.app.properties.common.IPropertiesEditor;
import de.obvara.app.properties.common.IPropertiesPage;
import de.obvara.app.properties.common.PropertiesPageNode;
import de.obvara.swing.common.SwingTools;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.activity.awt.AWTActivityHandler;
import de.obvara.tools.concurrent.TaskCallbackAdapter;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationSupport;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.WindowConstants;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class PropertiesEditorHandler extends AWTActivityHandler {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Window cWndParent;

	private Container cPnlClient;

	private JDialog cDlgMain;

	private Label cLblClient;

	private Container cPnlPage;

	/**
	 * Node whose page is currently shown; null when nothing or the root is selected, and close
	 * stores its page as the editor's last active page.
	 */
	private PropertiesPageNode currentNode = null;

	private JPanel cPnlButton;

	private Button cBtnOk;

	private Button cBtnApply;

	private Button cBtnCancel;

	private Button cBtnClose;

	private JTree cTrPages;

	private IPropertiesEditor<?> editor;

	/**
	 * Filled by doSelectPage each time a page is shown; cleared by update and after a successful
	 * apply, cancel or commit pass.
	 */
	private Set<PropertiesPageNode> touchedNodes = new HashSet<PropertiesPageNode>();

	/**
	 * The listener methods keep nothing, so the JTree gets no change events from this model; it
	 * reads the nodes' child lists directly on each query.
	 */
	private TreeModel treeModel = new TreeModel() {

		public void addTreeModelListener(TreeModelListener l) {
		}

		public Object getChild(Object parent, int index) {
			PropertiesPageNode node = (PropertiesPageNode) parent;
			return node.getChildren().get(index);
		}

		public int getChildCount(Object parent) {
			PropertiesPageNode node = (PropertiesPageNode) parent;
			return node.getChildren().size();
		}

		public int getIndexOfChild(Object parent, Object child) {
			PropertiesPageNode node = (PropertiesPageNode) parent;
			return node.getChildren().indexOf(child);
		}

		// The first call builds the whole node tree from the editor's pages via getRootNode.
		public PropertiesPageNode getRoot() {
			return getRootNode();
		}

		public boolean isLeaf(Object node) {
			PropertiesPageNode candidate = (PropertiesPageNode) node;
			return candidate.getChildren().isEmpty();
		}

		public void removeTreeModelListener(TreeModelListener l) {
		}

		public void valueForPathChanged(TreePath path, Object newValue) {
		}

	};

	private TreeCellRenderer treeCellRenderer = new DefaultTreeCellRenderer() {

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean sel, boolean expanded, boolean leaf, int row,
				boolean hasFocus) {
			Component defaultComp = super.getTreeCellRendererComponent(tree,
					value, sel, expanded, leaf, row, hasFocus);
			// The root node carries no page, so its text, tip and icon are blanked; values that
			// are not IPresentationSupport keep the default rendering.
			if (tree.getModel().getRoot() == value) {
				// custom look for the root node
				setText(null);
				setToolTipText(null);
				setIcon(null);
			} else if (value instanceof IPresentationSupport) {
				IPresentationSupport vp = (IPresentationSupport) value;
				setText(vp.getLabel());
				setToolTipText(vp.getTip());
			}
			return defaultComp;
		}
	};

	private PropertiesPageNode rootNode;

	/**
	 * Page id to node; createChild uses it to skip repeated ids and to resolve a page's parent id.
	 */
	private Map<String, PropertiesPageNode> nodes = new HashMap<String, PropertiesPageNode>();

	public PropertiesEditorHandler() {
		super();
	}

	public void apply() {
		// The success flag of isApplyPressedOk is dropped here, so a refusing page leaves the
		// dialog open without any signal to the caller.
		applyPressed();
	}

	protected void applyPressed() {
		isApplyPressedOk();
	}

	@Override
	protected <R> void basicActivityEnter(IActivity<R> activity) {
		// Activities of other types are ignored and no dialog opens.
		if (activity instanceof IPropertiesEditor<?>) {
			IPropertiesEditor<?> activityX = (IPropertiesEditor<?>) activity;
			setEditor(activityX);
			open();
		}
	}

	/**
	 * Query and react to user cancel attempt
	 * 
	 */
	protected void cancelPressed() {
		if (isCancelPressedOk()) {
			// The editor is cancelled only when every touched page accepted its cancel.
			getEditor().cancel(false);
		}
	}

	/**
	 * Close the dialog, remembering the currently active page.
	 * 
	 * @return <code>true</code> if the dialog was closed. Returns
	 *         <code>true</code> by default.
	 */
	protected boolean close() {
		// Stored before disposing, so selectPage reopens on this page the next time a dialog is
		// shown for the same editor.
		if (currentNode != null) {
			getEditor().setLastActivePage(currentNode.getPage());
		}
		// A repeated call, for example from the onFinally callback after a manual close, returns
		// true without touching the disposed dialog.
		if (cDlgMain == null) {
			return true;
		}
		cDlgMain.dispose();
		cDlgMain = null;
		return true;
	}

	/**
	 * Fill the dialog content with widgets.
	 * 
	 */
	protected void create() {
		Window cWndParent = getcWndParent();
		cDlgMain = new JDialog(cWndParent);
		cDlgMain.setModal(getEditor().isModal());
		cDlgMain.getContentPane().setLayout(new BorderLayout());
		// Closing the window is routed through onWindowClosing instead of disposing directly, so
		// pages can refuse to cancel.
		cDlgMain.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		cDlgMain.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				onWindowClosing();
			}
		});

		cDlgMain.setSize(600, 400);
		SwingTools.addEscHandler(cDlgMain);
		JSplitPane splitPane = new JSplitPane();
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerLocation(150);
		cDlgMain.getContentPane().add(splitPane, BorderLayout.CENTER);

		Component clientLeft = createPageTree();
		clientLeft.setMinimumSize(new Dimension(100, 100));
		splitPane.setLeftComponent(clientLeft);

		Component clientRight = createPagePanel();
		clientRight.setMinimumSize(new Dimension(100, 100));
		splitPane.setRightComponent(clientRight);

		Component buttonbar = createButtonBar();
		cDlgMain.getContentPane().add(buttonbar, BorderLayout.SOUTH);
		// By now cPnlClient exists, so this update runs fully; the update in setEditor returned
		// early because the panel was still null.
		update();
	}

	protected Component createButtonBar() {
		cPnlButton = new JPanel();
		// With no parent window the panel keeps its default font.
		if (cWndParent != null) {
			cPnlButton.setFont(cWndParent.getFont());
		}
		cPnlButton.setLayout(new FlowLayout(FlowLayout.RIGHT));
		createButtonsForButtonBar();
		return cPnlButton;
	}

	protected void createButtonsForButtonBar() {
		// Clearing first lets this method be called again to rebuild the buttons.
		cPnlButton.removeAll();
		// Without an editor or for a read-only one only a Close button is shown, and it takes the
		// same cancel path as Cancel.
		if (getEditor() != null && !getEditor().isReadOnly()) {
			cBtnOk = new Button(Msg.getString("PropertiesEditorHandler.ok.label")); //$NON-NLS-1$
			cBtnOk.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					okPressed();
				}
			});
			cPnlButton.add(cBtnOk);

			cBtnApply = new Button(
					Msg.getString("PropertiesEditorHandler.apply.label")); //$NON-NLS-1$
			cBtnApply.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					applyPressed();
				}
			});
			cPnlButton.add(cBtnApply);

			cBtnCancel = new Button(
					Msg.getString("PropertiesEditorHandler.cancel.label")); //$NON-NLS-1$
			cBtnCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					cancelPressed();
				}
			});
			cPnlButton.add(cBtnCancel);
		} else {
			cBtnClose = new Button(
					Msg.getString("PropertiesEditorHandler.close.label")); //$NON-NLS-1$
			cBtnClose.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					cancelPressed();
				}
			});
			cPnlButton.add(cBtnClose);
		}
		cPnlButton.doLayout();
	}

	protected PropertiesPageNode createChild(PropertiesPageNode parent,
			IPropertiesPage<?, ?, ?> page) {
		// A page whose id is already registered reuses the existing node, so only the first page
		// with that id appears in the tree.
		PropertiesPageNode node = lookupNode(page.getId());
		if (node != null) {
			// repeated creation of the same node??
			return node;
		}
		PropertiesPageNode target;
		// A page without parent id hangs under the given parent; otherwise its parent must already
		// be registered, i.e. come earlier in page order. Pages "a" then "b" with parent "a" work;
		// "b" first throws IllegalStateException.
		if (page.getParentId() == null) {
			target = parent;
		} else {
			target = lookupNode(page.getParentId());
			if (target == null) {
				throw new IllegalStateException("parent not declared"); //$NON-NLS-1$
			}
		}
		node = new PropertiesPageNode(target, page);
		registerNode(node);
		return node;
	}

	protected void createChildren(PropertiesPageNode parent,
			IPropertiesEditor<?> editor) {
		for (IPropertiesPage<?, ?, ?> page : editor.getPages()) {
			PropertiesPageNode target = parent;
			// An inline page gets no node of its own, and the pages of its child editor attach to
			// the same parent one level up.
			if (!page.isInlineChildren()) {
				target = createChild(parent, page);
			}
			IPropertiesEditor<?> e = page.getChildEditor();
			if (e != null) {
				// Recursion follows nested child editors to any depth.
				createChildren(target, e);
			}
		}
	}

	protected Component createPagePanel() {
		cPnlPage = new JPanel();
		cPnlPage.setLayout(new BorderLayout());
		createPagePanelContent(cPnlPage);
		return cPnlPage;
	}

	protected void createPagePanelContent(Container cPnlParent) {
		cLblClient = new Label();
		cPnlParent.add(cLblClient, BorderLayout.NORTH);
		cLblClient.setBackground(Color.WHITE);
		cLblClient.setVisible(false);
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		// Page components are created into this GridBagLayout panel, which scrolls inside the
		// right side of the split pane.
		cPnlParent.add(new JScrollPane(panel), BorderLayout.CENTER);
		cPnlClient = panel;
	}

	protected Component createPageTree() {
		cTrPages = new JTree(treeModel);
		cTrPages.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);
		cTrPages.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				doSelectPage();
			}
		});
		cTrPages.setCellRenderer(treeCellRenderer);
		cTrPages.setRootVisible(true);
		return new JScrollPane(cTrPages);
	}

	protected PropertiesPageNode createRootNode() {
		// The root has no parent and no page; children are sorted only after all of them are
		// attached.
		PropertiesPageNode rootNode = new PropertiesPageNode(null, null);
		createChildren(rootNode, getEditor());
		rootNode.sort();
		return rootNode;
	}

	protected TreePath createTreePath(IPropertiesPage<?, ?, ?> page) {
		// The node list from the root to the page's node becomes the TreePath used for selection.
		List<PropertiesPageNode> target = getRootNode().getPath(page);
		return new TreePath(target.toArray());
	}

	public void disable() {
		// Needs the tree and page panel from create; calling it earlier fails on the null fields.
		cTrPages.setEnabled(false);
		disableComposite(cPnlPage);
	}

	protected void disableComposite(Container container) {
		container.setEnabled(false);
		Component[] children = container.getComponents();
		for (int i = 0; i < children.length; i++) {
			Component element = children[i];
			// Nested containers are disabled themselves and then walked, so every level of the
			// page panel is turned off.
			if (element instanceof Container) {
				disableComposite((Container) element);
			} else {
				element.setEnabled(false);
			}
		}
	}

	protected void doSelectPage() {
		Component oldComponent = null;
		if (currentNode != null) {
			IPropertiesPage<?, ?, ?> oldPage = currentNode.getPage();
			oldComponent = (Component) oldPage.getComponent();
		}
		// Page components stay in cPnlClient; switching pages only hides the old one and shows the
		// new one.
		if (oldComponent != null) {
			oldComponent.setVisible(false);
		}
		TreePath selectedPath = cTrPages.getSelectionPath();
		currentNode = selectedPath == null ? null
				: (PropertiesPageNode) selectedPath.getLastPathComponent();
		// Selecting the root is treated as no selection, so the label is hidden and no page is
		// touched.
		if (currentNode != null && currentNode.getPage() == null) {
			currentNode = null;
		}
		if (currentNode != null) {
			IPropertiesPage<?, ?, ?> page = currentNode.getPage();
			Component newComponent = (Component) page.getComponent();
			// Components are created on first display, or again after they stopped being
			// displayable, for example after update removed them from the panel. A creation
			// failure is printed and the page may stay without a component.
			if (newComponent == null || !newComponent.isDisplayable()) {
				try {
					((IPropertiesPage) page).createComponent(cPnlClient);
				} catch (Exception e) {
					e.printStackTrace();
				}
				newComponent = (Component) page.getComponent();
			}
			if (newComponent != null) {
				newComponent.setVisible(true);
			}
			page.setVisible(true);
			cPnlClient.doLayout();
			// Marks the page for the next apply, cancel or commit pass.
			touchedNodes.add(currentNode);
			cLblClient.setText(currentNode.getLabel());
			cLblClient.setVisible(true);
		} else {
			cLblClient.setVisible(false);
		}
	}

	public void enable() {
		cTrPages.setEnabled(true);
		enableComposite(cPnlPage);
	}

	protected void enableComposite(Container container) {
		container.setEnabled(true);
		Component[] children = container.getComponents();
		for (int i = 0; i < children.length; i++) {
			Component element = children[i];
			// Walked like disableComposite, so the nested label, scroll pane and client panel that
			// disable() turned off are usable again.
			if (element instanceof Container) {
				enableComposite((Container) element);
			} else {
				element.setEnabled(true);
			}
		}
	}

	public Window getcWndParent() {
		return cWndParent;
	}

	public IPropertiesEditor<?> getEditor() {
		return editor;
	}

	/**
	 * Return the rootNode of this handler.
	 * 
	 * A {@link PropertiesPageNode} instance with a <code>null</code> page
	 * represents the root node of the tree.
	 * 
	 * @return The rootNode of this handler.
	 */
	protected PropertiesPageNode getRootNode() {
		if (rootNode == null) {
			rootNode = createRootNode();
		}
		return rootNode;
	}

	/**
	 * Called if the user wants to apply the changes but stay in the dialog.
	 * 
	 * @return <code>true</code> if the apply action succeeded.
	 */
	protected boolean isApplyPressedOk() {
		// we optimize the apply a bit by only querying the
		// touched nodes
		for (PropertiesPageNode node : touchedNodes) {
			// Stops at the first page that refuses; later pages are not applied and the set is
			// kept. HashSet order decides which pages run before the refusal.
			if (!node.getPage().apply()) {
				return false;
			}
		}
		// After success the current page is re-added, since it stays visible and may be edited
		// again.
		touchedNodes.clear();
		// the current node is touched anyway...
		if (currentNode != null) {
			touchedNodes.add(currentNode);
		}
		return true;
	}

	/**
	 * Called if the user wants to cancel the changes and leave the dialog.
	 * 
	 * @return <code>true</code> if the cancel action succeeded.
	 */
	protected boolean isCancelPressedOk() {
		// we optimize the cancel a bit by only querying the
		// touched nodes
		for (PropertiesPageNode node : touchedNodes) {
			if (!node.getPage().cancel()) {
				return false;
			}
		}
		// Cleared only when all touched pages accepted the cancel.
		touchedNodes.clear();
		return true;
	}

	/**
	 * Called if the user wants to finally accept the changes and leave the
	 * dialog.
	 * 
	 * @return <code>true</code> if the ok action succeeded.
	 */
	protected boolean isOkPressedOk() {
		// we optimize the commit a bit by only querying the
		// touched nodes
		for (PropertiesPageNode node : touchedNodes) {
			if (!node.getPage().commit()) {
				return false;
			}
		}
		// Cleared only when all touched pages committed.
		touchedNodes.clear();
		return true;
	}

	protected PropertiesPageNode lookupNode(String id) {
		return nodes.get(id);
	}

	/**
	 * Query and react to pressed user OK.
	 * 
	 */
	protected void okPressed() {
		if (isOkPressedOk()) {
			// The onFinally callback registered in setEditor then closes the dialog.
			getEditor().finish(IPropertiesEditor.OK);
		}
	}

	protected void onShowAdvanced(boolean show) {
		// Pending changes are applied before the switch, ignoring the result; update then clears
		// the touched set and reselects a page.
		isApplyPressedOk();
		getEditor().setShowAdvanced(show);
		update();
	}

	protected void onWindowClosing() {
		// On success the touched set is now empty, so cancelPressed's second pass returns true at
		// once and cancels the editor.
		if (isCancelPressedOk()) {
			cancelPressed();
		}
	}

	/**
	 * Open the dialog.
	 * 
	 * @return Dialog result code
	 */
	public int open() {
		create();

		// For a modal dialog this blocks until the dialog is disposed; the result is 0 either way.
		cDlgMain.setVisible(true);
		return 0;
	}

	protected void registerNode(PropertiesPageNode node) {
		// A later node with the same id replaces the earlier entry.
		nodes.put(node.getId(), node);
	}

	protected void selectPage() {
		// Falls back from the last active page to the editor's default page to the first node's
		// page; the selection change then shows it through doSelectPage.
		IPropertiesPage<?, ?, ?> page = getEditor().getLastActivePage();
		if (page == null) {
			page = getEditor().getDefaultPage();
			if (page == null) {
				page = getRootNode().getFirstNode().getPage();
			}
			if (page == null) {
				return;
			}
		}
		TreePath path = createTreePath(page);
		cTrPages.setSelectionPath(path);
	}

	protected void setEditor(IPropertiesEditor<?> aSubject) {
		this.editor = aSubject;
		// Closes the dialog however the task ends.
		aSubject.addTaskCallback(new TaskCallbackAdapter<Integer>() {
			@Override
			protected void onFinally() {
				close();
			}
		});
		// Before create this only clears touchedNodes, because cPnlClient is still null.
		update();
	}

	public void update() {
		touchedNodes.clear();
		if (cPnlClient == null) {
			return;
		}
		// Removing the page components makes them non-displayable, so doSelectPage creates them
		// again.
		cPnlClient.removeAll();
		// Without an object to edit the tree and page panel are disabled and no page is selected.
		if (getEditor().getObject() == null) {
			disable();
			return;
		}
		if (getEditor().isReadOnly()) {
		}
		enable();
		// Clearing first hides the old page and makes the following selection fire an event even
		// when the same page is chosen again.
		cTrPages.clearSelection();
		selectPage();
		cPnlPage.doLayout();

		String title = getEditor().getLabel();
		// A null label keeps the dialog's previous title.
		if (title != null) {
			cDlgMain.setTitle(title);
		}
	}
}
