/*
 * Implements a tree-based editor for a batch document, built in SWT and JFace, that shows the
 * batch, its current run and past runs, and drives refreshing, starting, suspending, stopping,
 * saving and report or log viewing. createComponent builds a toolbar and a tree whose content
 * provider walks basicGetChildren and lazily attaches a shared listener to each node it returns.
 * Commands enter through EditorAction objects registered by id, which forward to
 * editorActionIsEnabled and editorActionPerform. basicStart must run before any command, since it
 * creates the BatchSession that the isEnabled*, process* and show* methods read. Refresh and start
 * run on new background threads, while change listeners route their updates back through
 * Toolkit.invokeNow.
 */
package com.rentatix.batch.common;

import com.rentatix.application.batch.BatchOpenDocumentsSourceTemplate;
import com.rentatix.application.document.processor.DocumentViewerFactory;
import com.rentatix.application.processor.DocumentViewPartProcessor;
import com.rentatix.claptz.application.ui.ILayoutInfo;
import com.rentatix.claptz.application.ui.TileLayoutInfo;
import com.rentatix.claptz.application.ui.swt.SWTSelectionTools;
import com.rentatix.claptz.common.properties.PropertiesTools;
import com.rentatix.claptz.common.ui.EmptySelection;
import com.rentatix.claptz.common.ui.ISelection;
import com.rentatix.claptz.common.ui.UITools;
import com.rentatix.claptz.common.ui.swt.SWTComponent;
import com.rentatix.claptz.common.widget.IWidgetDefinition;
import com.rentatix.claptz.common.widget.IWidgetItem;
import com.rentatix.claptz.common.widget.WidgetTools;
import com.rentatix.claptz.tools.ui.swt.IMenuCustomizer;
import com.rentatix.claptz.tools.ui.swt.SWTStageTools;
import com.rentatix.document.batch.BatchDocument;
import com.rentatix.tools.desktop.ExplorerLauncher;

import de.obvara.app.activity.common.IComponent;
import de.obvara.batch.kernel.Batch;
import de.obvara.batch.kernel.BatchDestinationTemplate;
import de.obvara.batch.kernel.BatchElement;
import de.obvara.batch.kernel.BatchException;
import de.obvara.batch.kernel.BatchFileSourceTemplate;
import de.obvara.batch.kernel.BatchNode;
import de.obvara.batch.kernel.BatchRun;
import de.obvara.batch.kernel.BatchSourceTemplate;
import de.obvara.batch.kernel.IBatchAction;
import de.obvara.batch.kernel.IBatchActionFactory;
import de.obvara.batch.kernel.IBatchDestination;
import de.obvara.batch.kernel.IBatchTarget;
import de.obvara.document.model.IDocument;
import de.obvara.tools.action.Action;
import de.obvara.tools.action.IActionRegistry;
import de.obvara.tools.action.StandardActionRegistry;
import de.obvara.tools.codeexit.CodeExitTools;
import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.facade.FacadeTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.system.SystemTools;
import de.obvara.tools.ui.Toolkit;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * Subclasses must supply addAction and createToolbarWidget. The rest of the editor works on the
 * Batch held by the document and on a BatchSession created in basicStart.
 */
public abstract class CommonBatchEditor extends
		DocumentViewPartProcessor<BatchDocument, Batch> implements
		IMenuCustomizer {

	/**
	 * Private Object keys cannot equal any other attribute key stored on the Batch. The wrappers
	 * kept under them are created once and then reused, so the tree sees the same element
	 * instances on every refresh.
	 */
	private final static Object ATTR_BATCH_SESSION_CURRENT_RUN = new Object();
	private final static Object ATTR_BATCH_SESSION_RUNS = new Object();

	public static final String ATTR_REPORT_FACTORY = "reportFactory"; //$NON-NLS-1$

	/**
	 * The CMD_* ids below are used both as the ids of the registered EditorActions and as the keys
	 * that editorActionIsEnabled and editorActionPerform compare against, so any new command needs
	 * an entry in all three places.
	 */
	protected static final String CMD_ADD_ACTION = "addaction"; //$NON-NLS-1$

	protected static final String CMD_ADD_FILE = "addfile"; //$NON-NLS-1$

	protected static final String CMD_ADD_FOLDER = "addfolder"; //$NON-NLS-1$

	protected static final String CMD_ADD_OPENDOCUMENTS = "addopendocuments"; //$NON-NLS-1$

	protected static final String CMD_BATCHPROPERTIES = "batchproperties"; //$NON-NLS-1$

	protected static final String CMD_COMMENT = "comment"; //$NON-NLS-1$

	protected static final String CMD_DELETE = "delete"; //$NON-NLS-1$

	protected static final String CMD_EXPLORE = "explore"; //$NON-NLS-1$

	protected static final String CMD_OPEN = "open"; //$NON-NLS-1$

	protected static final String CMD_PROPERTIES = "properties"; //$NON-NLS-1$

	protected static final String CMD_REFRESH = "refresh"; //$NON-NLS-1$

	protected static final String CMD_SAVE = "save"; //$NON-NLS-1$

	protected static final String CMD_SAVEAS = "saveas"; //$NON-NLS-1$

	protected static final String CMD_SHOWLOG = "showlog"; //$NON-NLS-1$

	protected static final String CMD_SHOWREPORT = "showreport"; //$NON-NLS-1$

	protected static final String CMD_START = "start"; //$NON-NLS-1$

	protected static final String CMD_STOP = "stop"; //$NON-NLS-1$

	protected static final String CMD_SUSPEND = "pause"; //$NON-NLS-1$

	/**
	 * Tree column indexes are filled in by createColumns, in the order label 0, checked 1, state
	 * 2, path 3. Being static, they are shared by every editor instance, and they hold the Java
	 * default of 0 until createColumns has run.
	 */
	private static int COL_CHECKED;

	private static int COL_LABEL;

	private static int COL_PATH;

	private static int COL_STATE;

	/**
	 * The ICON_* values are resource paths without a size suffix. They are resolved through
	 * SWTTools.getImage with EnumIconSize.SMALL against this class's loader.
	 */
	public static final String ICON_ADD_ACTION = "icons/action_add_action"; //$NON-NLS-1$

	public static final String ICON_ADD_FILE = "icons/action_add_document"; //$NON-NLS-1$

	public static final String ICON_ADD_FOLDER = "icons/action_add_folder"; //$NON-NLS-1$

	public static final String ICON_ADD_OPENDOCUMENTS = "icons/action_add_opendocuments"; //$NON-NLS-1$

	public static final String ICON_BATCHPROPERTIES = "icons/action_batchproperties"; //$NON-NLS-1$

	public static final String ICON_COMMENT = "icons/action_comment"; //$NON-NLS-1$

	public static final String ICON_DELETE = "icons/action_delete"; //$NON-NLS-1$

	public static final String ICON_NAME = "icons/batcheditor"; //$NON-NLS-1$

	public static final String ICON_OPEN = "icons/action_open"; //$NON-NLS-1$

	public static final String ICON_PROPERTIES = "icons/action_properties"; //$NON-NLS-1$

	public static final String ICON_REFRESH = "icons/action_refresh"; //$NON-NLS-1$

	public static final String ICON_SAVE = "icons/action_save"; //$NON-NLS-1$

	public static final String ICON_SAVEAS = "icons/action_saveas"; //$NON-NLS-1$

	public static final String ICON_SHOWLOG = "icons/action_showlog"; //$NON-NLS-1$

	public static final String ICON_SHOWREPORT = "icons/action_showreport"; //$NON-NLS-1$

	public static final String ICON_START = "icons/action_start"; //$NON-NLS-1$

	public static final String ICON_STOP = "icons/action_stop"; //$NON-NLS-1$

	public static final String ICON_SUSPEND = "icons/action_suspend"; //$NON-NLS-1$

	private static final ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private IBatchActionFactory actionFactory;

	private final IActionRegistry actionRegistry = new StandardActionRegistry();

	/**
	 * Holds every node that currently has listenerTreeNode attached. It stops arm from registering
	 * the same listener twice, and it lets disarm detach them all when the input changes or the
	 * editor is released.
	 */
	private Set<INotificationSupport> armed = new HashSet<INotificationSupport>();

	private BatchSession batchSession;

	private Composite control;

	private ITableLabelProvider labelProvider;

	/**
	 * Remembers the last file or folder picked, and is shared by requestSourceFile and
	 * requestSourceDirectory, so either dialog opens where the other one left off.
	 */
	private File lastSelection;

	/**
	 * A listener on the batch.
	 */
	private INotificationListener listenBatchChange = new INotificationListener() {
		// Batch events can be raised from the refresh and process threads that this editor starts,
		// while the handler changes the window label, so the work is wrapped in a Runnable and
		// handed to Toolkit.invokeNow.
		public void handleEvent(final Event event) {
			Toolkit.get().invokeNow(new Runnable() {
				public void run() {
					onBatchChange((AttributeChangedEvent) event);
				}
			});
		}
	};

	/**
	 * A Listener on the current batch run.
	 * 
	 */
	private INotificationListener listenBatchRunChange = new INotificationListener() {
		// Attached in basicRefresh to whichever run is current, and removed again before a new run
		// replaces it. State changes of the run only re-evaluate the toolbar.
		public void handleEvent(final Event event) {
			Toolkit.get().invokeNow(new Runnable() {
				public void run() {
					onBatchRunChange((AttributeChangedEvent) event);
				}
			});
		}
	};

	/**
	 * A listener on the batch session.
	 */
	private INotificationListener listenBatchSessionChange = new INotificationListener() {
		// Attached once in basicStart and removed in basicStop. Session changes, such as a new
		// current run, only re-evaluate the toolbar.
		public void handleEvent(final Event event) {
			Toolkit.get().invokeNow(new Runnable() {
				public void run() {
					onBatchSessionChange((AttributeChangedEvent) event);
				}
			});
		}
	};

	/**
	 * Shared by every armed node. The expanded elements are captured before the refresh and
	 * restored after it, so a structural update does not collapse the branches the user had open.
	 */
	private INotificationListener listenerTreeNode = new INotificationListener() {

		public void handleEvent(final Event event) {
			Toolkit.get().invokeNow(new Runnable() {
				public void run() {
					Object source = event.getSource();
					Object[] expanded = treeViewer.getExpandedElements();
					// The viewer input is the BatchSession, so an event from the session itself
					// needs a full refresh. Any other source refreshes only its own subtree, and
					// the true argument also updates its labels.
					if (treeViewer.getInput() == source) {
						treeViewer.refresh();
					} else {
						treeViewer.refresh(source, true);
					}
					treeViewer.setExpandedElements(expanded);
				}
			});
		}

	};

	private IWidgetItem toolbarWidgetImpl;

	private ITreeContentProvider treeContentProvider = new BatchEditorContentProvider();

	private Tree treeControl;

	private TreeViewer treeViewer;

	public CommonBatchEditor(IFactory context, BatchDocument document) {
		super(context, document);
	}

	protected abstract void addAction();

	/**
	 * A cancelled file dialog returns null and adds nothing, but the toolbar is re-evaluated in
	 * either case.
	 */
	public void addFile() {
		BatchSourceTemplate template = requestSourceFile();
		if (template != null) {
			getBatch().addSourceTemplate(template);
		}
		updateToolbar();
	}

	/**
	 * Unlike addFile, a chosen folder opens its properties dialog straight away, without a
	 * heading, so the new source can be set up at once.
	 */
	public void addFolder() {
		BatchSourceTemplate template = requestSourceDirectory();
		if (template != null) {
			getBatch().addSourceTemplate(template);
			propertiesElement(template, false);
		}
		updateToolbar();
	}

	/**
	 * Adds the template without asking the user anything; the BatchOpenDocumentsSourceTemplate is
	 * bound to the batch it is given.
	 */
	public void addOpenDocuments() {
		BatchOpenDocumentsSourceTemplate template = new BatchOpenDocumentsSourceTemplate(
				getBatch());
		getBatch().addSourceTemplate(template);
		updateToolbar();
	}

	/**
	 * Arm the element. Only arm nodes on element expand - otherwise whe would
	 * install listeners for the complete tree!
	 * 
	 * @param arm
	 */
	protected void arm(INotificationSupport arm) {
		// A null node and a node already in armed are ignored. Because of this, getChildren and
		// getElements can call arm on every refresh without stacking duplicate listeners.
		if (arm == null) {
			return;
		}
		if (armed.contains(arm)) {
			return;
		}
		armed.add(arm);
		arm.addNotificationListener(AttributeChangedEvent.ID, listenerTreeNode);
	}

	/**
	 * Defines the tree shape. The session has three children: the Batch, the current-run wrapper
	 * and the past-runs wrapper. A run and the current-run wrapper list only destinations that are
	 * not empty. Template groups list the batch's source or destination templates, and a BatchNode
	 * lists its own children. Any other element is a leaf with an empty array, never null.
	 */
	protected Object[] basicGetChildren(java.lang.Object element) {
		Object[] children;
		if (element instanceof BatchSession) {
			List<Object> x = new ArrayList<Object>();
			x.add(((BatchSession) element).getBatch());
			// The wrappers come from getBatchSessionCurrentRun and getBatchSessionRuns rather than
			// new instances, so the viewer keeps matching them by identity between refreshes.
			x.add(getBatchSessionCurrentRun(((BatchSession) element)));
			x.add(getBatchSessionRuns(((BatchSession) element)));
			children = x.toArray();
		} else if (element instanceof BatchRun) {
			List<Object> x = new ArrayList<Object>();
			BatchRun run = (BatchRun) element;
			for (IBatchDestination template : run.getDestinations()) {
				if (!template.isEmpty()) {
					x.add(template);
				}
			}
			children = x.toArray();
		} else if (element instanceof BatchSessionCurrentRun) {
			List<Object> x = new ArrayList<Object>();
			BatchSessionCurrentRun run = (BatchSessionCurrentRun) element;
			// Before the first refresh the session has no run, so the current-run node shows up as
			// an empty branch instead of throwing.
			if (run.getCurrentRun() != null) {
				for (IBatchDestination template : run.getCurrentRun()
						.getDestinations()) {
					if (!template.isEmpty()) {
						x.add(template);
					}
				}
			}
			children = x.toArray();
		} else if (element instanceof BatchSessionRuns) {
			children = ((BatchSessionRuns) element).getRuns().toArray();
		} else if (element instanceof BatchSourceTemplates) {
			children = ((BatchSourceTemplates) element).getBatch()
					.getSourceTemplates().toArray();
		} else if (element instanceof BatchDestinationTemplates) {
			children = ((BatchDestinationTemplates) element).getBatch()
					.getDestinationTemplates().toArray();
		} else if (element instanceof BatchNode) {
			children = ((BatchNode) element).getChildren().toArray();
		} else {
			children = new Object[] {};
		}
		return children;
	}

	/**
	 * Resume a previously suspended batch run.
	 * 
	 */
	protected void basicProcessResume() {
		// Resuming is done on the calling thread. The run suspended earlier is expected to
		// continue on its original processing thread.
		try {
			getBatchSession().resume();
			Reporter
					.get()
					.reportStatus(
							Msg.getString(
									"CommonBatchEditor.status.processresumed", new Object[] {}), //$NON-NLS-1$
							0);
		} catch (Exception e) {
			Reporter
					.get()
					.reportError(
							Msg.getString(
									"CommonBatchEditor.Error", new Object[] {}), //$NON-NLS-1$
							Msg.getString(
									"CommonBatchEditor.error.resuming", new Object[] {e.getMessage()}), //$NON-NLS-1$
							e, 0);
		}
	}

	/**
	 * Runs on the thread started by processStart and blocks there for the whole run. progress.end
	 * sits in finally, so the activity indicator is cleared on success and on failure alike.
	 */
	protected void basicProcessStart() {
		IProgressMonitor progress = Reporter.get().reportActivityStart(
				Msg.getMessage("CommonBatchEditor.status.processactive", //$NON-NLS-1$
						new Object[] {}), 0);
		try {
			getBatchSession().perform();
			Reporter
					.get()
					.reportStatus(
							Msg.getString(
									"CommonBatchEditor.status.processready", new Object[] {}), //$NON-NLS-1$
							0);
		} catch (Exception e) {
			// Batch errors are often wrapped, so the cause is reported when there is one. A
			// LicenseException shows its own message as-is, and any other cause is placed into the
			// generic processing-error text.
			Throwable cause = (e.getCause() != null ? e.getCause() : e);
			String title = Msg.getString(
					"CommonBatchEditor.Error", new Object[] {}); //$NON-NLS-1$
			String message;
			if (cause instanceof LicenseException) {
				message = cause.getMessage();
			} else {
				message = Msg.getString(
						"CommonBatchEditor.error.processing", new Object[] {cause.getMessage()}); //$NON-NLS-1$
			}
			Reporter.get().reportError(title, message, cause, 0);
		} finally {
			progress.end();
		}
	}

	/**
	 * Called on the background thread started by refresh. The run-change listener is moved from
	 * the old run to the new one around createRun, so toolbar updates follow only the run now
	 * shown. Only after that is the session initialized.
	 */
	protected void basicRefresh() {
		IProgressMonitor progress = Reporter
				.get()
				.reportActivityStart(Msg.getMessage("CommonBatchEditor.status.refreshactive", //$NON-NLS-1$
								new Object[] {}), 0);
		try {
			// This must happen before createRun, because afterwards getCurrentRun returns the new
			// run and the old one would keep its listener.
			if (getBatchSession().getCurrentRun() != null) {
				getBatchSession().getCurrentRun().removeChangeListener(
						listenBatchRunChange);
			}
			if (Log.isLoggable(Level.TRACE)) {
				Log.trace("Creating batch run...", new Object[0]); //$NON-NLS-1$
			}
			getBatchSession().createRun(Args.create());
			if (Log.isLoggable(Level.TRACE)) {
				Log.trace("Batch run created.", new Object[0]); //$NON-NLS-1$
			}
			if (getBatchSession().getCurrentRun() != null) {
				getBatchSession().getCurrentRun().addChangeListener(
						listenBatchRunChange);
			}
			if (Log.isLoggable(Level.TRACE)) {
				Log.trace("Initializing batch session...", new Object[0]); //$NON-NLS-1$
			}
			// If initialize throws, the new run is already the current run and already has its
			// listener. The error is reported and the run stays in place.
			getBatchSession().initialize();
			if (Log.isLoggable(Level.TRACE)) {
				Log.trace("Batch session initialized.", new Object[0]); //$NON-NLS-1$
			}
			Reporter
					.get()
					.reportStatus(
							Msg.getString(
									"CommonBatchEditor.status.refreshready", new Object[] {}), //$NON-NLS-1$
							0);
		} catch (Exception e) {
			Reporter
					.get()
					.reportError(
							Msg.getString(
									"CommonBatchEditor.Error", new Object[] {}), //$NON-NLS-1$
							Msg.getString(
									"CommonBatchEditor.error.refresh", new Object[] {e.getMessage()}), //$NON-NLS-1$
							e, 0);
		} finally {
			progress.end();
		}
	}

	/**
	 * The session is created from the document's Batch only after super.basicStart, because
	 * getBatch reads the document that the superclass sets up.
	 */
	@Override
	protected void basicStart() throws Exception {
		super.basicStart();
		getBatch().addChangeListener(listenBatchChange);
		batchSession = new BatchSession(getBatch());
		batchSession.addChangeListener(listenBatchSessionChange);
	}

	/**
	 * The null check covers a start that failed before batchSession was assigned. Listeners are
	 * removed before super.basicStop so that no event reaches a half-stopped editor.
	 */
	@Override
	protected void basicStop() throws Exception {
		getBatch().removeChangeListener(listenBatchChange);
		if (getBatchSession() != null) {
			getBatchSession().removeChangeListener(listenBatchSessionChange);
			if (getBatchSession().getCurrentRun() != null) {
				getBatchSession().getCurrentRun().removeChangeListener(
						listenBatchRunChange);
			}
		}
		super.basicStop();
	}

	public void batchProperties() {
		PropertiesTools.showProperties(getApplicationWindow()
				.getComponent(), getBatch(),
				Msg.getString("BatchEditor.properties.title", new Object[] {})); //$NON-NLS-1$
	}

	/**
	 * The counter i hands out consecutive indexes, so inserting or reordering a block here
	 * renumbers every following COL_* field. provideColumnImage and provideColumnText pick up the
	 * change, except for the literal 0 used for the label text.
	 */
	protected void createColumns(Tree tree) {
		int i = 0;

		COL_LABEL = i++;
		TreeColumn column = new TreeColumn(tree, SWT.NONE, COL_LABEL);
		column.setText(Msg.getString("BatchEditor.treecol.name", new Object[] {})); //$NON-NLS-1$
		column.setWidth(250);

		COL_CHECKED = i++;
		column = new TreeColumn(tree, SWT.NONE, COL_CHECKED);
		column.setText(Msg.getString("BatchEditor.treecol.checked", new Object[] {})); //$NON-NLS-1$
		column.setWidth(40);

		COL_STATE = i++;
		column = new TreeColumn(tree, SWT.NONE, COL_STATE);
		column.setText(Msg.getString("BatchEditor.treecol.state", new Object[] {})); //$NON-NLS-1$
		column.setWidth(40);

		COL_PATH = i++;
		column = new TreeColumn(tree, SWT.NONE, COL_PATH);
		column.setText(Msg.getString("BatchEditor.treecol.path", new Object[] {})); //$NON-NLS-1$
		column.setWidth(300);
	}

	/**
	 * Order matters: actions are registered before the toolbar that shows them, and the popup menu
	 * is attached only after createTreeView has assigned treeControl. update comes last and sets
	 * the session as input, which fills the tree.
	 */
	@Override
	public void createComponent(IComponent parent) {
		this.control = new Composite((Composite) parent.getImpl(), SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		control.setLayout(layout);
		control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		declareActions(getActionRegistry());
		createToolbar(control);
		createTreeView(control);
		//
		SWTStageTools.createDynamicPopupMenu(treeControl, this);
		//
		setComponent(new SWTComponent(control));
		//
		update();
	}

	protected void createToolbar(Composite parent) {
		toolbarWidgetImpl = WidgetTools.build(null, parent,
				createToolbarWidget(), null);
		((Control) toolbarWidgetImpl.getImpl()).setLayoutData(new GridData(
				SWT.FILL, SWT.CENTER, true, false));
		// The first touchAll makes the new toolbar read the state of its items straight away,
		// before any selection or run event has arrived.
		toolbarWidgetImpl.touchAll();
	}

	protected abstract IWidgetDefinition createToolbarWidget();

	/**
	 * The label provider is created before the tree because it needs the parent's Display to load
	 * images.
	 */
	protected void createTreeView(final Composite parent) {
		labelProvider = new BatchEditorLabelProvider(parent.getDisplay());
		treeControl = new Tree(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
		treeControl.setHeaderVisible(true);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		treeControl.setLayoutData(data);
		// create the columns to be edited
		createColumns(treeControl);
		//
		treeControl.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				// Clicking empty space below the items clears the selection. Without this the old
				// selection would stay, and the toolbar would keep offering actions for it.
				if (treeControl.getItem(new Point(e.x, e.y)) == null) {
					treeViewer.setSelection(null);
				}
			}
		});
		//
		treeControl.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Each selection change can alter what the isEnabled* checks return, so the
				// toolbar is re-evaluated.
				updateToolbar();
			}

		});
		//
		treeViewer = new TreeViewer(treeControl);
		treeViewer.setLabelProvider(labelProvider);
		treeViewer.setContentProvider(treeContentProvider);
		//
		treeViewer.addOpenListener(new IOpenListener() {
			// Fires on double-click or the platform's open gesture. All selected elements are
			// passed on, and onOpen handles each one separately.
			public void open(OpenEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event
						.getSelection();
				onOpen(selection.toList());
			}
		});
	}

	/**
	 * Each action keeps only its id and the editor. Its enablement and execution are looked up by
	 * id later, so an action added here also needs branches in editorActionIsEnabled and
	 * editorActionPerform. The explore action is registered without an icon name.
	 */
	protected void declareActions(IActionRegistry actionRegistry) {
		EditorAction open = new EditorAction(CMD_OPEN, this);
		open.setLabel(Msg.getMessage("BatchEditor.action.open.label", new Object[] {})); //$NON-NLS-1$
		open.setTip(Msg.getMessage("BatchEditor.action.open.tip", new Object[] {})); //$NON-NLS-1$
		open.setIconName(ICON_OPEN);
		actionRegistry.registerAction(open);
		//
		EditorAction explore = new EditorAction(CMD_EXPLORE, this);
		explore.setLabel(Msg.getMessage("BatchEditor.action.explore.label", new Object[] {})); //$NON-NLS-1$
		explore.setTip(Msg.getString("BatchEditor.action.explore.tip", new Object[] {})); //$NON-NLS-1$
		actionRegistry.registerAction(explore);
		//
		EditorAction start = new EditorAction(CMD_START, this);
		start.setLabel(Msg.getMessage("BatchEditor.action.start.label", new Object[] {})); //$NON-NLS-1$
		start.setTip(Msg.getString("BatchEditor.action.start.tip", new Object[] {})); //$NON-NLS-1$
		start.setIconName(ICON_START);
		actionRegistry.registerAction(start);
		//
		EditorAction suspend = new EditorAction(CMD_SUSPEND, this);
		suspend.setLabel(Msg.getMessage("BatchEditor.action.suspend.label", new Object[] {})); //$NON-NLS-1$
		suspend.setTip(Msg.getString("BatchEditor.action.suspend.tip", new Object[] {})); //$NON-NLS-1$
		suspend.setIconName(ICON_SUSPEND);
		actionRegistry.registerAction(suspend);
		//
		EditorAction stop = new EditorAction(CMD_STOP, this);
		stop.setLabel(Msg.getMessage("BatchEditor.action.stop.label", new Object[] {})); //$NON-NLS-1$
		stop.setTip(Msg.getString("BatchEditor.action.stop.tip", new Object[] {})); //$NON-NLS-1$
		stop.setIconName(ICON_STOP);
		actionRegistry.registerAction(stop);
		//
		EditorAction showlog = new EditorAction(CMD_SHOWLOG, this);
		showlog.setLabel(Msg.getMessage("BatchEditor.action.showlog.label", new Object[] {})); //$NON-NLS-1$
		showlog.setTip(Msg.getString("BatchEditor.action.showlog.tip", new Object[] {})); //$NON-NLS-1$
		showlog.setIconName(ICON_SHOWLOG);
		actionRegistry.registerAction(showlog);
		//
		EditorAction showreport = new EditorAction(CMD_SHOWREPORT, this);
		showreport.setLabel(Msg.getMessage("BatchEditor.action.showreport.label", new Object[] {})); //$NON-NLS-1$
		showreport.setTip(Msg.getString("BatchEditor.action.showreport.tip", new Object[] {})); //$NON-NLS-1$
		showreport.setIconName(ICON_SHOWREPORT);
		actionRegistry.registerAction(showreport);
		//
		EditorAction delete = new EditorAction(CMD_DELETE, this);
		delete.setLabel(Msg.getMessage("BatchEditor.action.delete.label", new Object[] {})); //$NON-NLS-1$
		delete.setTip(Msg.getString("BatchEditor.action.delete.tip", new Object[] {})); //$NON-NLS-1$
		delete.setIconName(ICON_DELETE);
		actionRegistry.registerAction(delete);
		//
		EditorAction refresh = new EditorAction(CMD_REFRESH, this);
		refresh.setLabel(Msg.getMessage("BatchEditor.action.refresh.label", new Object[] {})); //$NON-NLS-1$
		refresh.setTip(Msg.getString("BatchEditor.action.refresh.tip", new Object[] {})); //$NON-NLS-1$
		refresh.setIconName(ICON_REFRESH);
		actionRegistry.registerAction(refresh);
		//
		EditorAction properties = new EditorAction(CMD_PROPERTIES, this);
		properties.setLabel(Msg.getMessage("BatchEditor.action.properties.label", new Object[] {})); //$NON-NLS-1$
		properties.setTip(Msg.getString("BatchEditor.action.properties.tip", new Object[] {})); //$NON-NLS-1$
		properties.setIconName(ICON_PROPERTIES);
		actionRegistry.registerAction(properties);
		//
		EditorAction batchproperties = new EditorAction(CMD_BATCHPROPERTIES,
				this);
		batchproperties.setLabel(Msg.getMessage("BatchEditor.action.propertiesbatch.label", new Object[] {})); //$NON-NLS-1$
		batchproperties.setTip(Msg.getString("BatchEditor.action.propertiesbatch.tip", new Object[] {})); //$NON-NLS-1$
		batchproperties.setIconName(ICON_BATCHPROPERTIES);
		actionRegistry.registerAction(batchproperties);
		//
		EditorAction addAction = new EditorAction(CMD_ADD_ACTION, this);
		addAction.setLabel(Msg.getMessage("BatchEditor.action.addaction.label", new Object[] {})); //$NON-NLS-1$
		addAction.setTip(Msg.getString("BatchEditor.action.addaction.tip", new Object[] {})); //$NON-NLS-1$
		addAction.setIconName(ICON_ADD_ACTION);
		actionRegistry.registerAction(addAction);
		//
		EditorAction addFile = new EditorAction(CMD_ADD_FILE, this);
		addFile.setLabel(Msg.getMessage("BatchEditor.action.addfile.label", new Object[] {})); //$NON-NLS-1$
		addFile.setTip(Msg.getString("BatchEditor.action.addfile.tip", new Object[] {})); //$NON-NLS-1$
		addFile.setIconName(ICON_ADD_FILE);
		actionRegistry.registerAction(addFile);
		//
		EditorAction addFolder = new EditorAction(CMD_ADD_FOLDER, this);
		addFolder.setLabel(Msg.getMessage("BatchEditor.action.addfolder.label", new Object[] {})); //$NON-NLS-1$
		addFolder.setTip(Msg.getString("BatchEditor.action.addfolder.tip", new Object[] {})); //$NON-NLS-1$
		addFolder.setIconName(ICON_ADD_FOLDER);
		actionRegistry.registerAction(addFolder);
		//
		EditorAction addOpenDocuments = new EditorAction(
				CMD_ADD_OPENDOCUMENTS, this);
		addOpenDocuments.setLabel(Msg.getMessage("BatchEditor.action.addopendocuments.label", new Object[] {})); //$NON-NLS-1$
		addOpenDocuments.setTip(Msg.getString("BatchEditor.action.addopendocuments.tip", new Object[] {})); //$NON-NLS-1$
		addOpenDocuments.setIconName(ICON_ADD_OPENDOCUMENTS);
		actionRegistry.registerAction(addOpenDocuments);
		//
		EditorAction comment = new EditorAction(CMD_COMMENT, this);
		comment.setLabel(Msg.getMessage("BatchEditor.action.comment.label", new Object[] {})); //$NON-NLS-1$
		comment.setTip(Msg.getString("BatchEditor.action.comment.tip", new Object[] {})); //$NON-NLS-1$
		comment.setIconName(ICON_COMMENT);
		actionRegistry.registerAction(comment);
		//
		EditorAction save = new EditorAction(CMD_SAVE, this);
		save.setLabel(Msg.getMessage("BatchEditor.action.save.label", new Object[] {})); //$NON-NLS-1$
		save.setTip(Msg.getString("BatchEditor.action.save.tip", new Object[] {})); //$NON-NLS-1$
		save.setIconName(ICON_SAVE);
		actionRegistry.registerAction(save);
		//
		EditorAction saveas = new EditorAction(CMD_SAVEAS, this);
		saveas.setLabel(Msg.getMessage("BatchEditor.action.saveas.label", new Object[] {})); //$NON-NLS-1$
		saveas.setTip(Msg.getString("BatchEditor.action.saveas.tip", new Object[] {})); //$NON-NLS-1$
		saveas.setIconName(ICON_SAVEAS);
		actionRegistry.registerAction(saveas);
	}

	/**
	 * Each selected element is handled by elementDelete, which ignores the kinds it does not know.
	 */
	public void delete() {
		for (Object item : getSelection().getElements()) {
			elementDelete(item);
		}
		updateToolbar();
	}

	/**
	 * The set is copied and cleared first, then each copied node is detached, so the loop never
	 * walks a collection that disarm(node) is changing.
	 */
	protected void disarm() {
		List<INotificationSupport> a = new ArrayList<INotificationSupport>(
				armed);
		armed.clear();
		for (INotificationSupport disarm : a) {
			disarm(disarm);
		}
	}

	/**
	 * Disarm element.
	 * 
	 * @param disarm
	 */
	protected void disarm(INotificationSupport disarm) {
		// Detaching a node that was never armed is a no-op as far as the armed set is concerned.
		disarm.removeNotificationListener(AttributeChangedEvent.ID,
				listenerTreeNode);
		armed.remove(disarm);
	}

	/**
	 * A null id, and any id without a branch here (the add commands, batch properties, comment,
	 * show log and show report), counts as enabled. Save and save-as share the same check.
	 */
	protected boolean editorActionIsEnabled(String id, IFunctorCall call) {
		if (id == null) {
			return true;
		}
		if (id.equals(CMD_PROPERTIES)) {
			return isEnabledProperties();
		}
		if (id.equals(CMD_DELETE)) {
			return isEnabledDelete();
		}
		if (id.equals(CMD_OPEN)) {
			return isEnabledOpen();
		}
		if (id.equals(CMD_REFRESH)) {
			return isEnabledRefresh();
		}
		if (id.equals(CMD_START)) {
			return isEnabledStart();
		}
		if (id.equals(CMD_SUSPEND)) {
			return isEnabledPause();
		}
		if (id.equals(CMD_STOP)) {
			return isEnabledStop();
		}
		if (id.equals(CMD_SAVE)) {
			return isEnabledSave();
		}
		if (id.equals(CMD_SAVEAS)) {
			return isEnabledSave();
		}
		if (id.equals(CMD_EXPLORE)) {
			return isEnabledExplore();
		}
		return true;
	}

	/**
	 * Every command returns null. Any exception thrown by a handler is caught and reported in a
	 * generic error dialog, so a failing command never reaches the action framework. Ids without a
	 * branch do nothing.
	 */
	protected Object editorActionPerform(String id) {
		try {
			if (id == null) {
				return null;
			}
			if (id.equals(CMD_OPEN)) {
				open();
			} else if (id.equals(CMD_PROPERTIES)) {
				properties();
			} else if (id.equals(CMD_BATCHPROPERTIES)) {
				batchProperties();
			} else if (id.equals(CMD_ADD_ACTION)) {
				addAction();
			} else if (id.equals(CMD_ADD_FILE)) {
				addFile();
			} else if (id.equals(CMD_ADD_FOLDER)) {
				addFolder();
			} else if (id.equals(CMD_ADD_OPENDOCUMENTS)) {
				addOpenDocuments();
			} else if (id.equals(CMD_DELETE)) {
				delete();
			} else if (id.equals(CMD_REFRESH)) {
				refresh();
			} else if (id.equals(CMD_START)) {
				processStart();
			} else if (id.equals(CMD_SUSPEND)) {
				processSuspend();
			} else if (id.equals(CMD_STOP)) {
				processStop();
			} else if (id.equals(CMD_SHOWLOG)) {
				showlog();
			} else if (id.equals(CMD_SAVE)) {
				save();
			} else if (id.equals(CMD_SAVEAS)) {
				saveas();
			} else if (id.equals(CMD_SHOWREPORT)) {
				showreport();
			} else if (id.equals(CMD_EXPLORE)) {
				explore();
			}
		} catch (Exception e) {
			Reporter.get().reportError("Fehler", "Unerwarteter Fehler (" + e.getMessage() + ")", e, 0); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return null;
	}

	/**
	 * Deleting the source-templates group removes every template. The list is copied first because
	 * removeSourceTemplate changes the list being walked.
	 */
	protected void elementDelete(Object element) {
		if (element instanceof BatchSourceTemplate) {
			getBatch().removeSourceTemplate((BatchSourceTemplate) element);
		} else if (element instanceof BatchSourceTemplates) {
			Batch batch = ((BatchSourceTemplates) element).getBatch();
			for (Object object : new ArrayList<Object>(batch
					.getSourceTemplates())) {
				elementDelete(object);
			}
		} else if (element instanceof IBatchAction) {
			getBatch().removeAction((IBatchAction) element);
		}
	}

	/**
	 * Only target nodes whose resolved path is an existing file are loaded. When self is true, the
	 * children are then walked recursively, so opening a target folder opens every file beneath
	 * it. An element that is not a BatchNode shows its properties instead.
	 */
	protected void elementOpen(Object element, boolean self) {
		if (element instanceof BatchNode) {
			BatchNode node = (BatchNode) element;
			if (node.isTarget()) {
				IBatchTarget target = (IBatchTarget) node;
				File path = target.getPathResolved();
				if (path != null && path.isFile()) {
					Args args = Args.create();
					args.put("locator", path.getAbsolutePath()); //$NON-NLS-1$
					IDocument document = null;
					try {
						// The loader is looked up by its factory id and gets the absolute path
						// under the "locator" key.
						document = (IDocument) FunctorTools
								.perform(
										"com.rentatix.application.document.processor.DocumentLoaderFactory", args); //$NON-NLS-1$
					} catch (Exception e) {
						Reporter
								.get()
								.reportError(
										Msg.getString(
												"CommonBatchEditor.Error", new Object[] {}), //$NON-NLS-1$
										Msg.getString(
												"CommonBatchEditor.Error.CannotOpenDocument", new Object[] {}), //$NON-NLS-1$
										e, 0);
						// A load failure returns at once, so the children of this node are not
						// opened either.
						return;
					}
					if (document != null) {
						elementOpenViewer(target, document);
						// The document is released here after it is handed to the viewer, whether
						// or not the viewer managed to open.
						document.release(document);
					}
				}
			}
			if (!self) {
				return;
			}
			for (BatchNode child : (List<BatchNode>) (List) node.getChildren()) {
				elementOpen(child, self);
			}
		} else {
			propertiesElement(element, true);
		}
	}

	/**
	 * Open the viewer for <code>target</code> and <code>document</code>.
	 * 
	 * @param target
	 * @param document
	 */
	protected void elementOpenViewer(IBatchTarget target, IDocument document) {
		// The target is marked checked before the viewer is tried, so the check icon in
		// COL_CHECKED appears even if opening the viewer fails, because that failure is swallowed.
		target.setChecked(true);
		Args args = Args.create();
		args.put("document", document); //$NON-NLS-1$
		try {
			FunctorTools.perform(DocumentViewerFactory.ID, args);
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * Explore target in Windows Explorer.
	 */
	protected void explore() {
		// Only the first selected element counts. The loop climbs from the resolved path to its
		// nearest existing directory; for example a file C:\data\a.txt leads to C:\data. If no
		// ancestor is a directory, the walk ends with null and nothing is launched.
		Object target = getSelection().getFirstElement();
		File file = null;
		if (target instanceof IBatchTarget) {
			file = ((IBatchTarget) target).getPathResolved();
		} else if (target instanceof BatchFileSourceTemplate) {
			file = ((BatchFileSourceTemplate) target).getPathResolved();
		}
		while (file != null) {
			if (file.isDirectory()) {
				break;
			}
			file = file.getParentFile();
		}
		if (file == null) {
			return;
		}
		new ExplorerLauncher().launch(file.getAbsolutePath());
	}

	public IBatchActionFactory getActionFactory() {
		return actionFactory;
	}

	public IActionRegistry getActionRegistry() {
		return actionRegistry;
	}

	/**
	 * The Batch is read from the document each time rather than cached, so it always matches the
	 * document this editor was opened with.
	 */
	public Batch getBatch() {
		return getDocument().getImpl();
	}

	public BatchSession getBatchSession() {
		return batchSession;
	}

	/**
	 * Lazily creates the wrapper and stores it on the Batch, so repeated tree refreshes get the
	 * same instance back.
	 */
	protected BatchSessionCurrentRun getBatchSessionCurrentRun(
			BatchSession session) {
		BatchSessionCurrentRun result = (BatchSessionCurrentRun) session
				.getBatch().getAttribute(ATTR_BATCH_SESSION_CURRENT_RUN);
		if (result == null) {
			result = new BatchSessionCurrentRun(session);
			session.getBatch().setAttribute(ATTR_BATCH_SESSION_CURRENT_RUN,
					result);
		}
		return result;
	}

	protected BatchSessionRuns getBatchSessionRuns(BatchSession session) {
		BatchSessionRuns result = (BatchSessionRuns) session.getBatch()
				.getAttribute(ATTR_BATCH_SESSION_RUNS);
		if (result == null) {
			result = new BatchSessionRuns(session);
			session.getBatch().setAttribute(ATTR_BATCH_SESSION_RUNS, result);
		}
		return result;
	}

	public String getIconName() {
		return ICON_NAME;
	}

	/**
	 * Needs createComponent to have run first, because it takes the Display from control.
	 */
	protected Image getImage(String path) {
		return SWTTools.getImage(path, getClass(), getClass().getClassLoader(),
				EnumIconSize.SMALL, control.getDisplay(), true);
	}

	public ILayoutInfo getLayoutInfo() {
		return new TileLayoutInfo("S"); //$NON-NLS-1$
	}

	/**
	 * Before createTreeView has run there is no viewer, so an EmptySelection is returned.
	 * Enablement checks called early therefore see "nothing selected" instead of hitting a null
	 * pointer.
	 */
	protected ISelection getSelection() {
		if (treeViewer == null) {
			return new EmptySelection();
		}
		return SWTSelectionTools.toSelection(treeViewer.getSelection());
	}

	/**
	 * Returns null once the composite is disposed, so callers must cope with the editor having
	 * been closed.
	 */
	protected Shell getShell() {
		if (control == null || control.isDisposed()) {
			return null;
		}
		return control.getShell();
	}

	/**
	 * Enabled only if every selected element is a source template or an action. A selection that
	 * mixes in a run or a destination disables delete completely, rather than deleting part of it.
	 */
	protected boolean isEnabledDelete() {
		ISelection selection = getSelection();
		if (selection == null || selection.isEmpty()) {
			return false;
		}
		for (Object element : getSelection().getElements()) {
			if (element instanceof BatchSourceTemplate
					|| element instanceof IBatchAction) {
				continue;
			}
			return false;
		}
		return true;
	}

	/**
	 * Is the callback {@link #explore()} supported?
	 * 
	 * @return true if callback is supported.
	 */
	protected boolean isEnabledExplore() {
		// Explore is offered only on Windows, because it launches ExplorerLauncher.
		if (!SystemTools.isWindows()) {
			return false;
		}
		ISelection selection = getSelection();
		if (selection == null || selection.isEmpty()) {
			return false;
		}
		Object element = selection.getFirstElement();
		if (element instanceof BatchFileSourceTemplate) {
			return true;
		}
		if (!(element instanceof IBatchTarget)) {
			return false;
		}
		// File source templates are accepted without checking the disk, while a target must report
		// exists. explore still walks up to an existing folder in either case.
		if (element instanceof IBatchTarget && ((IBatchTarget) element).exists()) {
			return true;
		}
		return false;
	}

	protected boolean isEnabledOpen() {
		ISelection selection = getSelection();
		if (selection == null || selection.isEmpty()) {
			return false;
		}
		Object element = selection.getFirstElement();
		// Only the first selected element is checked: a target that is not a folder enables open,
		// even when the other selected elements are of other kinds.
		if (element instanceof IBatchTarget
				&& !((IBatchTarget) element).isFolder()) {
			return true;
		}
		return false;
	}

	/**
	 * Like the other run-state checks, this assumes basicStart has created the session; it reads
	 * getBatchSession without a null check.
	 */
	protected boolean isEnabledPause() {
		BatchRun batchrun = getBatchSession().getCurrentRun();
		if (batchrun == null) {
			return false;
		}
		if (batchrun.getState().isRunning()) {
			return true;
		}
		return false;
	}

	/**
	 * Exactly one selected element, which must be a destination template, a source template or an
	 * action.
	 */
	protected boolean isEnabledProperties() {
		ISelection selection = getSelection();
		if (selection == null || selection.isEmpty()) {
			return false;
		}
		if (selection.getSize() > 1) {
			return false;
		}
		Object first = selection.getFirstElement();
		if (first instanceof BatchDestinationTemplate) {
			return true;
		}
		if (first instanceof BatchSourceTemplate) {
			return true;
		}
		if (first instanceof IBatchAction) {
			return true;
		}
		return false;
	}

	/**
	 * With no run yet, refresh is what creates one, so it is enabled. It is also allowed for
	 * initialized, aborted and finished runs, but not while a run is new, running or suspended.
	 */
	protected boolean isEnabledRefresh() {
		BatchRun run = getBatchSession().getCurrentRun();
		if (run == null) {
			return true;
		}
		if (run.getState().isInitialized()) {
			return true;
		} else if (run.getState().isAborted()) {
			return true;
		} else if (run.getState().isFinished()) {
			return true;
		}
		return false;
	}

	/**
	 * Is the callback {@link #save()} supported?
	 * 
	 * @return true if callback is supported.
	 */
	protected boolean isEnabledSave() {
		return true;
	}

	/**
	 * Start covers both launching an initialized run and resuming a suspended one, which matches
	 * the two branches in processStart.
	 */
	protected boolean isEnabledStart() {
		BatchRun run = getBatchSession().getCurrentRun();
		if (run == null) {
			return false;
		}
		if (run.getState().isInitialized()) {
			return true;
		} else if (run.getState().isSuspended()) {
			return true;
		}
		return false;
	}

	/**
	 * Stop is offered for every state in which the run has not ended: new, running or suspended.
	 */
	protected boolean isEnabledStop() {
		BatchRun batchrun = getBatchSession().getCurrentRun();
		if (batchrun == null) {
			return false;
		}
		if (batchrun.getState().isNew()) {
			return true;
		} else if (batchrun.getState().isRunning()) {
			return true;
		} else if (batchrun.getState().isSuspended()) {
			return true;
		}
		return false;
	}

	/**
	 * Attribute keys are compared by identity. A change to the label, name or changed flag is
	 * passed on as a label change with the event's old and new values.
	 */
	protected void onBatchChange(AttributeChangedEvent event) {
		if (event.getAttribute() == IPresentationSupport.ATTR_LABEL) {
			triggerLabelChanged(event.getOldValue(), event.getNewValue());
		}
		if (event.getAttribute() == Batch.ATTR_NAME) {
			triggerLabelChanged(event.getOldValue(), event.getNewValue());
		}
		if (event.getAttribute() == Batch.ATTR_CHANGED) {
			triggerLabelChanged(event.getOldValue(), event.getNewValue());
		}
	}

	/**
	 * An attribute of the current batch run changed.
	 * 
	 * @param event
	 */
	protected void onBatchRunChange(AttributeChangedEvent event) {
		updateToolbar();
	}

	protected void onBatchSessionChange(AttributeChangedEvent event) {
		updateToolbar();
	}

	/**
	 * A list of elements was opened.
	 * 
	 * @param elements
	 */
	protected void onOpen(List<?> elements) {
		for (Object object : elements) {
			onOpen(object);
		}
	}

	/**
	 * An element was opened.
	 * 
	 * @param element
	 */
	protected void onOpen(Object element) {
		// Toggling the expansion and reading it back tells a branch from a leaf: if the state did
		// not change, the element has no children to show. Leaves then open their properties, or
		// open as a document when that applies. Both checks look at the current selection, not
		// only at this element.
		boolean expanded = treeViewer.getExpandedState(element);
		treeViewer.setExpandedState(element, !expanded);
		if (treeViewer.getExpandedState(element) == expanded) {
			if (isEnabledProperties()) {
				propertiesElement(element, true);
			} else if (isEnabledOpen()) {
				open();
			}
		}
	}

	/**
	 * Opening is always recursive, so selecting a folder target opens every file target inside it.
	 */
	protected void open() {
		ISelection selection = getSelection();
		if (selection == null || selection.isEmpty()) {
			return;
		}
		open(selection.getElements(), true);
	}

	protected void open(List<?> elements, boolean recursive) {
		for (Object element : elements) {
			elementOpen(element, recursive);
		}
	}

	/**
	 * Only an initialized run starts a new "Batch process thread". A suspended run is resumed on
	 * the caller's thread, and every other state is ignored, so a double start on a running batch
	 * does nothing.
	 */
	public void processStart() {
		BatchRun run = getBatchSession().getCurrentRun();
		if (run == null) {
			return;
		}
		if (run.getState().isInitialized()) {
			new Thread(new Runnable() {
				public void run() {
					basicProcessStart();
				}
			}, "Batch process thread").start(); //$NON-NLS-1$
		} else if (run.getState().isSuspended()) {
			basicProcessResume();
		}
	}

	/**
	 * Stop failures are reported, but the toolbar is updated only through the run listener, and
	 * only if the run's state changes.
	 */
	public void processStop() {
		BatchRun batchrun = getBatchSession().getCurrentRun();
		if (batchrun == null) {
			return;
		}
		try {
			batchrun.stop();
			Reporter
					.get()
					.reportStatus(
							Msg.getString(
									"CommonBatchEditor.status.processstopped", new Object[] {}), //$NON-NLS-1$
							0);
		} catch (BatchException e) {
			Reporter
					.get()
					.reportError(
							Msg.getString(
									"CommonBatchEditor.Error", new Object[] {}), //$NON-NLS-1$
							Msg.getString(
									"CommonBatchEditor.error.finishing", new Object[] {e.getMessage()}), //$NON-NLS-1$
							e, 0);
		}
	}

	/**
	 * The "suspended" status is reported before suspend is called, so if suspend fails the status
	 * line is wrong and an error dialog follows.
	 */
	public void processSuspend() {
		BatchRun batchrun = getBatchSession().getCurrentRun();
		if (batchrun == null) {
			return;
		}
		Reporter
				.get()
				.reportStatus(
						Msg.getString(
								"CommonBatchEditor.status.processsuspended", new Object[] {}), //$NON-NLS-1$
						0);
		try {
			batchrun.suspend();
		} catch (BatchException e) {
			Reporter.get().reportError(
					Msg.getString(
							"CommonBatchEditor.Error", new Object[] {}), //$NON-NLS-1$
					Msg.getString(
							"CommonBatchEditor.error.stopping", new Object[] {e.getMessage()}), //$NON-NLS-1$
					e, 0);
		}
	}

	/**
	 * Properties open only for a single selection; with two or more elements nothing happens.
	 */
	public void properties() {
		ISelection selection = getSelection();
		if (selection == null || selection.isEmpty()) {
			return;
		}
		if (selection.getSize() > 1) {
			// not single
			return;
		}
		propertiesElement(selection.getFirstElement(), true);
	}

	protected void propertiesElement(Object element, boolean showHeading) {
		// Facade wrappers shown in the tree are unwrapped first, so the properties dialog edits
		// the object underneath.
		Object facade = FacadeTools.unwrap(element);
		PropertiesTools.showProperties(
				getApplicationWindow().getComponent(), facade,
				null, true, showHeading);
	}

	/**
	 * Label column: the element's own icon. State column: the icon of the target's current state.
	 * Checked column: a fixed check icon, only for checked targets. All other cases return null
	 * and show no image.
	 */
	protected Image provideColumnImage(Object element, int column,
			Display display) {
		if (column == COL_LABEL) {
			if (!(element instanceof IPresentationSupport)) {
				return null;
			}
			String icon = ((IPresentationSupport) element).getIconName();
			if (icon == null) {
				return null;
			}
			//
			return SWTTools.getImage(icon, getClass(), getClass()
					.getClassLoader(), EnumIconSize.SMALL, display, true);
		} else if (column == COL_STATE) {
			if (element instanceof IBatchTarget
					&& ((IBatchTarget) element).getState() != null) {
				return SWTTools.getImage(((IBatchTarget) element).getState()
						.getIconName(), getClass(), getClass().getClassLoader(),
						EnumIconSize.SMALL, display, true);
			}
		} else if (column == COL_CHECKED) {
			if (element instanceof IBatchTarget
					&& ((IBatchTarget) element).isChecked()) {
				return SWTTools.getImage("icons/batchtarget_checked", getClass(),
						getClass().getClassLoader(), EnumIconSize.SMALL,
						display, true);
			}
		}
		return null;
	}

	protected String provideColumnText(Object element, int column) {
		// The label column is matched here by the literal 0, which createColumns currently assigns
		// to COL_LABEL. Elements without presentation support are shown through
		// StringTools.safeString.
		if (column == 0) {
			if (!(element instanceof IPresentationSupport)) {
				return StringTools.safeString(element);
			}
			return ((IPresentationSupport) element).getLabel();
		}
		// Only batch elements show a path sample. Every other column and element kind returns an
		// empty string, never null.
		if (column == COL_PATH) {
			if (element instanceof BatchElement) {
				return ((BatchElement) element).getPathSample();
			}
			return ""; //$NON-NLS-1$
		} else if (element instanceof IBatchTarget) {
			if (column == COL_STATE) {
				return ""; //$NON-NLS-1$
			}
			return ""; //$NON-NLS-1$
		} else if (element instanceof IBatchDestination) {
			return ""; //$NON-NLS-1$
		} else if (element instanceof Batch) {
			return ""; //$NON-NLS-1$
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * Each call starts a new "Batch refresh thread". isEnabledRefresh is what keeps this from
	 * being started while a run is active.
	 */
	public void refresh() {
		new Thread(new Runnable() {
			public void run() {
				basicRefresh();
			}
		}, "Batch refresh thread").start(); //$NON-NLS-1$
	}

	@Override
	protected void releaseResources() {
		// The tree-node listeners are detached before the superclass releases its resources, so no
		// node keeps a reference back to a released editor.
		disarm();
		super.releaseResources();
	}

	/**
	 * Request a source directory.
	 */
	protected BatchSourceTemplate requestSourceDirectory() {
		// A dialog never used before starts in the profile directory. If the last pick was a file,
		// its parent folder is offered instead, because a directory dialog cannot start on a file.
		if (lastSelection == null) {
			lastSelection = FileEnvironment.get().getProfileDir();
		}
		File selection = lastSelection;
		if (lastSelection.isFile()) {
			selection = lastSelection.getParentFile();
		}
		//
		String filename = UITools.queryDirectory(Msg.getString("BatchEditor.dialog.requestdirectory.title", new Object[] {}), //$NON-NLS-1$
				Msg.getString("BatchEditor.dialog.requestdirectory.message", new Object[] {}), //$NON-NLS-1$
				selection.getAbsolutePath());
		// A cancelled dialog returns null and leaves lastSelection unchanged.
		if (filename == null) {
			return null;
		}
		File result = new File(filename);
		lastSelection = result;
		//
		BatchFileSourceTemplate template = new BatchFileSourceTemplate(getBatch());
		template.setPathTemplate(result.getAbsolutePath());
		return template;
	}

	/**
	 * Offers a single "*.*" filter and starts from the last pick as it is, file or folder. The
	 * chosen file becomes a BatchFileSourceTemplate whose path template is the absolute path.
	 */
	protected BatchSourceTemplate requestSourceFile() {
		if (lastSelection == null) {
			lastSelection = FileEnvironment.get().getProfileDir();
		}
		String filename = UITools.queryFilenameLoad(Msg.getString("BatchEditor.dialog.requestfile.title", new Object[] {}), //$NON-NLS-1$
				new String[] { "*.*" }, new String[] { //$NON-NLS-1$
				"*.*" }, lastSelection.getAbsolutePath()); //$NON-NLS-1$
		if (filename == null) {
			return null;
		}
		File result = new File(filename);
		lastSelection = result;
		//
		BatchFileSourceTemplate template = new BatchFileSourceTemplate(getBatch());
		template.setPathTemplate(result.getAbsolutePath());
		return template;
	}

	/**
	 * The saver is called by its factory id together with the application context id. A cancelled
	 * save is silent, a FunctorException gets an error dialog, and any other exception is left to
	 * the catch in editorActionPerform.
	 */
	public void save() {
		IDocument document = getDocument();
		Args args = Args.create();
		args.put("document", document); //$NON-NLS-1$
		args.put("locatorApplicationContext", getFactory().getId()); //$NON-NLS-1$
		try {
			FunctorTools.perform("com.rentatix.application.document.processor.DocumentSaverFactory", args); //$NON-NLS-1$
		} catch (FunctorCancelledException e) {
			// is a soft fault - do nothing
		} catch (FunctorException e) {
			Reporter.get().reportError("Fehler", "Fehler beim Speichern", e, 0); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Like save, only cancellation is dropped without a message.
	 */
	public void saveas() {
		// Same as save, except that the "saveAs" flag asks the saver for a new location.
		IDocument document = getDocument();
		Args args = Args.create();
		args.put("saveAs", Boolean.TRUE); //$NON-NLS-1$
		args.put("document", document); //$NON-NLS-1$
		args.put("locatorApplicationContext", getFactory().getId()); //$NON-NLS-1$
		try {
			FunctorTools.perform("com.rentatix.application.document.processor.DocumentSaverFactory", args); //$NON-NLS-1$
		} catch (FunctorCancelledException e) {
			// is a soft fault - do nothing
		} catch (FunctorException e) {
			Reporter.get().reportError("Fehler", "Fehler beim Speichern", e, 0); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Every selection-support check returns false for an empty selection and true only if every
	 * element passes the type test. For example, a selection of two BatchActions groups returns
	 * true, but adding one run returns false.
	 */
	protected boolean selectionSupportsAddAction(ISelection s) {
		if (s.isEmpty()) {
			return false;
		}
		for (Object element : s.getElements()) {
			if (element instanceof BatchActions) {
				continue;
			}
			return false;
		}
		return true;
	}

	protected boolean selectionSupportsAddSource(ISelection s) {
		if (s.isEmpty()) {
			return false;
		}
		for (Object element : s.getElements()) {
			if (element instanceof BatchSourceTemplates) {
				continue;
			}
			return false;
		}
		return true;
	}

	/**
	 * Broader than isEnabledDelete, because the group nodes for source templates and actions also
	 * count as deletable here.
	 */
	protected boolean selectionSupportsDelete(ISelection s) {
		if (s.isEmpty()) {
			return false;
		}
		for (Object element : s.getElements()) {
			if (element instanceof BatchSourceTemplate
					|| element instanceof BatchSourceTemplates
					|| element instanceof IBatchAction
					|| element instanceof BatchActions) {
				continue;
			}
			return false;
		}
		return true;
	}

	protected boolean selectionSupportsOpen(ISelection s) {
		if (s.isEmpty()) {
			return false;
		}
		for (Object element : s.getElements()) {
			if (element instanceof IBatchTarget
					&& !((IBatchTarget) element).isFolder()) {
				continue;
			}
			return false;
		}
		return true;
	}

	/**
	 * Single elements only. Unlike isEnabledProperties, the Batch itself is accepted here.
	 */
	protected boolean selectionSupportsProperties(ISelection s) {
		if (s.isEmpty()) {
			return false;
		}
		if (s.getSize() > 1) {
			return false;
		}
		for (Object element : s.getElements()) {
			if (element instanceof BatchSourceTemplate
					|| element instanceof BatchDestinationTemplate
					|| element instanceof Batch || element instanceof IBatchAction) {
				continue;
			}
			return false;
		}
		return true;
	}

	protected boolean selectionSupportsRefresh(ISelection s) {
		if (s.isEmpty()) {
			return false;
		}
		for (Object element : s.getElements()) {
			if (element instanceof BatchNode) {
				continue;
			}
			return false;
		}
		return true;
	}

	public void setActionFactory(IBatchActionFactory actionFactory) {
		this.actionFactory = actionFactory;
	}

	/**
	 * Defaults to the current run. If the first selected path passes through a BatchRun, the last
	 * such segment is used instead, so selecting a destination under a past run shows that run's
	 * log. The cast relies on TreeViewer returning a tree selection.
	 */
	public void showlog() {
		BatchRun run = getBatchSession().getCurrentRun();
		ITreeSelection selection = (ITreeSelection) treeViewer.getSelection();
		if (selection != null && !selection.isEmpty()) {
			TreePath[] paths = selection.getPaths();
			if (paths != null && paths.length != 0) {
				TreePath path = paths[0];
				for (int i = 0; i < path.getSegmentCount(); i++) {
					Object object = path.getSegment(i);
					if (object instanceof BatchRun) {
						run = (BatchRun) object;
					}
				}
			}
		}
		// If the chosen run is the current one and the session still reports it can execute, no
		// log exists yet, so a "not started" message is shown instead.
		if (run == getBatchSession().getCurrentRun()
				&& getBatchSession().isExecutable()) {
			Reporter
					.get()
					.reportMessage(
							Msg.getString(
									"CommonBatchEditor.batch", new Object[] {}), //$NON-NLS-1$
							Msg.getString(
									"CommonBatchEditor.msg.batchNotStarted", new Object[] {}), //$NON-NLS-1$
							0);
		} else {
			showlog(run);
		}
	}

	protected void showlog(BatchRun run) {
		if (run == null) {
			return;
		}
		// Runs without a log file are skipped silently, and so are failures of the document
		// opener.
		File logFile = run.getLogFile();
		if (logFile == null) {
			return;
		}
		Args args = Args.create();
		args.put("locator", logFile); //$NON-NLS-1$
		try {
			FunctorTools.perform("com.rentatix.application.document.processor.DocumentOpenerFactory", args); //$NON-NLS-1$
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * Show the report of the selected or current run in a viewer.
	 */
	public void showreport() {
		// The run is chosen in the same way as in showlog: the current run, unless the first
		// selected path contains a BatchRun.
		BatchRun run = getBatchSession().getCurrentRun();
		ITreeSelection selection = (ITreeSelection) treeViewer.getSelection();
		if (selection != null && !selection.isEmpty()) {
			TreePath[] paths = selection.getPaths();
			if (paths != null && paths.length != 0) {
				TreePath path = paths[0];
				for (int i = 0; i < path.getSegmentCount(); i++) {
					Object object = path.getSegment(i);
					if (object instanceof BatchRun) {
						run = (BatchRun) object;
					}
				}
			}
		}
		if (run == getBatchSession().getCurrentRun()
				&& getBatchSession().isExecutable()) {
			Reporter
					.get()
					.reportMessage(
							Msg.getString(
									"CommonBatchEditor.batch", new Object[] {}), //$NON-NLS-1$
							Msg.getString(
									"CommonBatchEditor.msg.batchNotStarted", new Object[] {}), //$NON-NLS-1$
							0);
		} else {
			showreport(run);
		}
	}

	/**
	 * Show the report of <code>run</code> in a viewer.
	 */
	protected void showreport(BatchRun run) {
		if (run == null) {
			return;
		}
		// A run can name its own report factory under the "reportFactory" attribute, the same
		// string as ATTR_REPORT_FACTORY. Without one, the report is built through the "Action"
		// code exit. Failures are only logged at WARN level, and the report is then not shown.
		String factoryName = (String) run
				.getAttribute("reportFactory"); //$NON-NLS-1$
		IDocument document = null;
		Args args = Args.create();
		args.put("batch", run); //$NON-NLS-1$
		if (factoryName != null) {
			try {
				document = (IDocument) FunctorTools.perform(factoryName, args);
			} catch (Exception e) {
				Log.log(Level.WARN, "error showing report", new Object[] { e }); //$NON-NLS-1$
			}
		} else {
			try {
				document = (IDocument) CodeExitTools.perform("Action", //$NON-NLS-1$
						"com.rentatix.batch.report.report", run, args); //$NON-NLS-1$
			} catch (FunctorException e) {
				Log.log(Level.WARN, "error showing report", new Object[] { e }); //$NON-NLS-1$
			}
		}
		if (document == null) {
			return;
		}
		try {
			args = Args.create();
			args.put("document", document); //$NON-NLS-1$
			FunctorTools.perform(DocumentViewerFactory.ID, args);
		} catch (Exception e) {
			Log.log(Level.WARN, "error showing report", new Object[] { e }); //$NON-NLS-1$
		} finally {
			// The report document is released in finally, whether or not the viewer opened.
			document.release(document);
		}
	}

	protected void update() {
		if (treeControl == null || treeControl.isDisposed()) {
			return;
		}
		// Setting the input triggers inputChanged, which disarms every node, and getElements then
		// arms the new top level.
		treeViewer.setInput(getBatchSession());
	}

	/**
	 * Called after each change that can alter what editorActionIsEnabled returns. It returns early
	 * once the tree is gone, so late run events after disposal do nothing.
	 */
	protected void updateToolbar() {
		if (treeControl == null || treeControl.isDisposed()) {
			return;
		}
		toolbarWidgetImpl.touchAll();
	}

	/**
	 * Wraps basicGetChildren and arms each returned child that supports notifications. Listeners
	 * are therefore attached only to nodes the viewer has actually asked for, not to the whole
	 * batch tree.
	 */
	class BatchEditorContentProvider implements ITreeContentProvider {

		public void dispose() {
			// the content provider is controlling the listeners on the batch
			// elements - nothing to do here
		}

		public Object[] getChildren(Object element) {
			Object[] children = basicGetChildren(element);
			for (int i = 0; i < children.length; i++) {
				if (!(children[i] instanceof INotificationSupport)) {
					continue;
				}
				arm((INotificationSupport) children[i]);
			}
			return children;
		}

		public Object[] getElements(Object input) {
			Object[] children = basicGetChildren(input);
			for (int i = 0; i < children.length; i++) {
				if (!(children[i] instanceof INotificationSupport)) {
					continue;
				}
				arm((INotificationSupport) children[i]);
			}
			return children;
		}

		/**
		 * Always null, so the viewer cannot walk upward from an element to its parent.
		 */
		public Object getParent(Object element) {
			return null;
		}

		/**
		 * Must match basicGetChildren closely enough for the expand arrow to be shown correctly.
		 * Session, run, current-run and Batch nodes always report children, so they show an arrow
		 * even when their list turns out empty.
		 */
		public boolean hasChildren(Object element) {
			if (element instanceof BatchSession) {
				return true;
			}
			if (element instanceof BatchRun) {
				return true;
			}
			if (element instanceof BatchSessionCurrentRun) {
				return true;
			}
			if (element instanceof BatchSessionRuns) {
				return !((BatchSessionRuns) element).getRuns().isEmpty();
			}
			if (element instanceof Batch) {
				return true;
			}
			if (element instanceof BatchSourceTemplates) {
				return !((BatchSourceTemplates) element).getBatch()
						.getSourceTemplates().isEmpty();
			}
			if (element instanceof BatchActions) {
				return !((BatchActions) element).getBatch().getActions()
						.isEmpty();
			}
			if (element instanceof BatchDestinationTemplates) {
				return !((BatchDestinationTemplates) element).getBatch()
						.getDestinationTemplates().isEmpty();
			}
			if (element instanceof BatchNode) {
				return !((BatchNode) element).isEmpty();
			}
			return false;
		}

		/**
		 * Dropping every listener on input change means nodes from the old input stop refreshing
		 * the viewer. The new input is armed again as the viewer fetches its elements.
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			disarm();
		}
	}

	/**
	 * Passes column text and images through to the editor's provideColumnText and
	 * provideColumnImage, using the Display captured at construction for image lookup.
	 */
	class BatchEditorLabelProvider implements ITableLabelProvider {

		private Display display;

		public BatchEditorLabelProvider(Display display) {
			this.display = display;
		}

		public void addListener(ILabelProviderListener listener) {
			// nothing to do here
		}

		public void dispose() {
		}

		public Image getColumnImage(Object element, int column) {
			return provideColumnImage(element, column, display);
		}

		public String getColumnText(Object element, int column) {
			return provideColumnText(element, column);
		}

		public boolean isLabelProperty(Object element, String property) {
			// Returning true makes every property change count as affecting the label, so the
			// viewer updates it whenever it is asked.
			return true;
		}

		public void removeListener(ILabelProviderListener listener) {
			// nothing to do here
		}

	}

	/**
	 * An action for the batch editor.
	 * 
	 */
	public class EditorAction extends Action {

		/**
		 * @param id
		 */
		public EditorAction(String id, CommonBatchEditor document) {
			super(id, document);
		}

		/**
		 * Forwarding of the action enablement
		 */
		public boolean isEnabled(IFunctorCall call) {
			// Each action delegates by its id to the outer editor, so a single class serves every
			// command registered in declareActions.
			return CommonBatchEditor.this.editorActionIsEnabled(getId(), call);
		}

		/**
		 * Forwarding of the action execution
		 */
		public Object perform() {
			return CommonBatchEditor.this.editorActionPerform(getId());
		}
	}

}
