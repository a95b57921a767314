/*
 * Shows a tree of linked nodes (folders and items, some backed by files) in an SWT view. While no
 * filter is active it shows a tree; while any filter is active it shows a flat list of the
 * matching items instead. createComponent builds the header (toolbar, label filter, optional
 * keyword filter rows), the tree, the list and a collapsible detail panel, and updateView decides
 * which viewer is shown. Both content providers "arm" each node they hand out by registering the
 * shared listenerTreeNode, which refreshes whichever viewer is visible; disarm removes these
 * listeners again when the input changes or resources are released. Adding, dropping, pasting and
 * importing all go through addNode, addNodeBefore or addNodeAfter, which make labels unique and
 * copy files on disk when the target folder is file-backed. Subclasses decide through
 * isHandlePhysical whether file-backed nodes may be changed, and they supply openChecked and
 * editChecked.
 */
package com.rentatix.application.linkedtree;

import com.rentatix.application.contribution.WidgetContributionTools;
import com.rentatix.application.processor.IndependentViewer;
import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.ui.ILayoutInfo;
import com.rentatix.claptz.application.ui.TileLayoutInfo;
import com.rentatix.claptz.application.ui.swt.SWTSelectionTools;
import com.rentatix.claptz.common.properties.PropertiesTools;
import com.rentatix.claptz.common.ui.ISelection;
import com.rentatix.claptz.common.ui.SingleObjectSelection;
import com.rentatix.claptz.common.ui.UITools;
import com.rentatix.claptz.common.ui.swt.SWTComponent;
import com.rentatix.claptz.common.widget.WidgetDefinition;
import com.rentatix.claptz.common.widget.WidgetTools;
import com.rentatix.claptz.tools.ui.swt.IMenuCustomizer;
import com.rentatix.claptz.tools.ui.swt.SWTStageTools;
import com.rentatix.claptz.tools.ui.swt.TransferSource;

import de.obvara.app.activity.common.IComponent;
import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.tools.action.Action;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.linkednode.AndFilter;
import de.obvara.tools.linkednode.FileLinkedItem;
import de.obvara.tools.linkednode.Filter;
import de.obvara.tools.linkednode.ILinkedFolder;
import de.obvara.tools.linkednode.ILinkedItem;
import de.obvara.tools.linkednode.ILinkedNode;
import de.obvara.tools.linkednode.KeywordFilter;
import de.obvara.tools.linkednode.KeywordTools;
import de.obvara.tools.linkednode.LabelFilter;
import de.obvara.tools.linkednode.LinkedFolder;
import de.obvara.tools.linkednode.LinkedItem;
import de.obvara.tools.linkednode.LinkedNodeHandler;
import de.obvara.tools.linkednode.LinkedNodeSerializer;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.sax.SAXTools;
import de.obvara.tools.serialize.xml.XMLSerializationContext;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.PresentationLabelProvider;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.ui.Toolkit;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationListener;
import org.eclipse.jface.viewers.ColumnViewerEditorDeactivationEvent;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeColumnViewerLabelProvider;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.nebula.widgets.pgroup.FormGroupStrategy;
import org.eclipse.nebula.widgets.pgroup.PGroup;
import org.eclipse.nebula.widgets.pgroup.TwisteToggleRenderer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * The basic implementation for a view that is used to administer a
 * {@link ILinkedNode} file structure.
 * 
 */
public abstract class LinkedTreeEditor extends IndependentViewer implements
		ILinkedTreeView, IMenuCustomizer {

	/**
	 * Inline label editing for the single tree column. requestRename installs it, and the editor
	 * activation listener in createTreeControl removes it again after each edit, so only an
	 * explicit rename request can open an editor.
	 */
	class EditorEditingSupport extends EditingSupport {
		public EditorEditingSupport(ColumnViewer viewer) {
			super(viewer);
		}

		@Override
		protected boolean canEdit(Object element) {
			// Only nodes accepted by isHandlePhysical can be edited; with the base implementation,
			// which always returns false, no node can be edited inline.
			if (!isHandlePhysical((ILinkedNode) element)) {
				return false;
			}
			return true;
		}

		@Override
		protected CellEditor getCellEditor(Object element) {
			// A new TextCellEditor is created on treeControl for every edit session.
			return new TextCellEditor(treeControl, SWT.BORDER);
		}

		@Override
		protected Object getValue(Object element) {
			return ((ILinkedNode) element).getLabel();
		}

		@Override
		protected void setValue(Object element, Object value) {
			// The value comes from a TextCellEditor, so it is a String; rename ignores an
			// unchanged name and renames the file on disk for file-backed nodes.
			rename((ILinkedNode) element, (String) value);
		}
	}

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Nodes that currently carry listenerTreeNode. arm checks this set so a node never gets the
	 * listener twice, and disarm empties it.
	 */
	private final Set armed = new HashSet();

	/**
	 * The outer composite that holds the header, the tree and the list; it is also wrapped as this
	 * view's component, and its layout is redone when a keyword filter row is removed.
	 */
	protected Composite control;

	/**
	 * The description field of the detail panel; every change is written to the single selected
	 * node by onUpdateDescription.
	 */
	private Text descriptionControl;

	/**
	 * setRoot applies this filter to the root at the moment it is called, so set the filter before
	 * setting the root for it to take effect on that root.
	 */
	private FileFilter fileFilter;

	/**
	 * Holds the value combo of each keyword filter row, in creation order. A row's position in
	 * this list tells whether it is the trailing empty row.
	 */
	protected List keywordControls = new ArrayList();

	/**
	 * Created in createComponent before any viewer exists, and shared by the list viewer and the
	 * tree column.
	 */
	private ILabelProvider labelProvider;

	/**
	 * Flattens the tree into the filtered items shown in list mode.
	 */
	private final IStructuredContentProvider listContentProvider = new IStructuredContentProvider() {
		private ILinkedFolder rootNode;

		@Override
		public void dispose() {
			rootNode = null;
		}

		@Override
		public Object[] getElements(Object inputElement) {
			// inputElement is ignored; the items are always collected from getRoot(), which is the
			// same object updateView passes as input.
			List list = new ArrayList();
			collectItems(getRoot(), list);
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				ILinkedNode node = (ILinkedNode) iterator.next();
				// Each listed item is armed, so a change to any of them refreshes the list.
				arm(node);
			}
			return list.toArray();
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// disarm() clears the whole armed set, including nodes that were armed through the
			// tree provider, before the new root is armed.
			if (rootNode != null) {
				disarm();
			}
			rootNode = (ILinkedFolder) newInput;
			if (newInput != null) {
				arm(rootNode);
			}
		}
	};

	protected org.eclipse.swt.widgets.List listControl;

	/**
	 * One listener shared by all armed nodes for AttributeChangedEvent. The refresh runs inside a
	 * Runnable handed to Toolkit.get().invokeNow.
	 */
	private final INotificationListener listenerTreeNode = new INotificationListener() {
		@Override
		public void handleEvent(final Event event) {
			Toolkit.get().invokeNow(new Runnable() {
				@Override
				public void run() {
					ILinkedNode source = (ILinkedNode) event.getSource();
					// A change to the root refreshes the whole tree; a change elsewhere refreshes
					// only the source's subtree. The list is always refreshed in full, because a
					// change may alter which items pass the filter.
					if (source == getRoot()) {
						// Only visible viewers are refreshed; a hidden viewer gets fresh content
						// from setInput when updateView shows it again.
						if (treeControl.isVisible()) {
							treeViewer.refresh();
						}
						if (listControl.isVisible()) {
							listViewer.refresh();
						}
					} else {
						if (treeControl.isVisible()) {
							treeViewer.refresh(source);
						}
						if (listControl.isVisible()) {
							listViewer.refresh();
						}
					}
				}
			});
		}
	};

	protected ListViewer listViewer;

	/**
	 * null means no filter and tree mode; non-null means list mode. addFilter creates it on first
	 * use, and removeFilter sets it back to null once its last operand is gone.
	 */
	private AndFilter nodeFilter;

	private Label pathControl;

	private ILinkedFolder root;

	/**
	 * Supplies folder contents to the tree and arms each node as the viewer asks for it, so
	 * listeners follow the nodes the viewer has loaded.
	 */
	private final ITreeContentProvider treeContentProvider = new ITreeContentProvider() {
		private ILinkedFolder rootNode;

		@Override
		public void dispose() {
			rootNode = null;
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			// Items have no children.
			if (!(parentElement instanceof ILinkedFolder)) {
				return null;
			}
			ILinkedFolder folder = (ILinkedFolder) parentElement;
			List children = folder.getNodes();
			for (Iterator iterator = children.iterator(); iterator.hasNext();) {
				ILinkedNode child = (ILinkedNode) iterator.next();
				arm(child);
			}
			return children.toArray();
		}

		@Override
		public Object[] getElements(Object inputElement) {
			// The input must be an ILinkedFolder; its direct nodes form the top level, and the
			// root itself is not shown.
			List nodes = ((ILinkedFolder) inputElement).getNodes();
			for (Iterator iterator = nodes.iterator(); iterator.hasNext();) {
				ILinkedNode child = (ILinkedNode) iterator.next();
				arm(child);
			}
			return nodes.toArray();
		}

		@Override
		public Object getParent(Object element) {
			return ((ILinkedNode) element).getParent();
		}

		@Override
		public boolean hasChildren(Object element) {
			// Based on isFolder alone, so an empty folder still shows an expand toggle.
			return ((ILinkedNode) element).isFolder();
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// Same rule as in the list provider: all listeners are dropped before the new root is
			// armed.
			if (rootNode != null) {
				disarm();
			}
			rootNode = (ILinkedFolder) newInput;
			if (newInput != null) {
				arm(rootNode);
			}
		}
	};

	protected Tree treeControl;

	protected TreeEditor treeEditor;

	protected TreeViewer treeViewer;

	/**
	 * The tree's only column. Its width follows the tree width, and its editing support is swapped
	 * in and out for renames.
	 */
	protected TreeViewerColumn treeViewerColumn;

	public LinkedTreeEditor(IFactory factory) {
		super(factory);
	}

	@Override
	public void addDirectory(ILinkedFolder folder) {
		// A cancelled dialog yields null and nothing is added. The node is added directly to the
		// folder, without the unique naming, cycle check or file copy that addNode performs.
		ILinkedNode node = requestDirectory();
		if (node == null) {
			return;
		}
		folder.addNode(node);
	}

	@Override
	public void addFile(ILinkedFolder folder) {
		ILinkedNode node = requestFile();
		if (node == null) {
			return;
		}
		folder.addNode(node);
	}

	/**
	 * Filters are AND-combined. The first filter switches the view to list mode through
	 * updateView.
	 */
	public void addFilter(Filter filter) {
		if (nodeFilter == null) {
			nodeFilter = new AndFilter();
		}
		nodeFilter.addFilter(filter);
		updateView();
	}

	/**
	 * Rejects the node if it is the folder or one of the folder's ancestors, or shares a target
	 * with one of them. Otherwise the node gets a label that is unique in the folder. That label
	 * is set before the checks for file-backed folders, so a node rejected there keeps the new
	 * label. In a file-backed folder the node's file or directory is copied into the folder's
	 * directory, and a new FileLinkedItem for the copy is added instead of the node. Any other
	 * folder receives the node itself.
	 */
	@Override
	public void addNode(final ILinkedFolder folder, ILinkedNode node) {
		if (node == null) {
			return;
		}
		// Prevents cycles. For example, dropping folder A into its child B: contains(A, B) finds
		// that B is not A, then checks B's parent, which is A, and returns true.
		if (contains(node, folder)) {
			Reporter.get().reportMessage(
					getLabel(),
					Msg.getString("LinkedTreeEditor.AddNodeDenied", node.getLabel(), folder.getLabel()), 0); //$NON-NLS-1$
			return;
		}
		// For example, if the folder already holds "notes.txt", a node with that label becomes
		// "notes [2].txt".
		String label = createUniqueName(folder, node.getLabel());
		node.setLabel(label);
		if (FileLinkedItem.isPhysical(folder)) {
			if (!isHandlePhysical(folder)) {
				Reporter.get().reportMessage(
						getLabel(),
						Msg.getString("LinkedTreeEditor.AddNodeDenied", node.getLabel(), folder.getLabel()), 0); //$NON-NLS-1$
				return;
			}
			if (!FileLinkedItem.isPhysical(node)) {
				Reporter.get().reportMessage(
						getLabel(),
						Msg.getString("LinkedTreeEditor.AddNodeDenied", node.getLabel(), folder.getLabel()), 0); //$NON-NLS-1$
				return;
			}
			try {
				// Both paths are made canonical before copying, and the copy is named with the
				// unique label, so it does not collide with a sibling that has the same label.
				File destinationFolder = ((File) folder.getTarget())
						.getCanonicalFile();
				File file = FileTools.copyRecursivelyInto(((File) node
						.getTarget()).getCanonicalFile(), destinationFolder,
						label);
				node = new FileLinkedItem();
				node.setTarget(file);
				folder.addNode(node);
			} catch (IOException e) {
				Reporter.get().reportMessage(
						getLabel(),
						Msg.getString("LinkedTreeEditor.AddNodeDenied", node.getLabel(), folder.getLabel()), 0); //$NON-NLS-1$
				return;
			}
		} else {
			folder.addNode(node);
		}
	}

	/**
	 * Same rules and copy behaviour as addNode; the only difference is that the added node, or the
	 * FileLinkedItem for its copy, is placed after reference.
	 */
	@Override
	public void addNodeAfter(final ILinkedFolder folder, ILinkedNode node,
			ILinkedNode reference) {
		if (node == null) {
			return;
		}
		if (contains(node, folder)) {
			Reporter.get().reportMessage(
					getLabel(),
					Msg.getString("LinkedTreeEditor.AddNodeDenied", node.getLabel(), folder.getLabel()), 0); //$NON-NLS-1$
			return;
		}
		String label = createUniqueName(folder, node.getLabel());
		node.setLabel(label);
		if (FileLinkedItem.isPhysical(folder)) {
			if (!isHandlePhysical(folder)) {
				Reporter.get().reportMessage(
						getLabel(),
						Msg.getString("LinkedTreeEditor.AddNodeDenied", node.getLabel(), folder.getLabel()), 0); //$NON-NLS-1$
				return;
			}
			if (!FileLinkedItem.isPhysical(node)) {
				Reporter.get().reportMessage(
						getLabel(),
						Msg.getString("LinkedTreeEditor.AddNodeDenied", node.getLabel(), folder.getLabel()), 0); //$NON-NLS-1$
				return;
			}
			try {
				File destinationFolder = ((File) folder.getTarget())
						.getCanonicalFile();
				File file = FileTools.copyRecursivelyInto(((File) node
						.getTarget()).getCanonicalFile(), destinationFolder,
						label);
				node = new FileLinkedItem();
				node.setTarget(file);
				folder.addNodeAfter(node, reference);
			} catch (IOException e) {
				Reporter.get().reportMessage(
						getLabel(),
						Msg.getString("LinkedTreeEditor.AddNodeDenied", node.getLabel(), folder.getLabel()), 0); //$NON-NLS-1$
				return;
			}
		} else {
			folder.addNodeAfter(node, reference);
		}
	}

	/**
	 * Same rules and copy behaviour as addNode; the only difference is that the added node, or the
	 * FileLinkedItem for its copy, is placed before reference.
	 */
	@Override
	public void addNodeBefore(final ILinkedFolder folder, ILinkedNode node,
			ILinkedNode reference) {
		if (node == null) {
			return;
		}
		if (contains(node, folder)) {
			Reporter.get().reportMessage(
					getLabel(),
					Msg.getString("LinkedTreeEditor.AddNodeDenied", node.getLabel(), folder.getLabel()), 0); //$NON-NLS-1$
			return;
		}
		String label = createUniqueName(folder, node.getLabel());
		node.setLabel(label);
		if (FileLinkedItem.isPhysical(folder)) {
			if (!isHandlePhysical(folder)) {
				Reporter.get().reportMessage(
						getLabel(),
						Msg.getString("LinkedTreeEditor.AddNodeDenied", node.getLabel(), folder.getLabel()), 0); //$NON-NLS-1$
				return;
			}
			if (!FileLinkedItem.isPhysical(node)) {
				Reporter.get().reportMessage(
						getLabel(),
						Msg.getString("LinkedTreeEditor.AddNodeDenied", node.getLabel(), folder.getLabel()), 0); //$NON-NLS-1$
				return;
			}
			try {
				File destinationFolder = ((File) folder.getTarget())
						.getCanonicalFile();
				File file = FileTools.copyRecursivelyInto(((File) node
						.getTarget()).getCanonicalFile(), destinationFolder,
						label);
				node = new FileLinkedItem();
				node.setTarget(file);
				folder.addNodeBefore(node, reference);
			} catch (IOException e) {
				Reporter.get().reportMessage(
						getLabel(),
						Msg.getString("LinkedTreeEditor.AddNodeDenied", node.getLabel(), folder.getLabel()), 0); //$NON-NLS-1$
				return;
			}
		} else {
			folder.addNodeBefore(node, reference);
		}
	}

	@Override
	public void addSubject(ILinkedFolder folder) {
		// Nothing happens unless the window's subject is a document processor whose document has a
		// locator.
		if (!(getApplicationWindow().getSubject() instanceof IDocumentProcessor)) {
			return;
		}
		IDocumentProcessor processor = (IDocumentProcessor) getApplicationWindow()
				.getSubject();
		ILocator locator = processor.getDocument().getLocator();
		if (locator == null) {
			return;
		}
		// The document's full name becomes the target of a new file item, which is added directly
		// to the folder without the unique-name or cycle checks of addNode.
		ILinkedItem item = new FileLinkedItem();
		item.setTarget(new File(locator.getFullName()));
		folder.addNode(item);
	}

	protected void arm(ILinkedNode node) {
		// Nodes handed out before the view is started get no listener; they are armed only when a
		// provider hands them out again after start.
		if (isStarted()) {
			if (!armed.contains(node)) {
				armed.add(node);
				node.addNotificationListener(AttributeChangedEvent.ID,
						listenerTreeNode);
			}
		}
	}

	/**
	 * Walks the tree depth-first in folder order. Only items that pass matches are added. Folders
	 * are never added but are always searched, so a matching item inside a non-matching folder
	 * still appears.
	 */
	protected void collectItems(ILinkedFolder folder, List list) {
		for (Iterator iterator = folder.getNodes().iterator(); iterator
				.hasNext();) {
			ILinkedNode node = (ILinkedNode) iterator.next();
			if (node.isItem()) {
				if (matches(node)) {
					list.add(node);
				}
			} else {
				// Any node that is not an item is treated as a folder.
				collectItems((ILinkedFolder) node, list);
			}
		}
	}

	/**
	 * Queries whether <code>node</code> is <code>folder</code> or one of its
	 * ancestors, or has the same target as one of them.
	 * 
	 * @param node
	 * @param folder
	 * @return <code>true</code> if <code>node</code> equals or shares the
	 *         target with <code>folder</code> or one of its ancestors,
	 *         otherwise <code>false</code>
	 */
	protected boolean contains(ILinkedNode node, ILinkedFolder folder) {
		// The recursion climbs through getParent and stops above the top folder, where the parent
		// is null.
		if (folder == null) {
			return false;
		}
		if (node.equals(folder)) {
			return true;
		}
		// Catches a second node that links the same target as the folder or one of its ancestors,
		// for example a link to a directory dropped into a folder backed by that same directory.
		if (node.getTarget() != null
				&& node.getTarget().equals(folder.getTarget())) {
			return true;
		}
		return contains(node, folder.getParent());
	}

	@Override
	public void copy(List list) {
		// The list must hold only ILinkedNode elements, or toArray throws ArrayStoreException. All
		// available encodings (node array, text and file list) go onto the clipboard.
		TransferSource source = transferEncode((ILinkedNode[]) list
				.toArray(new ILinkedNode[list.size()]));
		Control control = (Control) getComponent().getImpl();
		Clipboard clipboard = new Clipboard(control.getDisplay());
		clipboard.setContents(source.getContents(), source.getTransfers());
		clipboard.dispose();
	}

	/**
	 * The label provider has to exist before createListComposite builds the viewers that use it.
	 * Popup menus on both viewers call back into customizeMenu, and updateView finally sets the
	 * input and decides which viewer is visible.
	 */
	@Override
	public void createComponent(IComponent parent) {
		Composite composite = (Composite) parent.getImpl();
		labelProvider = new PresentationLabelProvider(composite.getDisplay());
		Composite linkedComposite = new Composite(composite, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		SWTTools.configureLayout(layout, false);
		linkedComposite.setLayout(layout);
		linkedComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));
		createListComposite(linkedComposite);
		createDetailComposite(linkedComposite);
		SWTStageTools.createDynamicPopupMenu(treeControl, this);
		SWTStageTools.createDynamicPopupMenu(listControl, this);
		updateView();

	}

	private void createDetailComposite(Composite composite) {
		// A collapsible group whose inner area is kept at least 200 pixels high.
		PGroup group = new PGroup(composite, SWT.SMOOTH);
		GridLayout layout = new GridLayout();
		SWTTools.configureLayout(layout, false);
		group.setLayout(layout);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		group.setStrategy(new FormGroupStrategy());
		group.setText(Msg.getString("LinkedTreeEditor.ControlDetailLabel")); //$NON-NLS-1$
		group.setTogglePosition(SWT.LEFT);
		group.setToggleRenderer(new TwisteToggleRenderer());
		Composite detailComposite = new Composite(group, SWT.NONE);
		GridLayout detailLayout = new GridLayout();
		SWTTools.configureLayout(detailLayout, true);
		detailComposite.setLayout(detailLayout);
		GridData detailLayoutData = new GridData(SWT.FILL, SWT.FILL, true,
				false);
		detailLayoutData.minimumHeight = 200;
		detailLayoutData.heightHint = 200;
		detailComposite.setLayoutData(detailLayoutData);
		pathControl = new Label(detailComposite, SWT.NONE);
		descriptionControl = new Text(detailComposite, SWT.BORDER | SWT.V_SCROLL
				| SWT.H_SCROLL | SWT.WRAP);
		// SWT also fires this listener when updateDetail sets the text, which writes the same
		// description back into the selected node.
		descriptionControl.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				onUpdateDescription();
			}
		});
		descriptionControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, true));
	}

	/**
	 * Builds one filter row of two read-only combos, a keyword and a value, and registers the
	 * row's value combo in keywordControls. The row's active filter is stored in the value combo's
	 * data so that it can be removed when the row changes. Choosing a value in the last row
	 * appends a new empty row. Clearing the keyword of any earlier row removes that row.
	 */
	protected void createFilterComponent(final Composite parent) {
		final Combo keywordControl = new Combo(parent, SWT.BORDER
				| SWT.READ_ONLY);
		final Combo valueControl = new Combo(parent, SWT.BORDER
				| SWT.READ_ONLY);
		keywordControls.add(valueControl);
		keywordControl.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
				false));
		keywordControl.setVisibleItemCount(7);
		keywordControl.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				// The item lists are rebuilt on every mouse down from the keywords currently found
				// under the root. The empty entry lets the user clear the keyword, and the
				// previous choice is restored if it still exists.
				String selectedKey = keywordControl.getText();
				List allKeywords = KeywordTools.allKeywords(getRoot());
				List allDomains = KeywordTools.allDomains(allKeywords);
				allDomains.add(""); //$NON-NLS-1$
				String[] keys = (String[]) allDomains.toArray(new String[allDomains
						.size()]);
				keywordControl.setItems(keys);
				if (allDomains.contains(selectedKey)) {
					keywordControl.setText(selectedKey);
				}
			}
		});
		keywordControl.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A new keyword invalidates the old value, so the value list is emptied and the
				// row's filter is removed.
				valueControl.setItems(new String[] {});
				String keyword = keywordControl.getText();
				Filter filter = (Filter) valueControl.getData();
				valueControl.setData(null);
				removeFilter(filter);
				// Only rows before the last one are removed when their keyword is cleared; the
				// last row stays as the empty slot for a new filter. For example, with three rows,
				// clearing row 0 (index 0 < 2) disposes it, while clearing row 2 (index 2 == 2)
				// keeps it.
				if (keywordControls.indexOf(valueControl) < keywordControls
						.size() - 1) {
					if (keyword == null || keyword.length() == 0) {
						keywordControl.dispose();
						valueControl.dispose();
						control.layout(true, true);
						keywordControls.remove(valueControl);
					}
				}
			}
		});
		valueControl.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
				false));
		valueControl.setVisibleItemCount(7);
		valueControl.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				// The value list shows only the values that exist for the keyword currently chosen
				// in this row.
				String keyword = keywordControl.getText();
				String selectedValue = valueControl.getText();
				List allKeywords = KeywordTools.allKeywords(getRoot());
				List allDomains = KeywordTools.allValues(allKeywords, keyword);
				String[] values = (String[]) allDomains.toArray(new String[allDomains.size()]);
				valueControl.setItems(values);
				if (allDomains.contains(selectedValue)) {
					valueControl.setText(selectedValue);
				}
			}
		});
		valueControl.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Using the last row appends a new one, so there is always an empty row to start
				// another filter.
				if (keywordControls.indexOf(valueControl) == keywordControls.size() - 1) {
					// last filter element?
					createFilterComponent(parent);
					parent.layout(true, true);
					parent.redraw();
				}
				String keyword = keywordControl.getText();
				String value = valueControl.getText();
				Filter filter = (Filter) valueControl.getData();
				valueControl.setData(null);
				// The row's previous filter is replaced by the new one; an empty value leaves the
				// row with no filter.
				removeFilter(filter);
				if (value != null && value.length() > 0) {
					filter = new KeywordFilter(keyword, 2, value);
					valueControl.setData(filter);
					addFilter(filter);
				}
			}
		});
	}

	/**
	 * The header grid has two columns: the text filter label and field form one row, the Keyword
	 * and Value labels form the next, and each keyword filter row follows below them.
	 */
	private void createFilterTextControl(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(Msg.getString("LinkedTreeEditor.FilterLabel")); //$NON-NLS-1$
		final Text text = new Text(parent, SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		text.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Each keystroke replaces the label filter. Each removeFilter or addFilter call
				// runs updateView, so typing switches to list mode, and clearing the text switches
				// back to tree mode when no keyword filter is left.
				String filterText = text.getText();
				Filter oldFilter = (Filter) text.getData();
				text.setData(null);
				removeFilter(oldFilter);
				if (filterText != null && filterText.length() > 0) {
					Filter filter = new LabelFilter(0, filterText);
					text.setData(filter);
					addFilter(filter);
				}
			}
		});
		if (supportsKeywordSearch()) {
			Label keywordLabel = new Label(parent, SWT.NONE);
			keywordLabel.setText("Keyword"); //$NON-NLS-1$
			Label valueLabel = new Label(parent, SWT.NONE);
			valueLabel.setText("Value"); //$NON-NLS-1$
			createFilterComponent(parent);
		}
	}

	/**
	 * The label is unique among the parent's nodes; the folder is not added to the parent here.
	 */
	protected ILinkedFolder createFolder(ILinkedFolder parent) {
		LinkedFolder folder = new LinkedFolder();
		folder.setLabel(createUniqueName(parent, Msg
				.getString("LinkedTreeEditor.NewFolderLabel"))); //$NON-NLS-1$
		return folder;
	}

	/**
	 * Same as createFolder but for a plain item; the caller adds it to the parent.
	 */
	protected ILinkedItem createItem(ILinkedFolder parent) {
		LinkedItem item = new LinkedItem();
		item.setLabel(createUniqueName(parent, Msg
				.getString("LinkedTreeEditor.NewItemLabel"))); //$NON-NLS-1$
		return item;
	}

	private void createListComposite(Composite parent) {
		// Zero margins and spacing. The tree and the list share the remaining area, and updateView
		// excludes whichever one is hidden.
		control = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		control.setLayout(layout);
		control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Composite headerComposite = new Composite(control, SWT.NONE);
		headerComposite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
				false));
		GridLayout headerCompositeLayout = new GridLayout(2, false);
		SWTTools.configureLayout(headerCompositeLayout, true);
		headerComposite.setLayout(headerCompositeLayout);
		createToolbar(headerComposite);
		createFilterTextControl(headerComposite);
		createTreeControl(control);
		createListControl(control);
		// Wrapping control as the component is what lets copy and paste reach a display through
		// getComponent().
		setComponent(new SWTComponent(control));
	}

	private void createListControl(Composite parent) {
		// Without SWT.MULTI the list allows only one selection.
		listControl = new org.eclipse.swt.widgets.List(parent, SWT.V_SCROLL
				| SWT.H_SCROLL);
		listControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		listViewer = new ListViewer(listControl);
		listViewer.setContentProvider(listContentProvider);
		listViewer.setLabelProvider(labelProvider);
		listViewer.addOpenListener(new IOpenListener() {
			@Override
			public void open(OpenEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event
						.getSelection();
				// Opening first toggles the expansion of folders, then opens items; in list mode
				// only items appear, so the toggle has no visible effect there.
				updateOpen(selection.toList());
				LinkedTreeEditor.this.open(selection.toList());
			}
		});
		listViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event
						.getSelection();
				updateDetail(selection.toList());
			}
		});
	}

	private void createToolbar(Composite parent) {
		WidgetDefinition def = createToolbarWidget();
		Composite toolbarComposite = new Composite(parent, SWT.NONE);
		toolbarComposite.setLayout(new FillLayout(SWT.HORIZONTAL));
		// Right-aligned and spanning both header columns.
		toolbarComposite.setLayoutData(new GridData(SWT.END, SWT.NONE, false, false, 2, 1));
		WidgetTools.build(null, toolbarComposite, def, null).touchAll();
	}

	/**
	 * A composite root holding a single group of collapse-all and expand-all actions that act on
	 * the tree viewer. Subclasses may override this to supply other actions.
	 */
	protected WidgetDefinition createToolbarWidget() {
		WidgetDefinition root = new WidgetDefinition(null);
		root.setType("toolitem"); //$NON-NLS-1$
		root.setComposite(true);
		WidgetDefinition toolbarGroup = new WidgetDefinition(root);
		toolbarGroup.setComposite(true);
		Action action = new Action() {
			@Override
			public Object perform(IFunctorCall call) {
				treeViewer.collapseAll();
				return null;
			}
		};
		action.setIconName("icons/collapse-all"); //$NON-NLS-1$
		action.setLabel(MessageTools.getMessage(LinkedTreeEditor.class,
				"CollapseAllTip")); //$NON-NLS-1$
		WidgetDefinition.create(toolbarGroup, action);
		action = new Action() {
			@Override
			public Object perform(IFunctorCall call) {
				treeViewer.expandAll();
				return null;
			}
		};
		action.setIconName("icons/expand-all"); //$NON-NLS-1$
		action.setLabel(MessageTools.getMessage(LinkedTreeEditor.class,
				"ExpandAllTip")); //$NON-NLS-1$
		WidgetDefinition.create(toolbarGroup, action);
		return root;
	}

	private void createTreeControl(Composite parent) {
		// SWT.MULTI allows several nodes to be selected for drag, copy and menu actions.
		treeControl = new Tree(parent, SWT.MULTI | SWT.V_SCROLL
				| SWT.H_SCROLL);
		treeControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		treeControl.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				TreeItem item = treeControl
						.getItem(new org.eclipse.swt.graphics.Point(e.x, e.y));
				// A click on empty space clears the selection, which empties the detail panel and
				// makes getSelection fall back to the root.
				if (item == null) {
					treeViewer.setSelection(null);
				}
			}
		});
		treeViewer = new TreeViewer(treeControl);
		treeViewer.addOpenListener(new IOpenListener() {
			@Override
			public void open(OpenEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event
						.getSelection();
				updateOpen(selection.toList());
				LinkedTreeEditor.this.open(selection.toList());
			}
		});
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event
						.getSelection();
				updateDetail(selection.toList());
			}
		});
		treeViewer.addTreeListener(new ITreeViewerListener() {
			@Override
			public void treeCollapsed(TreeExpansionEvent event) {
			}

			@Override
			public void treeExpanded(TreeExpansionEvent event) {
			}
		});
		treeViewerColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
		// The single column is resized to the tree's width on every resize, so labels use the full
		// row.
		treeControl.addListener(SWT.Resize, new Listener() {
			@Override
			public void handleEvent(org.eclipse.swt.widgets.Event event) {
				treeViewerColumn.getColumn().setWidth(
						treeControl.getBounds().width);
			}
		});
		treeViewerColumn.setLabelProvider(new TreeColumnViewerLabelProvider(
				labelProvider));
		treeViewer.setContentProvider(treeContentProvider);
		treeControl.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.character == '\r') {
					return;
				}
			}
		});
		treeViewer.getColumnViewerEditor().addEditorActivationListener(
				new ColumnViewerEditorActivationListener() {
					@Override
					public void afterEditorActivated(
							ColumnViewerEditorActivationEvent event) {
					}

					@Override
					public void afterEditorDeactivated(
							ColumnViewerEditorDeactivationEvent event) {
						// Removing the editing support after each edit means clicks never start
						// editing; only requestRename can.
						treeViewerColumn.setEditingSupport(null);
					}

					@Override
					public void beforeEditorActivated(
							ColumnViewerEditorActivationEvent event) {
					}

					@Override
					public void beforeEditorDeactivated(
							ColumnViewerEditorDeactivationEvent event) {
					}
				});
		treeViewer.setColumnProperties(new String[] { "label" }); //$NON-NLS-1$
		createTreeControlDnD();
	}

	protected void createTreeControlDnD() {
		// Drags are offered as copies only; the transfer types are chosen when each drag starts.
		int actions = DND.DROP_COPY;
		DragSource dragSource = new DragSource(treeControl, actions);

		DragSourceAdapter adapter = new DragSourceAdapter() {
			@Override
			public void dragFinished(DragSourceEvent event) {
				if (!event.doit) {
					return;
				}
				// a moved selection is removed from its source
				if (event.detail == DND.DROP_MOVE) {
					for (Iterator iterator = ((IStructuredSelection) treeViewer
							.getSelection()).iterator(); iterator.hasNext();) {
						ILinkedNode node = (ILinkedNode) iterator.next();
						node.dispose();
					}
				}
			}

			@Override
			public void dragSetData(DragSourceEvent event) {
				IStructuredSelection selection = (IStructuredSelection) treeViewer
						.getSelection();
				// The encoding depends on the type the drop target asks for; LinkedTreeTransfer
				// receives the node objects themselves.
				ILinkedNode[] nodes = (ILinkedNode[]) selection.toList().toArray(
						new ILinkedNode[selection.size()]);
				if (TextTransfer.getInstance().isSupportedType(event.dataType)) {
					event.data = transferEncodeString(nodes);
				} else if (FileTransfer.getInstance().isSupportedType(
						event.dataType)) {
					event.data = transferEncodeStringArray(nodes);
				} else if (LinkedTreeTransfer.getInstance().isSupportedType(
						event.dataType)) {
					event.data = nodes;
				}
			}

			@Override
			public void dragStart(DragSourceEvent event) {
				// choose the transfers depending on the selected nodes
				IStructuredSelection selection = (IStructuredSelection) treeViewer
						.getSelection();
				ILinkedNode[] nodes = (ILinkedNode[]) selection.toList().toArray(
						new ILinkedNode[selection.size()]);
				DragSource source = (DragSource) event.widget;
				// A drag with an empty selection is cancelled.
				event.doit = !treeViewer.getSelection().isEmpty();
				boolean isPhysical = false;
				// FileTransfer is offered only when at least one selected node targets a File,
				// because transferEncodeStringArray has no data otherwise.
				for (int i = 0; i < nodes.length; i++) {
					ILinkedNode node = nodes[i];
					if (node.getTarget() instanceof File) {
						isPhysical = true;
					}
				}

				if (isPhysical) {
					source.setTransfer(new Transfer[] {
							LinkedTreeTransfer.getInstance(),
							FileTransfer.getInstance(), TextTransfer.getInstance() });
				} else {
					source.setTransfer(new Transfer[] {
							LinkedTreeTransfer.getInstance(),
							TextTransfer.getInstance() });
				}
			}
		};
		dragSource.addDragListener(adapter);

		ViewerDropAdapter dropAdapter = new ViewerDropAdapter(treeViewer) {
			@Override
			public void dragEnter(DropTargetEvent event) {
				// Dropping onto an item is refused; dropping before or after an item is allowed,
				// because such drops go into the item's parent.
				ILinkedNode node = (ILinkedNode) getCurrentTarget();
				if (node != null && getCurrentLocation() == LOCATION_ON) {
					if (node.isItem()) {
						event.detail = DND.DROP_NONE;
						return;
					}
				}
				// The first loop that finds a supported type wins, so node objects are preferred
				// over file lists, and file lists over plain text.
				event.detail = DND.DROP_COPY;
				// first priority - custom type
				for (int i = 0; i < event.dataTypes.length; i++) {
					if (LinkedTreeTransfer.getInstance().isSupportedType(event.dataTypes[i])) {
						event.currentDataType = event.dataTypes[i];
						super.dragEnter(event);
						return;
					}
				}
				// second priority - files
				for (int i = 0; i < event.dataTypes.length; i++) {
					if (FileTransfer.getInstance().isSupportedType(event.dataTypes[i])) {
						event.currentDataType = event.dataTypes[i];
						super.dragEnter(event);
						return;
					}
				}
				// last priority - raw text
				for (int i = 0; i < event.dataTypes.length; i++) {
					if (TextTransfer.getInstance().isSupportedType(event.dataTypes[i])) {
						event.currentDataType = event.dataTypes[i];
						super.dragEnter(event);
						return;
					}
				}
				event.detail = DND.DROP_NONE;
			}

			// Drops before or after a node go into that node's parent with the node as reference;
			// drops on empty space go into the viewer input. After a node, each inserted node becomes
			// the next reference; before a node, all go before the same reference, so several
			// dropped nodes keep their order instead of reversing.
			@Override
			public boolean performDrop(Object data) {
				// Both start as the node under the cursor; with nothing under the cursor the
				// target becomes the viewer input and the reference stays null.
				ILinkedNode target = (ILinkedNode) getCurrentTarget();
				ILinkedNode reference = (ILinkedNode) getCurrentTarget();
				if (getCurrentTarget() == null) {
					target = (ILinkedFolder) getViewer().getInput();
				}
				int currentLocation = getCurrentLocation();
				switch (currentLocation) {
				case LOCATION_NONE:
					// do nothing
					break;
				case LOCATION_AFTER:
					// take target node's parent
					// the reference will stay
					target = target.getParent();
					break;
				case LOCATION_BEFORE:
					// take target node's parent
					// the reference will stay
					target = target.getParent();
					break;
				case LOCATION_ON:
					break;
				default:
				}
				// Dropping onto an item is refused here as well.
				if (target.isItem()) {
					return false;
				}
				ILinkedFolder folder = (ILinkedFolder) target;
				ILinkedNode[] nodes = transferDecode(data);
				// Data of an unknown form decodes to null and the drop fails.
				if (nodes == null) {
					return false;
				}
				for (int i = 0; i < nodes.length; i++) {
					ILinkedNode node = nodes[i];
					if (currentLocation == LOCATION_AFTER) {
						addNodeAfter(folder, node, reference);
						reference = node;
					} else if (currentLocation == LOCATION_BEFORE) {
						addNodeBefore(folder, node, reference);
					} else {
						addNode(folder, node);
					}
				}
				return true;
			}

			// Accepts every drop; the real rejections happen in dragEnter and performDrop.
			@Override
			public boolean validateDrop(Object target, int operation,
					TransferData transferType) {
				return true;
			}
		};
		// Shows insertion feedback and scrolls or expands the tree while hovering.
		dropAdapter.setFeedbackEnabled(true);
		dropAdapter.setScrollExpandEnabled(true);
		Transfer[] transfers = new Transfer[] { LinkedTreeTransfer.getInstance(),
				FileTransfer.getInstance(), TextTransfer.getInstance() };
		treeViewer.addDropSupport(actions, transfers, dropAdapter);
	}

	/**
	 * Returns label unchanged for a null folder. Otherwise the text after the last dot is kept as
	 * an extension, and " [n]" is inserted before it, with n starting at 2, until no sibling has
	 * that name. For example, if "report.txt" and "report [2].txt" both exist, the result is
	 * "report [3].txt". "Notes" with no dot becomes "Notes [2]", and ".cfg" becomes " [2].cfg".
	 */
	protected String createUniqueName(ILinkedFolder folder, String label) {
		if (folder == null) {
			return label;
		}
		int i = 1;
		int idx = label.lastIndexOf('.');
		String baseName;
		String extension;
		if (idx >= 0) {
			baseName = label.substring(0, idx);
			extension = label.substring(idx + 1);
		} else {
			baseName = label;
			extension = null;
		}
		String name = label;
		while (folder.getNodeByName(name) != null) {
			i++;
			name = baseName + " [" + i + "]"; //$NON-NLS-1$ //$NON-NLS-2$
			if (extension != null) {
				name = name + "." + extension; //$NON-NLS-1$
			}
		}
		return name;
	}

	@Override
	public void customizeMenu(Menu menu) {
		// Menu contributions are based on getSelection, so with nothing selected they apply to the
		// root.
		WidgetContributionTools.customizeMenu(menu, this, getSelection());
	}

	protected void delete(ILinkedNode node) {
		// A node whose target and parent are both file-backed needs isHandlePhysical and a
		// confirmed prompt (default yes), and its file or directory is then deleted from disk. If
		// that deletion fails the node is kept. Any other node is just disposed, and its file
		// stays on disk.
		if (isPhysical(node)) {
			if (!isHandlePhysical(node)) {
				return;
			}
			IMessage title = MessageTools.createMessage("", getLabel());
			IMessage message = Msg.getMessage("LinkedTreeEditor.QueryDelete");
			int result = RequestConfirmation.requestYesNo(
					ApplicationTools.getApplicationWindow(), title, message,
					RequestConfirmation.OPTION_YES);
			if (result != RequestConfirmation.OPTION_YES) {
				return;
			}
			File file = (File) node.getTarget();
			if (!FileTools.deleteRecursivly(file)) {
				Reporter
						.get()
						.reportMessage(
								getLabel(),
								Msg
										.getString(
												"LinkedTreeEditor.DeleteDenied", file.getPath()), 0); //$NON-NLS-1$
				return;
			}
		}
		node.dispose();
	}

	protected void disarm() {
		// The set is copied first because disarm(node) removes each node from armed; removing
		// elements from the set while iterating over it would throw
		// ConcurrentModificationException.
		List list = new ArrayList(armed);
		armed.clear();
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			ILinkedNode node = (ILinkedNode) iterator.next();
			disarm(node);
		}
	}

	protected void disarm(ILinkedNode node) {
		node.removeNotificationListener(AttributeChangedEvent.ID,
				listenerTreeNode);
		armed.remove(node);
	}

	protected void disposeFolder(ILinkedFolder folder) {
		folder.dispose();
	}

	protected void disposeItem(ILinkedItem item) {
		item.dispose();
	}

	protected void edit(final ILinkedItem item) {
		// Only items with a File target are handled. An existing regular file goes to editChecked.
		// Otherwise the user is asked whether to dispose the item, with "no" as the default.
		if (!(item.getTarget() instanceof File)) {
			return;
		}
		File file = (File) item.getTarget();
		if (file.isFile() && file.exists()) {
			editChecked(item);
		} else {
			IMessage title = MessageTools.createMessage("", getLabel());
			IMessage message = Msg.getMessage("LinkedTreeEditor.QueryDisposeMissing");
			int result = RequestConfirmation.requestYesNo(
					ApplicationTools.getApplicationWindow(), title, message,
					RequestConfirmation.OPTION_NO);
			if (result != RequestConfirmation.OPTION_YES) {
				return;
			}
			item.dispose();
		}
	}

	protected void edit(ILinkedNode node) {
		if (node instanceof ILinkedItem) {
			edit((ILinkedItem) node);
		}
	}

	/**
	 * Hook for subclasses that is called with an item whose target is an existing file; it does
	 * nothing here.
	 */
	protected void editChecked(ILinkedItem item) {

	}

	/**
	 * Lays a text field over a tree item through treeEditor, framed by a 1-pixel black border.
	 * Return or focus loss writes the text to the TreeItem only, not to the node's label; Escape
	 * discards the edit.
	 */
	protected void editItem(final TreeItem item) {
		// we only do inline editing
		boolean useInlineEditor = true;
		final Composite composite = new Composite(treeControl, SWT.NONE);
		if (useInlineEditor) {
			composite.setBackground(treeControl.getDisplay().getSystemColor(
					SWT.COLOR_BLACK));
		}
		final Text text = new Text(composite, SWT.NONE);

		final int inset = useInlineEditor ? 1 : 0;

		composite.addListener(SWT.Resize, new Listener() {
			@Override
			public void handleEvent(org.eclipse.swt.widgets.Event e) {
				Rectangle rect = composite.getClientArea();
				text.setBounds(rect.x + inset, rect.y + inset, rect.width
						- inset * 2, rect.height - inset * 2);
			}
		});

		Listener listener = new Listener() {
			@Override
			public void handleEvent(org.eclipse.swt.widgets.Event e) {
				switch (e.type) {
				case SWT.FocusOut:
					item.setText(text.getText());
					composite.dispose();
					break;
				case SWT.Verify:
					String newText = text.getText();
					// A Verify event replaces the range from e.start to e.end with e.text, so the
					// text after the edit is rebuilt here and measured before it is applied.
					String leftText = newText.substring(0, e.start);
					String rightText = newText.substring(e.end, newText
							.length());
					GC gc = new GC(text);
					Point size = gc.textExtent(leftText + e.text + rightText);
					gc.dispose();
					Point textSize = text.computeSize(size.x, SWT.DEFAULT);
					treeEditor.horizontalAlignment = SWT.LEFT;
					Rectangle itemRect = item.getBounds();
					Rectangle clientArea = treeControl.getClientArea();
					treeEditor.minimumWidth = Math.max(textSize.x, itemRect.width)
							+ inset * 2;
					int left = itemRect.x;
					// Control ourselves so that we do not move off the right
					// edge of the tree
					int right = clientArea.x + clientArea.width;
					// The editor never extends past the tree's right edge. For example, with the
					// item at x=40 and a client area spanning x 0 to 300, the width is capped at
					// 260.
					treeEditor.minimumWidth = Math.min(treeEditor.minimumWidth,
							right - left);
					treeEditor.minimumHeight = textSize.y + inset * 2;
					treeEditor.layout();
					break;
				case SWT.Traverse:
					switch (e.detail) {
					case SWT.TRAVERSE_RETURN:
						item.setText(text.getText());
						// FALL THROUGH
					case SWT.TRAVERSE_ESCAPE:
						composite.dispose();
						e.doit = false;
					}
					break;
				}
			}
		};
		text.addListener(SWT.FocusOut, listener);
		text.addListener(SWT.Traverse, listener);
		text.addListener(SWT.Verify, listener);
		treeEditor.setEditor(composite, item);
		text.setText(item.getText());
		text.selectAll();
		text.setFocus();
	}

	/**
	 * Hook that updateView calls after setting the tree's input; it does nothing here.
	 */
	protected void expandNodes(ILinkedNode node) {

	}

	@Override
	public void exportNodes(List list) {
		// A cancelled dialog returns null and nothing is written. Serialization errors are
		// reported, and the stream is closed in every case.
		String filename = UITools
				.queryFilenameSave(
						Msg.getString("LinkedTreeEditor.DialogExportTitle"), null, null, null, null, false); //$NON-NLS-1$
		if (filename != null) {
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(filename);
				XMLSerializationContext context = new XMLSerializationContext(
						out, true);
				new LinkedNodeSerializer(context).serialize(list);
			} catch (Exception e) {
				Reporter
						.get()
						.reportError(
								getLabel(),
								Msg.getString("LinkedTreeEditor.DialogExportError"), e, 0); //$NON-NLS-1$
			} finally {
				StreamTools.close(out);
			}
		}
	}

	public FileFilter getFileFilter() {
		return fileFilter;
	}

	@Override
	public ILayoutInfo getLayoutInfo() {
		return new TileLayoutInfo("W"); //$NON-NLS-1$
	}

	public Filter getNodeFilter() {
		return nodeFilter;
	}

	@Override
	public ILinkedFolder getRoot() {
		return root;
	}

	protected ISelection getSelection() {
		ISelection selection = null;
		// Only one viewer is visible after updateView, so at most one of these branches produces
		// the selection. An empty or missing selection falls back to the root, so callers always
		// get a target.
		if (treeControl.isVisible()) {
			selection = SWTSelectionTools.toSelection(treeViewer.getSelection());
		}
		if (listControl.isVisible()) {
			selection = SWTSelectionTools.toSelection(listViewer.getSelection());
		}
		if (selection == null || selection.isEmpty()) {
			selection = new SingleObjectSelection(getRoot());
		}
		return selection;
	}

	/**
	 * Parses an XML file chosen by the user into a node through LinkedNodeHandler. It returns null
	 * when the dialog is cancelled or parsing fails; a failure is also reported.
	 */
	protected ILinkedNode importList() {
		String filename = UITools.queryFilenameLoad(Msg.getString("LinkedTreeEditor.DialogImportTitle"), null, null, null); //$NON-NLS-1$
		if (filename != null) {
			FileInputStream in = null;
			try {
				in = new FileInputStream(filename);
				LinkedNodeHandler handler = new LinkedNodeHandler();
				SAXParserFactory factory = SAXTools.getParserFactory();
				SAXParser parser = factory.newSAXParser();
				// do not resolve external entities of the imported file
				parser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
				parser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
				parser.parse(in, handler);
				return handler.getNode();
			} catch (Exception e) {
				Reporter
						.get()
						.reportError(
								getLabel(),
								Msg.getString("LinkedTreeEditor.DialogImportError"), e, 0); //$NON-NLS-1$
			} finally {
				StreamTools.close(in);
			}
		}
		return null;
	}

	@Override
	public void importNodes(ILinkedFolder folder) {
		// An imported item is added as it is. An imported folder is not added itself; its children
		// are added one by one, each through addNode, so they get unique labels and pass the cycle
		// check.
		ILinkedNode node = importList();
		if (node != null) {
			if (node.isItem()) {
				addNode(folder, node);
			} else {
				for (Iterator iterator = ((ILinkedFolder) node).getNodes()
						.iterator(); iterator.hasNext();) {
					ILinkedNode importNode = (ILinkedNode) iterator.next();
					addNode(folder, importNode);
				}
			}
		}
	}

	/**
	 * Helper method to do plausibility checks, whether a <code>node</code>
	 * representing a physical item is allowed to be handled.
	 * 
	 * @param node
	 *            Node to check
	 * @return <code>true</code> if <code>node</code> is allowed to be handled,
	 *         <code>false</code> otherwise. Default implementation returns
	 *         always <code>false</code> (a program should implement the
	 *         necessary functionallity and hence return <code>true</code>).
	 */
	protected boolean isHandlePhysical(ILinkedNode node) {
		return false;
	}

	/**
	 * Check if <code>node</code> and its parent represent physical items (a
	 * file or folder).
	 * 
	 * @param node
	 *            to check
	 * @return <code>true</code> if node and parent are physical items,
	 *         <code>false</code> otherwise
	 */
	protected boolean isPhysical(ILinkedNode node) {
		// For example, a link to a file placed inside a plain folder is not physical here, so
		// delete only disposes the node and leaves the file on disk.
		if (FileLinkedItem.isPhysical(node)
				&& FileLinkedItem.isPhysical(node.getParent())) {
			return true;
		}
		return false;
	}

	protected boolean matches(ILinkedNode node) {
		// With no filter, every item matches.
		if (nodeFilter == null) {
			return true;
		}
		return nodeFilter.matches(node);
	}

	@Override
	public void newFolder(ILinkedFolder parent) {
		ILinkedFolder newFolder = createFolder(parent);
		// In a file-backed parent the directory is created on disk under the unique label. When
		// mkdirs returns false, which also happens when the directory already exists, nothing is
		// added.
		if (FileLinkedItem.isPhysical(parent)) {
			File file = new File((File) parent.getTarget(), newFolder.getLabel());
			if (!file.mkdirs()) {
				return;
			}
			newFolder.setTarget(file);
		}
		parent.addNode(newFolder);
		// The inline editor can open only if canEdit, through isHandlePhysical, accepts the new
		// folder.
		requestRename(newFolder);
	}

	@Override
	public void newItem(ILinkedFolder parent) {
		ILinkedItem newItem = createItem(parent);
		// The item is added before the properties dialog opens, and it is disposed again when
		// showProperties returns 1.
		parent.addNode(newItem);
		if (properties(newItem) == 1) {
			disposeItem(newItem);
		}
	}

	/**
	 * Description edits apply only when exactly one node of the shown tree or list is selected.
	 */
	protected void onUpdateDescription() {
		// The list's selection is used while the list is visible, otherwise the tree's selection.
		IStructuredSelection selection = (IStructuredSelection) (listControl
				.isVisible() ? listViewer.getSelection() : treeViewer
				.getSelection());
		if (selection.isEmpty() || selection.size() > 1) {
			return;
		}
		((ILinkedNode) selection.getFirstElement())
				.setDescription(descriptionControl.getText());
	}

	/**
	 * Non-file targets are ignored. Directories are ignored, a missing file asks whether
	 * to remove the item, defaulting to no.
	 */
	protected void open(ILinkedItem item) {
		if (!(item.getTarget() instanceof File)) {
			return;
		}
		File file = (File) item.getTarget();
		if (file == null) {
			return;
		}
		if (file.isDirectory()) {
			return;
		}
		if (!file.exists()) {
			IMessage title = MessageTools.createMessage("", getLabel());
			IMessage message = Msg.getMessage("LinkedTreeEditor.QueryDisposeMissing");
			int result = RequestConfirmation.requestYesNo(
					ApplicationTools.getApplicationWindow(), title, message,
					RequestConfirmation.OPTION_NO);
			if (result != RequestConfirmation.OPTION_YES) {
				return;
			}
			item.dispose();
		} else {
			// Hook for subclasses that receives an item whose target exists and is not a
			// directory.
			openChecked(item);
		}
	}

	protected void open(ILinkedNode node) {
		if (node instanceof ILinkedItem) {
			open((ILinkedItem) node);
		}
	}

	/**
	 * Folders in the list are ignored here; only items are opened.
	 */
	protected void open(List list) {
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			open((ILinkedNode) iterator.next());
		}
	}

	protected void openChecked(ILinkedItem item) {
	}

	@Override
	public void paste(ILinkedFolder folder) {
		Object data = null;
		Control control = (Control) getComponent().getImpl();
		Clipboard clipboard = new Clipboard(control.getDisplay());
		// Tries node objects first, then file lists, then plain text; the first encoding present
		// on the clipboard wins, and its nodes are added through addNode.
		ILinkedNode[] nodes = transferDecode(clipboard
				.getContents(LinkedTreeTransfer.getInstance()));
		if (nodes == null) {
			nodes = transferDecode(clipboard.getContents(FileTransfer
					.getInstance()));
			if (nodes == null) {
				nodes = transferDecode(clipboard.getContents(TextTransfer
						.getInstance()));
			}
		}

		clipboard.dispose();

		if (nodes != null) {
			for (int i = 0; i < nodes.length; i++) {
				ILinkedNode node = nodes[i];
				addNode(folder, node);
			}
		}
	}

	/**
	 * Returns whatever showProperties returns; newItem uses that result to decide whether to
	 * dispose a new item.
	 */
	public int properties(ILinkedNode node) {
		return PropertiesTools.showProperties(getApplicationWindow()
				.getComponent(), node, Msg
				.getString("LinkedTreeEditor.PropertiesTitle")); //$NON-NLS-1$
	}

	protected void refresh(ILinkedNode node) {
		FileLinkedItem.refresh(node);
	}

	@Override
	protected void releaseResources() {
		// Listeners are removed from the nodes before the superclass releases its own resources.
		disarm();
		super.releaseResources();
	}

	public void removeFilter(Filter filter) {
		if (nodeFilter == null) {
			return;
		}
		nodeFilter.removeFilter(filter);
		// Once no operand is left, the filter is dropped, and updateView returns to tree mode.
		if (!nodeFilter.hasOperands()) {
			nodeFilter = null;
		}
		updateView();
	}

	protected void rename(ILinkedNode node, String newName) {
		// For a file-backed node the file is renamed on disk and the node is retargeted to the new
		// path. If the rename fails, an error is reported and the node keeps its old target. For
		// other nodes only the label changes. A file-backed node refused by isHandlePhysical
		// returns with no change and no detail refresh.
		if (newName.equals(node.getLabel())) {
			return;
		}
		if (FileLinkedItem.isPhysical(node)) {
			if (!isHandlePhysical(node)) {
				return;
			}
			File file = (File) node.getTarget();
			File parent = file.getParentFile();
			File newFile = new File(parent, newName);
			if (file.renameTo(newFile)) {
				node.setTarget(newFile);
			} else {
				Reporter
						.get()
						.reportMessage(getLabel(), Msg.getString("LinkedTreeEditor.RenameError", file.getPath(), newFile.getPath()), //$NON-NLS-1$
								0);
			}
		} else {
			node.setLabel(newName);
		}
		updateDetail(node);
	}

	protected ILinkedNode requestDirectory() {
		// A cancelled dialog returns null; otherwise the chosen path becomes the target of a new
		// FileLinkedItem, which is not yet added anywhere.
		String path = UITools.queryDirectory(Msg
				.getString("LinkedTreeEditor.RequestDirectoryTitle"), Msg
				.getString("LinkedTreeEditor.RequestDirectoryMessage"), null); //$NON-NLS-1$ //$NON-NLS-2$
		if (path == null) {
			return null;
		}
		File file = new File(path);
		ILinkedNode node = new FileLinkedItem();
		node.setTarget(file);
		return node;
	}

	protected ILinkedNode requestFile() {
		// Same as requestDirectory but for a single file chosen to load.
		String path = UITools.queryFilenameLoad(
				Msg.getString("LinkedTreeEditor.RequestFileTitle"), new String[0], new String[0], null); //$NON-NLS-1$
		if (path == null) {
			return null;
		}
		File file = new File(path);
		ILinkedNode node = new FileLinkedItem();
		node.setTarget(file);
		return node;
	}

	@Override
	public void requestRename(ILinkedNode node) {
		// The root cannot be renamed. For other nodes the editing support is installed before
		// editing column 0, and canEdit still decides whether the editor opens.
		if (node == root) {
			return;
		}
		treeViewerColumn.setEditingSupport(new EditorEditingSupport(treeViewer));
		treeViewer.editElement(node, 0);
	}

	public void setFileFilter(FileFilter fileFilter) {
		this.fileFilter = fileFilter;
	}

	@Override
	public void setRoot(ILinkedFolder root) {
		this.root = root;
		if (root != null) {
			// Applies the current file filter to the new root before the root is shown.
			FileLinkedItem.setFileFilter(root, getFileFilter());
		}
		// Before createComponent has run, treeControl is null and createComponent will call
		// updateView itself; otherwise the update is deferred through invokeLater.
		if (treeControl != null) {
			Toolkit.get().invokeLater(new Runnable() {
				@Override
				public void run() {
					updateView();
				}
			});
		}
	}

	/**
	 * Subclasses return true to get the keyword filter rows in the header.
	 */
	protected boolean supportsKeywordSearch() {
		return false;
	}

	/**
	 * Decode a runtime transfer value to linked nodes. <code>value</code> may
	 * be a {@link String} holding a file path or an array of
	 * {@link ILinkedNode} or {@link String} file paths.
	 * 
	 * @param value
	 *            to decode; if it is neither a {@link String} nor an array,
	 *            <code>null</code> is returned
	 * 
	 * @return Array of {@link ILinkedNode}
	 */
	protected ILinkedNode[] transferDecode(Object value) {
		ILinkedNode[] nodes = null;
		if (value instanceof String) {
			ILinkedNode node = new FileLinkedItem();
			node.setTarget(new File(((String) value)));
			nodes = new ILinkedNode[] { node };
		} else if (value instanceof Object[]) {
			Object[] data = (Object[]) value;
			nodes = new ILinkedNode[data.length];
			for (int i = 0; i < data.length; i++) {
				Object object = data[i];
				if (object instanceof ILinkedNode) {
					nodes[i] = (ILinkedNode) object;
				} else if (object instanceof String) {
					ILinkedNode node = new FileLinkedItem();
					node.setTarget(new File((String) object));
					nodes[i] = node;
				}
			}
		}
		return nodes;
	}

	/**
	 * Encode linked nodes to runtime transfer types. The transfer values are
	 * the node array itself, a delimited {@link String} and a {@link String}
	 * array of file paths.
	 * 
	 * @param nodes
	 * @return a {@link TransferSource} containing all needed (encoded)
	 *         information
	 */
	protected TransferSource transferEncode(ILinkedNode[] nodes) {
		TransferSource source = new TransferSource();
		// The node array is always added; the text and file-list forms are added only when at
		// least one node targets a File.
		source.add(LinkedTreeTransfer.getInstance(), nodes);
		Object value = transferEncodeString(nodes);
		if (value != null) {
			source.add(TextTransfer.getInstance(), value);
		}
		value = transferEncodeStringArray(nodes);
		if (value != null) {
			source.add(FileTransfer.getInstance(), value);
		}
		return source;
	}

	/**
	 * Encode linked node as delimited string. The string is delimited by &#59;
	 * and {@link StringTools#LS}.
	 * 
	 * @param nodes
	 * @return a {@link String} representation a <code>nodes</code>
	 */
	protected Object transferEncodeString(ILinkedNode[] nodes) {
		// Nodes without a File target are skipped. For example, files /a and /b give "/a;"
		// followed by StringTools.LS and then "/b"; null is returned when no node has a file.
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < nodes.length; i++) {
			ILinkedNode linkedNode = nodes[i];
			Object target = linkedNode.getTarget();
			if (target instanceof File) {
				if (buffer.length() != 0) {
					buffer.append(";"); //$NON-NLS-1$
					buffer.append(StringTools.LS);
				}
				buffer.append(((File) target).getAbsolutePath());
			}
		}
		String result = buffer.toString().trim();
		if (result.length() == 0) {
			return null;
		}
		return result;
	}

	/**
	 * Encode linked node as an array of {@link String}.
	 * 
	 * @param nodes
	 * @return a {@link String} array representation a <code>nodes</code>
	 */
	protected Object transferEncodeStringArray(ILinkedNode[] nodes) {
		// Collects the absolute path of every File target; returns null when there are none, so no
		// empty file list is offered.
		List array = new ArrayList();
		for (int i = 0; i < nodes.length; i++) {
			ILinkedNode linkedNode = nodes[i];
			Object target = linkedNode.getTarget();
			if (target instanceof File) {
				array.add(((File) target).getAbsolutePath());
			}
		}
		if (array.size() == 0) {
			return null;
		}
		return array.toArray(new String[array.size()]);
	}

	/**
	 * Default implementation for updating the detail view with detail
	 * information about <code>node</code>.
	 * 
	 * @param node
	 *            to update the detail view for
	 **/
	protected void updateDetail(ILinkedNode node) {
		// Shows the target as text, or the label when the node has no target.
		if (node.getTarget() == null) {
			pathControl.setText(node.getLabel());
		} else {
			pathControl.setText(node.getTarget() + ""); //$NON-NLS-1$
		}
		pathControl.getParent().layout();
		descriptionControl.setText(node.getDescription());
		descriptionControl.setEnabled(true);
	}

	/**
	 * Update the detail view for a list of current selected {@link ILinkedNode}
	 * {@link ILinkedNode nodes}.
	 * 
	 * @param list
	 *            with selected nodes
	 */
	protected void updateDetail(List list) {
		// A null or empty list clears and disables the detail panel; otherwise only the first
		// selected node is shown.
		if (list == null || list.isEmpty()) {
			// empty detail
			pathControl.setText(""); //$NON-NLS-1$
			pathControl.getParent().layout();
			descriptionControl.setText(""); //$NON-NLS-1$
			descriptionControl.setEnabled(false);
		} else {
			// detail for the first element
			updateDetail((ILinkedNode) list.get(0));
		}
	}

	protected void updateOpen(ILinkedNode node) {
		if (node instanceof ILinkedItem) {
		}
		// Opening a folder toggles its expansion in the tree.
		if (node instanceof ILinkedFolder) {
			treeViewer.setExpandedState(node, !treeViewer.getExpandedState(node));
		}
	}

	protected void updateOpen(List list) {
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			updateOpen((ILinkedNode) iterator.next());
		}
	}

	protected void updateView() {
		// Does nothing before the controls exist or after they are disposed.
		if (treeControl == null || treeControl.isDisposed()) {
			return;
		}
		// Without a filter the tree is shown, and the list is excluded from layout so it takes no
		// space; with a filter the two swap roles. setInput runs each time, so the provider's
		// inputChanged disarms all nodes and arms the root again.
		if (nodeFilter == null) {
			listControl.setVisible(false);
			// don't take any space
			((GridData) listControl.getLayoutData()).exclude = true;
			treeControl.setVisible(true);
			((GridData) treeControl.getLayoutData()).exclude = false;
			treeControl.getParent().layout(true);
			treeViewer.setInput(getRoot());
			expandNodes(getRoot());
		} else {
			listControl.setVisible(true);
			((GridData) listControl.getLayoutData()).exclude = false;
			treeControl.setVisible(false);
			// don't take any space
			((GridData) treeControl.getLayoutData()).exclude = true;
			treeControl.getParent().layout(true);
			listViewer.setInput(getRoot());
		}
	}
}
