/*
 * Builds an SWT composite that shows a mutable certificate library as a JFace tree, under a
 * contributed toolbar and a collapsible filter panel, and lets the user filter, select, rename and
 * drag nodes within it. The tree's content provider passes every child through acceptNode, which
 * applies an optional structural node filter and then the free-text, keys-only, encryption-only
 * and hide-empty settings. Checkbox toggles rebuild the tree at once, while typing schedules a
 * delayed rebuild on a lazily created daemon thread that hands the work back through the toolkit.
 * updateTree resets the input and restores the expansion and selection, and drops, new nodes and
 * filter changes all go through it. Drag and drop encodes the dragged node as an index path from
 * the library root and moves it under a mutable container.
 */
package com.rentatix.security.certstore;

import com.rentatix.application.contribution.WidgetContributionTools;
import com.rentatix.claptz.application.ui.swt.dnd.ObjectTransfer;
import com.rentatix.claptz.common.ui.CommonSelection;
import com.rentatix.claptz.common.widget.IWidgetItem;
import com.rentatix.claptz.tools.ui.swt.IMenuCustomizer;
import com.rentatix.claptz.tools.ui.swt.SWTStageTools;
import com.rentatix.claptz.tools.ui.swt.TreeItemEditor;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.concurrent.ThreadTools;
import de.obvara.tools.file.WildcardMatch;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.PresentationLabelProvider;
import de.obvara.tools.ui.Toolkit;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.nebula.widgets.pgroup.FormGroupStrategy;
import org.eclipse.nebula.widgets.pgroup.PGroup;
import org.eclipse.nebula.widgets.pgroup.TwisteToggleRenderer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Visual control for working with a certificate library.
 * 
 */
public class CertificateLibraryControl extends Composite implements
		ISelectionProvider, ICertificateLibraryControlContext {

	/**
	 * acceptNode skips the structural check when getNodeFilter returns null, so this constant
	 * leaves only the checkbox filters in effect.
	 */
	public static final ICertificateNodeFilter FILTER_ALL = null;

	/**
	 * Keeps only container nodes, so certificates vanish and only the group hierarchy remains;
	 * hasChildren uses the same test, so a group holding only certificates shows no expand arrow.
	 */
	public static final ICertificateNodeFilter FILTER_GROUPS = new ICertificateNodeFilter() {
		@Override
		public boolean accept(final ICertificateNode node) {
			return node instanceof ICertificateContainerNode;
		}
	};

	/**
	 * Also drops immutable containers; because the children of a rejected node are never
	 * requested, a mutable group inside an immutable one is hidden as well.
	 */
	public static final ICertificateNodeFilter FILTER_MUTABLEGROUPS = new ICertificateNodeFilter() {
		@Override
		public boolean accept(final ICertificateNode node) {
			return node instanceof ICertificateContainerNode
					&& !node.isImmutable();
		}
	};

	/**
	 * Value object for the four filter panel settings; setFilterConfiguration copies it into the
	 * widgets, so changing the object later has no effect until it is applied again.
	 */
	public static class FilterConfiguration {
		private boolean hideEmpty;

		private boolean encryptionCertificatesOnly;

		private boolean keysOnly;

		/**
		 * Defaults to the empty string, which acceptCertificateInternal treats as no text
		 * restriction.
		 */
		private String freetext;

		public FilterConfiguration() {
			super();
			freetext = "";
		}

		public String getFreetext() {
			return freetext;
		}

		public boolean isEncryptionCertificatesOnly() {
			return encryptionCertificatesOnly;
		}

		public boolean isHideEmpty() {
			return hideEmpty;
		}

		public boolean isKeysOnly() {
			return keysOnly;
		}

		/**
		 * Specifies the filter to "Show certificates for encryption only".
		 * 
		 * @param encryptionCertificatesOnly
		 */
		public void setEncryptionCertificatesOnly(
				final boolean encryptionCertificatesOnly) {
			this.encryptionCertificatesOnly = encryptionCertificatesOnly;
		}

		public void setFreetext(final String freetext) {
			this.freetext = freetext;
		}

		public void setHideEmpty(final boolean hideEmpty) {
			this.hideEmpty = hideEmpty;
		}

		public void setKeysOnly(final boolean keysOnly) {
			this.keysOnly = keysOnly;
		}

	}

	/**
	 * Shared by all instances; acceptCertificateInternal always passes it a pattern wrapped in
	 * asterisks.
	 */
	private static final WildcardMatch WILDCARD = new WildcardMatch();

	private static final ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private TreeViewer certificateTree;

	/**
	 * Root of the shown hierarchy. It is the viewer input and the end point for toTreePath and for
	 * drag index paths, so it never appears as an item itself.
	 */
	private final IMutableCertificateContainerNode library;

	/**
	 * Assigned by createToolbar; updateButtons calls touchAll on it after each selection change
	 * and does nothing while it is null.
	 */
	private IWidgetItem toolbarWidgetImpl;

	/**
	 * Structural filter checked before the checkbox filters; setNodeFilter replaces it and
	 * rebuilds the tree.
	 */
	private ICertificateNodeFilter nodeFilter;

	private Text filterText;

	private Button filterEncryptionCert;

	private Button filterKeys;

	private Button filterEmpty;

	/**
	 * Nodes registered by updateForNewNode. acceptNodeInternal accepts them before any checkbox
	 * test, so a freshly created node stays visible even when the current filters would hide it.
	 * Nothing in this class removes entries.
	 */
	private final Set<ICertificateNode> newNodes = new HashSet<ICertificateNode>();

	/**
	 * Computes children afresh from the live model on each request, so the tree reflects the
	 * current filters whenever the viewer asks again after setInput or refresh.
	 */
	private final ITreeContentProvider treeContentProvider = new ITreeContentProvider() {

		@Override
		public void dispose() {
		}

		@Override
		public Object[] getChildren(final Object parentElement) {
			return getFilteredChildren((ICertificateNode) parentElement)
					.toArray();
		}

		@Override
		public Object[] getElements(final Object inputElement) {
			// The input is the library, so the top level items are the library's accepted
			// children.
			return getChildren(inputElement);
		}

		// Leaves yield an empty list; containers yield their children in model order minus those
		// acceptNode rejects. With hide-empty on, each test can walk a whole subtree through
		// hasCertificateContent.
		protected List<ICertificateNode> getFilteredChildren(
				final ICertificateNode node) {
			if (!(node instanceof ICertificateContainerNode)) {
				return Collections.emptyList();
			}
			final List<ICertificateNode> children = ((ICertificateContainerNode) node)
					.getChildren();
			final List<ICertificateNode> list = new ArrayList<ICertificateNode>();
			for (final ICertificateNode child : children) {
				if (acceptNode(child)) {
					list.add(child);
				}
			}
			return list;
		}

		@Override
		public Object getParent(final Object element) {
			return ((ICertificateNode) element).getParent();
		}

		@Override
		public boolean hasChildren(final Object element) {
			// Runs the full filter to decide whether an expand arrow is drawn, so a group whose
			// contents are all filtered out shows none.
			return getFilteredChildren((ICertificateNode) element).size() > 0;
		}

		@Override
		public void inputChanged(final Viewer viewer, final Object oldInput,
				final Object newInput) {
		}
	};

	private TreeItemEditor treeItemEditor;

	private final ICertificateLibraryControlContext context;

	private ScheduledExecutorService updateDaemon;

	private ScheduledFuture<?> scheduledTreeUpdate = null;

	/**
	 * Milliseconds between the last keystroke in the filter text and the rebuild.
	 */
	private int filterDelay = 500;

	/**
	 * Construct a control using a default context.
	 * 
	 * @param parent
	 * @param style
	 * @param library
	 */
	public CertificateLibraryControl(final Composite parent, final int style,
			final IMutableCertificateContainerNode library) {
		// Delegates with no structural filter and a null context, which the main constructor
		// replaces with this control.
		this(parent, style, library, FILTER_ALL, null);
	}

	/**
	 * Construct a control using a specific context.
	 * 
	 * @param parent
	 * @param style
	 * @param library
	 * @param context
	 */
	public CertificateLibraryControl(final Composite parent, final int style,
			final IMutableCertificateContainerNode library,
			final ICertificateLibraryControlContext context) {
		this(parent, style, library, FILTER_ALL, context);
	}

	/**
	 * Construct a control using a default context and filtered displayed nodes.
	 * 
	 * @param parent
	 * @param style
	 * @param library
	 * @param nodeFilter
	 */
	public CertificateLibraryControl(final Composite parent, final int style,
			final IMutableCertificateContainerNode library,
			final ICertificateNodeFilter nodeFilter) {
		this(parent, style, library, nodeFilter, null);
	}

	/**
	 * Construct a control using a specific context and filtered displayed
	 * nodes.
	 * 
	 * @param parent
	 * @param style
	 * @param library
	 * @param nodeFilter
	 * @param context
	 */
	public CertificateLibraryControl(final Composite parent, final int style,
			final IMutableCertificateContainerNode library,
			final ICertificateNodeFilter nodeFilter,
			final ICertificateLibraryControlContext context) {
		super(parent, style);
		this.library = library;
		this.nodeFilter = nodeFilter;
		// Falls back to the control itself, so toolbar, menu and shortcut contributions receive
		// this control as their context when none is given.
		this.context = (context == null) ? this : context;
		// Must run after the fields above are set, because it builds the toolbar from getContext
		// and ends by reading the library and filter in updateTree.
		initialize();
	}

	/**
	 * @param x509Certificate
	 * @return
	 */
	protected boolean acceptCertificateInternal(
			final IX509Certificate x509Certificate) {
		try {
			// Only public key certificates whose key purpose is not encryption are rejected here;
			// other certificate kinds pass this check.
			if (filterEncryptionCert.getSelection()) {
				if (x509Certificate instanceof IX509PublicKeyCertificate) {
					if (!CertificateTools
							.isKeyPurposeEncryption((IX509PublicKeyCertificate) x509Certificate)) {
						return false;
					}
				}
			}
			if (StringTools.isEmpty(filterText.getText())) {
				return true;
			}
			// Example: typing Smith gives the pattern *Smith*, which matches any subject label
			// containing Smith; if the label does not match, the serial number's string form is
			// tried with the same pattern.
			final String freetext = "*" + filterText.getText() + "*";
			boolean match = false;
			if (!match) {
				final String subjectlabel = CertificateTools
						.getSubjectLabel(x509Certificate);
				match = WILDCARD.match(freetext, subjectlabel);
			}
			if (!match) {
				match = WILDCARD.match(freetext, x509Certificate
						.getSerialNumber().toString());
			}
			if (match) {
				return true;
			}
			return false;
		} catch (final IOException e) {
			Log.log(Level.WARN, e.getMessage(), e);
			return false;
		}
	}

	/**
	 * Both the structural filter and the checkbox filters must accept; this is the single test
	 * used by the content provider and hasCertificateContent.
	 */
	protected boolean acceptNode(final ICertificateNode node) {
		if (getNodeFilter() != null) {
			if (!getNodeFilter().accept(node)) {
				return false;
			}
		}
		if (!acceptNodeInternal(node)) {
			return false;
		}
		return true;
	}

	/**
	 * newNodes bypass only the checkbox filters; the structural filter has already been applied by
	 * acceptNode.
	 */
	protected boolean acceptNodeInternal(final ICertificateNode node) {
		if (newNodes.contains(node)) {
			return true;
		}
		// Hide-empty affects containers only; a group stays if some certificate below it passes
		// acceptNode.
		if (filterEmpty.getSelection()) {
			if (node instanceof ICertificateContainerNode) {
				if (!hasCertificateContent((ICertificateContainerNode) node)) {
					return false;
				}
			}
		}
		if (node instanceof IX509CertificateNode) {
			final IX509CertificateNode certNode = (IX509CertificateNode) node;
			// Keys-only rejects certificate nodes without the key flag and leaves containers
			// alone.
			if (filterKeys.getSelection()) {
				// type bit 2 marks nodes that carry a key
				if ((certNode.getType() & IX509CertificateNode.TYPE_KEY) == 0) {
					return false;
				}
			}
			// Unlike acceptCertificateInternal, a failure to load the certificate keeps the node
			// visible, so unreadable entries stay reachable.
			try {
				certNode.getCertificate();
				return acceptCertificateInternal(certNode.getCertificate());
			} catch (final Exception e) {
				Log.log(Level.WARN, e.getMessage(), e);
				return true;
			}
		}

		return true;
	}

	public void addOpenListener(final IOpenListener listener) {
		certificateTree.addOpenListener(listener);
	}

	@Override
	public void addSelectionChangedListener(
			final ISelectionChangedListener listener) {
		certificateTree.addSelectionChangedListener(listener);
	}

	/**
	 * Two-column grid: the label and text box share the first row, and each checkbox spans both
	 * columns below. The text box debounces through updateTreeDelayed while checkboxes rebuild
	 * immediately. The filter widget fields are assigned here and read by every filter test, so
	 * the tree must not be populated before this runs.
	 */
	protected Control basicCreateFilterPanel(final Composite parent) {
		final GridLayout layout = new GridLayout(1, false);
		final Composite dropPanel = new Composite(parent, SWT.NONE);
		dropPanel.setLayout(new GridLayout(2, false));
		dropPanel.setLayoutData(new GridData(GridData.FILL,
				0, true, false));

		final Label filterTextDesc = new Label(dropPanel, SWT.NONE);
		filterTextDesc.setText(Msg.getString(
				"CertificateLibraryControl.LabelFilterText", //$NON-NLS-1$
				new Object[] {}));
		filterText = new Text(dropPanel, SWT.BORDER);
		final GridData filterTextData = new GridData(GridData.FILL,
				0, true, true);
		filterText.setLayoutData(filterTextData);
		filterText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent e) {
				updateTreeDelayed();
			}
		});

		filterKeys = new Button(dropPanel, SWT.CHECK);
		filterKeys.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				updateTree();
			}
		});
		filterKeys.setText(Msg.getString(
				"CertificateLibraryControl.LabelFilterKeys", //$NON-NLS-1$
				new Object[] {}));
		final GridData filterKeysData = new GridData(GridData.FILL,
				0, true, false);
		filterKeysData.horizontalSpan = 2;
		filterKeys.setLayoutData(filterKeysData);

		filterEncryptionCert = new Button(dropPanel, SWT.CHECK);
		filterEncryptionCert.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				updateTree();
			}
		});
		filterEncryptionCert
				.setText(Msg
						.getString(
								"CertificateLibraryControl.LabelFilterEnryptionCertificates", //$NON-NLS-1$
								new Object[] {}));
		final GridData filterEncryptionCertData = new GridData(GridData.FILL,
				0, true, false);
		filterEncryptionCertData.horizontalSpan = 2;
		filterEncryptionCert.setLayoutData(filterEncryptionCertData);

		filterEmpty = new Button(dropPanel, SWT.CHECK);
		filterEmpty.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				updateTree();
			}
		});
		filterEmpty.setText(Msg.getString(
				"CertificateLibraryControl.LabelFilterEmpty", //$NON-NLS-1$
				new Object[] {}));
		final GridData filterEmptyData = new GridData(GridData.FILL,
				0, true, false);
		filterEmptyData.horizontalSpan = 2;
		filterEmpty.setLayoutData(filterEmptyData);

		return dropPanel;
	}

	/**
	 * Wraps the filter widgets in a collapsible group with a twistie toggle on the left; it starts
	 * collapsed.
	 */
	protected Control createFilterPanel(final Composite parent) {
		final PGroup group = new PGroup(parent, SWT.SMOOTH);
		final GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		group.setLayout(layout);
		group.setStrategy(new FormGroupStrategy());
		group.setText(Msg.getString("CertificateLibraryControl.LabelFilter", //$NON-NLS-1$
				new Object[] {}));
		group.setTogglePosition(SWT.LEFT);
		group.setToggleRenderer(new TwisteToggleRenderer());
		final Control child = basicCreateFilterPanel(group);
		child.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		group.setExpanded(false);
		return group;
	}

	/**
	 * The toolbar lays out contributed items horizontally and keeps the returned item for
	 * updateButtons.
	 */
	private Control createToolbar(final Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		final FillLayout fillLayout = new FillLayout(SWT.HORIZONTAL);
		composite.setLayout(fillLayout);
		toolbarWidgetImpl = WidgetContributionTools.customizeToolbar(composite,
				getContext(), null);
		return composite;
	}

	/**
	 * Contributions are built for the first selected element; with nothing selected the target is
	 * null and is passed on as is.
	 */
	protected void customizeMenu(final Menu menu) {
		final ICertificateNode target = (ICertificateNode) ((IStructuredSelection) certificateTree
				.getSelection()).getFirstElement();
		WidgetContributionTools.customizeMenu(menu, getContext(),
				CommonSelection.createFromTarget(target));
	}

	/**
	 * Depth-first, pre-order search over the unfiltered model that returns the first certificate
	 * node whose certificate equals the argument; a node whose certificate cannot be read is
	 * treated as a non-match.
	 */
	protected IX509CertificateNode findNode(final ICertificateNode node,
			final IX509Certificate x509Certificate) {
		if (node instanceof IX509CertificateNode) {
			try {
				if (x509Certificate
						.equals(((IX509CertificateNode) node).getCertificate())) {
					return (IX509CertificateNode) node;
				}
			} catch (final Exception e) {
				// skip nodes whose certificate cannot be read
			}
		}
		if (node instanceof ICertificateContainerNode) {
			final ICertificateContainerNode groupNode = (ICertificateContainerNode) node;
			for (final ICertificateNode child : groupNode.getChildren()) {
				final IX509CertificateNode result = findNode(child,
						x509Certificate);
				if (result != null) {
					return result;
				}
			}
		}
		return null;
	}

	/**
	 * Same walk as findNode but collects every match in depth-first order, so a certificate filed
	 * in several groups yields one entry per placement.
	 */
	protected List<IX509CertificateNode> findNodes(final ICertificateNode node,
			final IX509Certificate x509Certificate) {
		final List<IX509CertificateNode> collected = new ArrayList<IX509CertificateNode>();
		if (node instanceof IX509CertificateNode) {
			final IX509CertificateNode certNode = (IX509CertificateNode) node;
			try {
				if (x509Certificate.equals(certNode.getCertificate())) {
					collected.add(certNode);
				}
			} catch (final Exception e) {
				// skip nodes whose certificate cannot be read
			}
		}
		if (node instanceof ICertificateContainerNode) {
			final ICertificateContainerNode groupNode = (ICertificateContainerNode) node;
			for (final ICertificateNode child : groupNode.getChildren()) {
				final List<IX509CertificateNode> result = findNodes(child,
						x509Certificate);
				if (collected != null) {
					collected.addAll(result);
				}
			}
		}
		return collected;
	}

	@Override
	public CertificateLibraryControl getCertificateLibraryControl() {
		return this;
	}

	public TreeViewer getCertificateTree() {
		return certificateTree;
	}

	public Object getContext() {
		return context;
	}

	public int getFilterDelay() {
		return filterDelay;
	}

	public IMutableCertificateContainerNode getLibrary() {
		return library;
	}

	public ICertificateNodeFilter getNodeFilter() {
		return nodeFilter;
	}

	/**
	 * Returns null when the selection is empty, so callers must handle a missing node.
	 */
	protected ICertificateNode getSelectedNode() {
		final IStructuredSelection selection = (IStructuredSelection) certificateTree
				.getSelection();
		if (selection != null && selection.size() == 1) {
			return (ICertificateNode) selection.getFirstElement();
		}
		return null;
	}

	@Override
	public ISelection getSelection() {
		return certificateTree.getSelection();
	}

	/**
	 * Return _true_ if node contains (transitively) some certificate node which
	 * is accepted by the current filter settings.
	 * 
	 * @param node
	 * @return
	 */
	protected boolean hasCertificateContent(
			final ICertificateContainerNode node) {
		for (final ICertificateNode child : node.getChildren()) {
			if (child instanceof ICertificateContainerNode) {
				if (hasCertificateContent((ICertificateContainerNode) child)) {
					return true;
				}
			} else if (child instanceof IX509CertificateNode) {
				if (acceptNode(child)) {
					return true;
				}
			}
		}
		return false;
	}

	protected void initialize() {
		// Stops any pending delayed rebuild and the executor when the control is disposed.
		addListener(SWT.Dispose, new Listener() {
			@Override
			public void handleEvent(final Event event) {
				onDispose();
			}
		});
		final Composite parent = this;
		// FormLayout places the toolbar at the top left, the filter panel 10 pixels below it
		// across the full width, and the tree filling the rest down to the bottom.
		parent.setLayout(new FormLayout());
		final Control toolbar = createToolbar(parent);
		{
			final FormData formData = new FormData();
			formData.top = new FormAttachment(0, 0);
			formData.left = new FormAttachment(0, 0);
			toolbar.setLayoutData(formData);
		}

		final Control optionPanel = createFilterPanel(parent);
		{
			final FormData formData = new FormData();
			formData.top = new FormAttachment(toolbar, 10);
			formData.left = new FormAttachment(0, 0);
			formData.right = new FormAttachment(100, 0);
			optionPanel.setLayoutData(formData);
		}
		final Tree tree = new Tree(parent, SWT.SINGLE | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.BORDER);
		{
			final FormData formData = new FormData();
			formData.top = new FormAttachment(optionPanel, 0);
			formData.left = new FormAttachment(0, 0);
			formData.right = new FormAttachment(100, 0);
			formData.bottom = new FormAttachment(100, 0);
			tree.setLayoutData(formData);
		}
		// Clicking empty space below the items clears the selection.
		tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(final MouseEvent e) {
				final TreeItem item = tree.getItem(new Point(e.x, e.y));
				if (item == null) {
					certificateTree.setSelection(null);
				}
			}
		});
		WidgetContributionTools.customizeShortcuts(tree, getContext(), null);

		// The viewer is created after the filter panel, so the checkbox fields already exist when
		// the content provider first calls acceptNode.
		certificateTree = new TreeViewer(tree);
		certificateTree.setContentProvider(treeContentProvider);
		certificateTree.setLabelProvider(new PresentationLabelProvider(
				getShell().getDisplay()));
		certificateTree
				.addSelectionChangedListener(new ISelectionChangedListener() {
					@Override
					public void selectionChanged(final SelectionChangedEvent event) {
						onSelectionChanged();
					}
				});
		{
			// In-place renaming goes through ElementHandler, which reads and writes node names.
			treeItemEditor = new TreeItemEditor(certificateTree,
					new ElementHandler());
			treeItemEditor.setLabelProvider(new PresentationLabelProvider(
					getDisplay()));
		}
		SWTStageTools.createDynamicPopupMenu(certificateTree.getTree(),
				new IMenuCustomizer() {
					@Override
					public void customizeMenu(final Menu menu) {
						CertificateLibraryControl.this.customizeMenu(menu);
					}
				});
		// ---------------------------------------------------- DnD support
		final DragSourceAdapter dragSrcListener = new DragSourceAdapter() {
			// Encodes the selected node as child indexes from the library down. Example: a node at
			// index 2 in a group that is child 0 of the library starts as [2]; one loop pass
			// prepends the group's index, giving [0, 2].
			@Override
			public void dragSetData(final DragSourceEvent event) {
				final ICertificateNode node = getSelectedNode();
				ICertificateContainerNode parent = node.getParent();
				int[] path = new int[] { parent.getIndex(node) };
				while (parent != getLibrary()) {
					final ICertificateContainerNode child = parent;
					parent = parent.getParent();
					final int[] newPath = new int[path.length + 1];
					System.arraycopy(path, 0, newPath, 1, path.length);
					path = newPath;
					path[0] = parent.getIndex(child);
				}
				event.data = path;
			}

			@Override
			public void dragStart(final DragSourceEvent event) {
				final ICertificateNode node = getSelectedNode();
				if (node == null) {
					event.doit = false;
					return;
				}
				final ICertificateContainerNode parent = node.getParent();
				if (node.isImmutable()
						|| !(parent instanceof IMutableCertificateContainerNode)) {
					event.doit = false;
				}
			}
		};
		final ViewerDropAdapter dropTree = new ViewerDropAdapter(
				certificateTree) {

			// Resolves a drag path by indexing down from the library; this assumes the model has
			// not changed between drag and drop.
			protected ICertificateNode getNode(final int[] path) {
				ICertificateNode node = getLibrary();
				for (int i = 0; i < path.length; i++) {
					node = ((IMutableCertificateContainerNode) node)
							.getChildren().get(path[i]);
				}
				return node;
			}

			// True when node is subtree itself or one of its descendants, found by walking up the
			// parents; a null node gives false.
			protected boolean isChildNode(final ICertificateNode subtree,
					final ICertificateNode node) {
				ICertificateNode current = node;
				while (current != null) {
					if (current.equals(subtree)) {
						return true;
					}
					current = current.getParent();
				}
				return false;
			}

			@Override
			public boolean performDrop(final Object data) {
				// The source is removed before the target index is read. Example: moving item 0 to
				// after item 2 in the same group reads item 2's index after removal as 1, so the
				// node is inserted at 2, right after it.
				final ICertificateNode sourceNode = getNode((int[]) data);
				final ICertificateNode targetTargetNode = (ICertificateNode) getCurrentTarget();
				if (isChildNode(sourceNode, targetTargetNode)) {
					// dropping into a subtree of the selected node is
					// not allowed
					return false;
				}
				final IMutableCertificateContainerNode sourceParent = (IMutableCertificateContainerNode) sourceNode
						.getParent();
				sourceParent.removeChild(sourceNode);
				IMutableCertificateContainerNode targetParent = null;
				int index = -1;
				final int location = getCurrentLocation();
				if (location == LOCATION_NONE) {
					// dropping onto an empty surface adds to the library
					targetParent = getLibrary();
				} else if (location == LOCATION_ON) {
					targetParent = (IMutableCertificateContainerNode) targetTargetNode;
				} else if (location == LOCATION_AFTER) {
					targetParent = (IMutableCertificateContainerNode) targetTargetNode
							.getParent();
					index = targetParent.getIndex(targetTargetNode) + 1;
				} else {
					targetParent = (IMutableCertificateContainerNode) targetTargetNode
							.getParent();
					index = targetParent.getIndex(targetTargetNode);
				}
				targetParent.addChild(sourceNode, index);
				// Rebuilds the tree and then selects the moved node at its new path.
				updateTree();
				selectNode(sourceNode);
				return true;
			}

			@Override
			public boolean validateDrop(final Object target,
					final int operation, final TransferData transferType) {
				final ICertificateNode targetTargetNode = (ICertificateNode) target;
				final int location = getCurrentLocation();
				if (location == LOCATION_NONE) {
					// dropping onto an empty surface
					return true;
				} else if (location == LOCATION_ON) {
					if (targetTargetNode instanceof IMutableCertificateContainerNode) {
						return true;
					} else {
						return false;
					}
				} else {
					final ICertificateNode targetParentNode = targetTargetNode
							.getParent();
					if (targetParentNode instanceof IMutableCertificateContainerNode) {
						return true;
					} else {
						return false;
					}
				}
			}

		};
		// Drag and drop use the same transfer, so the drop adapter receives the int path built in
		// dragSetData; only moves are offered.
		certificateTree.addDragSupport(DND.DROP_MOVE,
				new Transfer[] { ObjectTransfer.getInstance(), },
				dragSrcListener);
		certificateTree.addDropSupport(DND.DROP_MOVE,
				new Transfer[] { ObjectTransfer.getInstance(), }, dropTree);

		// After building the tree, the default configuration is applied, which clears all filter
		// widgets and rebuilds again.
		updateTree();
		updateButtons();
		setFilterConfiguration(new FilterConfiguration());
	}

	/**
	 * A pending rebuild is cancelled with interruption; the executor is shut down and cleared, so
	 * a later updateTreeDelayed would create a new one.
	 */
	protected void onDispose() {
		if (scheduledTreeUpdate != null) {
			scheduledTreeUpdate.cancel(true);
		}
		if (updateDaemon != null) {
			updateDaemon.shutdown();
			updateDaemon = null;
		}
	}

	protected void onSelectionChanged() {
		updateButtons();
	}

	public void refresh() {
		certificateTree.refresh(true);
	}

	public void refresh(final ICertificateNode node) {
		certificateTree.refresh(node, true);
	}

	@Override
	public void removeSelectionChangedListener(
			final ISelectionChangedListener listener) {
		certificateTree.removeSelectionChangedListener(listener);
	}

	public void requestRename(final ICertificateNode node) {
		final TreePath path = toTreePath(node);
		treeItemEditor.requestRename(path);
	}

	/**
	 * Among all placements of the certificate, the one already selected wins; otherwise the first
	 * one found is chosen. If the chosen node is already selected, the method returns without
	 * resetting the selection.
	 */
	public void selectCertificate(final IX509Certificate x509Certificate) {
		if (x509Certificate == null) {
			return;
		}
		final List<IX509CertificateNode> certNodes = findNodes(getLibrary(),
				x509Certificate);
		IX509CertificateNode result = null;
		TreePath path = null;
		for (final IX509CertificateNode node : certNodes) {
			if (node == null) {
				continue;
			}
			final boolean nodeIsSelected = node.equals(getSelectedNode());
			if (result == null || nodeIsSelected) {
				result = node;
				path = toTreePath(node);
			}
			if (!nodeIsSelected) {
				certificateTree.expandToLevel(path, 1);
			}
		}
		if (result != null) {
			if (result.equals(getSelectedNode())) {
				return;
			}
			final ISelection selection = new StructuredSelection(path);
			certificateTree.setSelection(selection, true);
		}
	}

	/**
	 * Selecting by tree path and revealing it scrolls the node into view.
	 */
	public void selectNode(final ICertificateNode node) {
		if (node == null) {
			return;
		}
		final TreePath path = toTreePath(node);
		final ISelection selection = new StructuredSelection(path);
		certificateTree.setSelection(selection, true);
	}

	public void setFilterConfiguration(
			final FilterConfiguration filterConfiguration) {
		// Setting the text fires the modify listener, so a delayed rebuild is scheduled in
		// addition to the immediate one below.
		filterText.setText(filterConfiguration.getFreetext());
		filterKeys.setSelection(filterConfiguration.isKeysOnly());
		filterEncryptionCert.setSelection(filterConfiguration
				.isEncryptionCertificatesOnly());
		filterEmpty.setSelection(filterConfiguration.isHideEmpty());
		updateTree();
	}

	public void setFilterDelay(final int filterDelay) {
		this.filterDelay = filterDelay;
	}

	public void setNodeFilter(final ICertificateNodeFilter nodeFilter) {
		this.nodeFilter = nodeFilter;
		updateTree();
	}

	@Override
	public void setSelection(final ISelection selection) {
		certificateTree.setSelection(selection);
	}

	/**
	 * Builds the path from the top level item down, excluding the library because it is the input
	 * and not an item. Example: certificate C in group G under the library gives [G, C].
	 */
	protected TreePath toTreePath(final ICertificateNode node) {
		final List<Object> segments = new ArrayList<Object>();
		ICertificateNode target = node;
		while (target != null && target != getLibrary()) {
			segments.add(0, target);
			target = target.getParent();
		}
		return new TreePath(segments.toArray());
	}

	protected void updateButtons() {
		if (toolbarWidgetImpl != null) {
			toolbarWidgetImpl.touchAll();
		}
	}

	/**
	 * The node is registered before the rebuild so the filters let it through, and it is selected
	 * only once its item exists.
	 */
	public void updateForNewNode(final ICertificateNode node) {
		newNodes.add(node);
		updateTree();
		selectNode(node);
	}

	/**
	 * Returns early while the viewer is missing or disposed, which a delayed rebuild can hit after
	 * disposal.
	 */
	public void updateTree() {
		if (certificateTree == null
				|| certificateTree.getControl().isDisposed()) {
			return;
		}
		// setInput rebuilds every item and discards expansion and selection, so both are captured
		// first and restored afterwards.
		final TreePath[] treePaths = certificateTree.getExpandedTreePaths();
		final ISelection selection = certificateTree.getSelection();
		certificateTree.setInput(getLibrary());
		certificateTree.setExpandedTreePaths(treePaths);
		certificateTree.setSelection(selection);
	}

	/**
	 * Debounces typing. Example: typing abc quickly cancels the tasks scheduled for a and b, so
	 * only one rebuild runs, 500 ms after c. cancel(false) lets a run that has already started
	 * finish.
	 */
	protected void updateTreeDelayed() {
		if (scheduledTreeUpdate != null && !scheduledTreeUpdate.isDone()) {
			scheduledTreeUpdate.cancel(false);
		}
		if (updateDaemon == null) {
			// Created on first use with a daemon thread factory, and reused until disposal.
			updateDaemon = Executors
					.newSingleThreadScheduledExecutor(ThreadTools
							.newThreadFactoryDaemon("Tree update daemon")); //$NON-NLS-1$
		}
		scheduledTreeUpdate = updateDaemon.schedule(new Runnable() {
			@Override
			public void run() {
				// The scheduler thread does not touch widgets itself; it passes updateTree to
				// Toolkit.get().invokeNow.
				Toolkit.get().invokeNow(new Runnable() {
					@Override
					public void run() {
						updateTree();
					}
				});
			}
		}, getFilterDelay(), TimeUnit.MILLISECONDS);
	}

	/**
	 * Adapts certificate nodes to the tree editor: names are read from and written to the node,
	 * and after a rename onSelectionChanged refreshes the toolbar items.
	 */
	class ElementHandler extends TreeItemEditor.ElementHandler {

		@Override
		protected Object getElementName(final Object element) {
			return ((ICertificateNode) element).getName();
		}

		@Override
		protected void onElementNameChanged(final Object element) {
			onSelectionChanged();
		}

		@Override
		protected void setElementName(final Object element, final String value) {
			((ICertificateNode) element).setName(value);
		}

	}
}
