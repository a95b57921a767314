/*
 * Shows the object tree in a single-column JFace tree viewer inside an SWT window. open() first
 * runs the root-node extensions into the system root list, then builds the shell, the tree and its
 * listeners, and sets that root as input. The content provider asks each node for its children,
 * and the label provider asks for its label. F5 re-sets the input, and an open gesture invokes the
 * "open" operation on each selected node.
 */
package com.rentatix.developer.explorer.viewer;

import com.rentatix.developer.explorer.model.ITreeNode;
import com.rentatix.developer.explorer.model.TreeNode;
import com.rentatix.developer.explorer.model.TreeNodeInstaller;

import de.obvara.claptz.IExtensionPointHandler;
import de.obvara.claptz.InstrumentRegistry;
import de.obvara.claptz.InstrumentRegistryException;
import de.obvara.claptz.InstrumentTools;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationListener;
import org.eclipse.jface.viewers.ColumnViewerEditorDeactivationEvent;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.TreeColumnViewerLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class ObjectExplorer {
	private static final ILogger Log = PACKAGE.Log;

	public static final String ICON_NAME = "icons/genericbrowser";

	private ILabelProvider labelProvider;

	private ITreeContentProvider treeContentProvider;

	protected Tree treeControl;

	protected TreeViewer treeViewer;

	protected TreeViewerColumn treeViewerColumn;

	/**
	 * One installer, created in the constructor with this explorer as owner, is reused by each
	 * call to registerTreeNodes.
	 */
	private IExtensionPointHandler installer;

	/**
	 * Builds a new explorer for each call.
	 */
	public static void openDialog() {
		new ObjectExplorer().open();
	}

	private Composite control;

	public ObjectExplorer() {
		super();
		installer = new TreeNodeInstaller(this);
		labelProvider = new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Null yields an empty label. Any other element must implement
				// IPresentationSupport, as every ITreeNode does.
				if (element == null) {
					return "";
				}
				return ((IPresentationSupport) element).getLabel();
			}
		};

		treeContentProvider = new ITreeContentProvider() {
			// Only set and cleared here. All children come from the nodes themselves.
			private ITreeNode rootNode;

			@Override
			public void dispose() {
				rootNode = null;
			}

			@Override
			public Object[] getChildren(Object element) {
				return ((ITreeNode) element).getChildren();
			}

			@Override
			public Object[] getElements(Object inputElement) {
				// The input is the root list, so its children are the top-level items and the root
				// itself is never shown.
				return ((ITreeNode) inputElement).getChildren();
			}

			@Override
			public Object getParent(Object element) {
				if (element != null) {
					return ((ITreeNode) element).getParent();
				}
				return null;
			}

			@Override
			public boolean hasChildren(Object element) {
				// Builds the full child array just to test emptiness. For list and map nodes this
				// wraps every element.
				return ((ITreeNode) element).getChildren().length != 0;
			}

			@Override
			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {
				rootNode = (ITreeNode) newInput;
			}
		};
	}

	public void createControl(Composite parent) {
		control = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = 0;
		control.setLayout(gridLayout);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.horizontalIndent = 0;
		gridData.verticalIndent = 0;
		control.setLayoutData(gridData);

		createTreeControl(control);

		// Must follow createTreeControl, since updateView returns early while the tree is missing.
		updateView();

		control.pack();
	}

	private void createTreeControl(Composite parent) {
		// Built inside the control field, which is the same composite createControl passes as
		// parent.
		treeControl = new Tree(control, SWT.H_SCROLL | SWT.V_SCROLL);
		treeControl.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				TreeItem item = treeControl.getItem(new Point(e.x, e.y));
				// A click on empty space clears the selection.
				if (item == null) {
					// No element selected
					treeViewer.setSelection(null);
				}
			}
		});
		GridData treeGridData = new GridData(SWT.FILL, SWT.FILL, true,
				true);
		treeControl.setLayoutData(treeGridData);
		treeViewer = new TreeViewer(treeControl);
		treeViewerColumn = new TreeViewerColumn(treeViewer, 0);
		// Keeps the single column as wide as the tree, so labels use the full width after every
		// resize.
		treeControl.addListener(SWT.Resize, new Listener() {
			@Override
			public void handleEvent(Event e) {
				treeViewerColumn.getColumn()
						.setWidth(treeControl.getBounds().width);
			}
		});
		treeViewerColumn.setLabelProvider(
				new TreeColumnViewerLabelProvider(labelProvider));
		treeViewer.setContentProvider(treeContentProvider);
		treeViewer.addOpenListener(new IOpenListener() {
			@Override
			public void open(OpenEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event
						.getSelection();
				// Hands every selected node to doOpen, not just the first.
				doOpen(selection.toList());
			}
		});
		treeViewer.getColumnViewerEditor().addEditorActivationListener(
				new ColumnViewerEditorActivationListener() {

					public void afterEditorActivated(
							ColumnViewerEditorActivationEvent event) {
					}

					public void afterEditorDeactivated(
							ColumnViewerEditorDeactivationEvent event) {
						// Editing support is dropped after each edit ends, so it must be set again
						// before the next edit.
						treeViewerColumn.setEditingSupport(null);
					}

					public void beforeEditorActivated(
							ColumnViewerEditorActivationEvent event) {
					}

					public void beforeEditorDeactivated(
							ColumnViewerEditorDeactivationEvent event) {
					}
				});
		treeViewer.setColumnProperties(new String[] { "label" });
		treeControl.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				onKeyReleased(e);
			}
		});

	}

	/**
	 * Elements must be ITreeNode. They are opened in selection order.
	 */
	protected void doOpen(List selection) {
		for (Iterator iter = selection.iterator(); iter.hasNext();) {
			ITreeNode node = (ITreeNode) iter.next();
			open(node);
		}
	}

	public Control getControl() {
		return control;
	}

	protected void onKeyReleased(KeyEvent e) {
		// Re-setting the input rebuilds the tree. Nodes recreate their children on demand, so the
		// tree then shows current contents.
		if (e.keyCode == SWT.F5) {
			updateView();
		}
	}

	public void open() {
		// Must run before createControl, whose updateView reads the system root node.
		registerTreeNodes();
		Shell shell = new Shell(SWT.SHELL_TRIM);
		shell.setSize(600, 800);
		shell.setLayout(new GridLayout(1, false));
		createControl(shell);
		shell.open();
	}

	public void open(ITreeNode node) {
		try {
			// Failures only print a stack trace. They are not logged and do not stop later nodes
			// in doOpen.
			node.invoke("open");
		} catch (FunctorException e) {
			e.printStackTrace();
		}
	}

	protected void registerTreeNodes() {
		try {
			InstrumentTools.installExtensions(InstrumentRegistry.get(),
					TreeNodeInstaller.XP_ROOTNODES, installer);
		} catch (InstrumentRegistryException e) {
			// The failure is logged at WARN without the exception. The window still opens, with
			// whatever root exists.
			Log.log(Level.WARN, "error registering tree nodes");
		}
	}

	protected void updateView() {
		// Does nothing before the tree exists or after it is disposed.
		if ((treeControl == null) || treeControl.isDisposed()) {
			return;
		}
		ITreeNode rootNode = TreeNode.get();
		if (rootNode == null) {
			// With no root node stored, the viewer is cleared.
			treeViewer.setInput(null);
			return;
		}
		try {
			treeViewer.getControl().setRedraw(false);
			treeViewer.setInput(rootNode);
		} finally {
			// Redraw is switched back on even if setting the input throws.
			treeViewer.getControl().setRedraw(true);
		}
	}

}
