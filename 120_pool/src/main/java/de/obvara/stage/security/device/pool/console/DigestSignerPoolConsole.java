/*
 * Shows the registered pools of type CommonPool as a tree and lets the user add, copy, edit,
 * delete, run, pause, stop and rescan them from a toolbar, by opening a row or with the Delete
 * key. On start it takes PoolRegistry.get() as its root and runs a daemon task every second that
 * hands a tree refresh to the SWT display thread. It listens for attribute changes on the registry
 * and on each pool, and when the "pools" attribute changes it removes and re-adds every listener
 * so the current set of pools is watched. The reporter viewer is attached to the registry, the
 * pool factories and the pools, so their messages show under the toolbar. Add, copy, edit and
 * delete also pass the pool to InstrumentTools against a local directory store under one fixed
 * key.
 */
package de.obvara.stage.security.device.pool.console;

import com.rentatix.application.processor.IndependentViewer;
import com.rentatix.claptz.application.ui.ILayoutInfo;
import com.rentatix.claptz.application.ui.TileLayoutInfo;
import com.rentatix.claptz.common.properties.PropertiesTools;
import com.rentatix.claptz.common.ui.swt.SWTComponent;
import com.rentatix.claptz.common.widget.IWidgetDefinition;
import com.rentatix.claptz.common.widget.IWidgetItem;
import com.rentatix.claptz.common.widget.WidgetDefinition;
import com.rentatix.claptz.common.widget.WidgetTools;
import com.rentatix.claptz.tools.ui.swt.IMenuCustomizer;
import com.rentatix.claptz.tools.ui.swt.SWTStageTools;

import de.obvara.app.activity.common.IComponent;
import de.obvara.app.activity.common.SelectionDialog;
import de.obvara.claptz.IInstrument;
import de.obvara.claptz.InstrumentRegistry;
import de.obvara.claptz.InstrumentTools;
import de.obvara.claptz.io.DirectoryInstrumentStore;
import de.obvara.security.device.pool.impl.CommonPool;
import de.obvara.security.device.pool.device.IPoolRegistry;
import de.obvara.security.device.pool.device.PoolRegistry;
import de.obvara.security.device.pool.device.PoolTools;
import de.obvara.swt.viewer.common.ReporterViewer;
import de.obvara.tools.action.Action;
import de.obvara.tools.action.IActionRegistry;
import de.obvara.tools.action.StandardActionRegistry;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.concurrent.ThreadTools;
import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationHandler;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.presentation.PresentationAdapter;
import de.obvara.tools.presentation.PresentationHandler;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reporter.IReporterSupport;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.swt.CommonNodeContentProvider;
import de.obvara.tools.swt.PresentationLabelProvider;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.tree.CommonNode;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class DigestSignerPoolConsole extends IndependentViewer implements
		IMenuCustomizer {

	/**
	 * getIconName returns the same literal rather than this constant, so a change here must be
	 * made there too.
	 */
	public static final String ICON_NAME = "icons/poolconsole/console"; //$NON-NLS-N$

	static private final IMessageBundle Msg = PACKAGE.Messages;

	private IActionRegistry actionRegistry;
	/**
	 * Registry and pools that currently carry listenChange; because add returns false for an
	 * element already present, the listener is never registered twice on one object.
	 */
	private Set armed;
	/**
	 * Objects that currently have the reporter attached, kept for the same duplicate check and so
	 * disarm can detach them later.
	 */
	private Set<IReporterSupport> armedReporterSupport;

	/**
	 * Runs on the scheduler thread, which must not touch SWT widgets, so it only queues
	 * onRefreshAsync on the display thread through onRefresh.
	 */
	private final Runnable doRefresh = new Runnable() {
		@Override
		public void run() {
			onRefresh();
		}
	};

	private PresentationLabelProvider labelProvider;

	/**
	 * A single instance, so removeNotificationListener gets the same object that arm registered;
	 * the cast holds because it is only registered for AttributeChangedEvent.ID.
	 */
	private final INotificationListener listenChange = new INotificationListener() {
		@Override
		public void handleEvent(Event event) {
			onChange((AttributeChangedEvent) event);
		}
	};

	private Composite mainForm;

	/**
	 * Null until createReporter runs; until then arming and disarming reporters does nothing.
	 */
	private ReporterViewer reporter;
	private IPoolRegistry root;

	/**
	 * One daemon thread created in the constructor and shut down in basicStop, so it serves a
	 * single start and stop of this viewer.
	 */
	private ScheduledExecutorService scheduler;

	/**
	 * Built toolbar; touchAll is called after each selection change and each attribute change, the
	 * points where the actions' isEnabled answers can change.
	 */
	private IWidgetItem toolbarWidgetImpl;
	private Tree treeControl;
	private TreeViewer treeViewer;

	/**
	 * Checks again on the display thread, since the control may have been disposed or hidden after
	 * the task was queued; a hidden tree is not refreshed at all.
	 */
	private final Runnable onRefreshAsync = new Runnable() {
		public void run() {
			if (treeViewer == null || treeViewer.getControl().isDisposed()
					|| !treeViewer.getControl().isVisible()) {
				return;
			}
			treeViewer.refresh();
		}
	};

	/**
	 * Only collections and the scheduler are set up here; the widgets stay null until
	 * createComponent and the root stays null until basicStart.
	 */
	public DigestSignerPoolConsole(IFactory factory) {
		super(factory);
		this.actionRegistry = new StandardActionRegistry();
		this.armed = new HashSet();
		this.armedReporterSupport = new HashSet<IReporterSupport>();
		this.scheduler = Executors.newScheduledThreadPool(1,
				ThreadTools.newThreadFactoryDaemon("PoolConsole.updater"));
	}

	/**
	 * Attaches the listener and reporter to the registry, the reporter to every pool factory, then
	 * both to each pool. Calling it again is harmless because the sets skip objects already armed.
	 * A null root is passed on too, where the instanceof checks ignore it.
	 */
	protected void arm() {
		armNotificationSupport(getRoot());
		armReporterSupport(getRoot());
		IFactory[] availableFactories = getFactories();
		for (IFactory factory : availableFactories) {
			armReporterSupport(factory);
		}
		if (getRoot() != null) {
			for (CommonPool pool : getRoot().getPools()) {
				armNotificationSupport(pool);
				armReporterSupport(pool);
			}
		}
	}

	/**
	 * Null and objects that are not INotificationSupport are ignored.
	 */
	protected void armNotificationSupport(Object element) {
		if (element instanceof INotificationSupport) {
			if (armed.add(element)) {
				((INotificationSupport) element).addNotificationListener(
						AttributeChangedEvent.ID, listenChange);
			}
		}
	}

	/**
	 * Calls made before the reporter exists attach nothing; updateView, run last in
	 * createComponent, arms again once it does.
	 */
	protected void armReporterSupport(Object element) {
		if (reporter == null) {
			return;
		}
		if (element instanceof IReporterSupport) {
			if (armedReporterSupport.add((IReporterSupport) element)) {
				((IReporterSupport) element).addReporter(reporter);
			}
		}
	}

	/**
	 * setRoot disarms, stores the registry and arms it; the refresh task then runs at once and
	 * again 1000 ms after each run ends.
	 */
	@Override
	protected void basicStart() throws Exception {
		super.basicStart();
		setRoot(PoolRegistry.get());
		scheduler.scheduleWithFixedDelay(doRefresh, 0, 1000,
				TimeUnit.MILLISECONDS);
	}

	/**
	 * The scheduler stops first so no refresh is queued while the root is cleared. setRoot(null)
	 * detaches everything, then arm still attaches the reporter to each factory, since that loop
	 * does not depend on the root.
	 */
	@Override
	protected void basicStop() throws Exception {
		scheduler.shutdownNow();
		setRoot(null);
		super.basicStop();
	}

	/**
	 * Called before each operation that changes a pool, so the reporter then holds only messages
	 * since that operation.
	 */
	protected void clearReporter() {
		if (reporter != null) {
			reporter.clear();
		}
	}

	/**
	 * Builds a one-column grid of toolbar, reporter and tree, top to bottom. The label provider
	 * must exist before createTreeControl installs it, and the toolbar must exist before the tree,
	 * whose selection listener touches it. updateView comes last because it needs both the tree
	 * and the reporter.
	 */
	@Override
	public void createComponent(IComponent parent) {
		Composite content = (Composite) parent.getImpl();
		mainForm = new Composite(content, SWT.NONE);
		setComponent(new SWTComponent(mainForm));

		GridLayout gridLayout = new GridLayout(1, false);
		SWTTools.configureLayout(gridLayout, false);
		mainForm.setLayout(gridLayout);
		mainForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		labelProvider = new PresentationLabelProvider(content.getDisplay());
		labelProvider.setIconSize(EnumIconSize.MEDIUM);

		WidgetDefinition toolbarWidget = createToolbarWidget();
		createToolbar(mainForm, toolbarWidget);

		createReporter(mainForm);
		createTreeControl(mainForm);

		updateView();
	}

	/**
	 * A null factory, from an empty lookup or the selection dialog, becomes an
	 * ObjectCreationException with a localized message. The new pool stays non-persistent until
	 * onElementAdd registers it.
	 */
	protected CommonPool createDigestSignerPool()
			throws ObjectCreationException {
		IFactory factory = getDigestSignerPoolFactory();

		if (factory == null) {
			throw new ObjectCreationException(
					Msg.getString("DigestSignerPoolConsole.Error.NoSignaturePoolAvailable")); //$NON-NLS-N$
		}
		// The factories come from a lookup for CommonPool.class, which this cast relies on.
		CommonPool aPool = (CommonPool) factory.createInstance(Args.create());
		aPool.setPersistent(false);
		return aPool;
	}

	protected void createReporter(Composite parent) {
		reporter = new ReporterViewer(parent, SWT.NONE);
		// Fills the width but not the height, leaving the remaining height to the tree.
		GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
		reporter.getControl().setLayoutData(gridData);
	}

	/**
	 * The toolbar sits at the right end of its row; touchAll runs once right after building,
	 * before any selection event.
	 */
	private void createToolbar(Composite parent, IWidgetDefinition definition) {
		Composite toolbarComposite = new Composite(parent, SWT.NONE);
		toolbarComposite.setLayout(new GridLayout());
		toolbarComposite.setLayoutData(new GridData(SWT.END, SWT.NONE, true, false));
		toolbarWidgetImpl = WidgetTools.build(null, toolbarComposite, definition, null);
		toolbarWidgetImpl.touchAll();
	}

	/**
	 * Three groups: rescan; edit, copy, add and delete; run, pause and stop. Every action except
	 * add overrides isEnabled and asks getSelection afresh each time it is checked.
	 */
	protected WidgetDefinition createToolbarWidget() {
		WidgetDefinition root = new WidgetDefinition(null);
		root.setComposite(true);
		root.setType("toolitem"); //$NON-NLS-N$
		{
			WidgetDefinition group = new WidgetDefinition(root);
			group.setComposite(true);
			{
				Action action = new Action() {
					public boolean isEnabled(IFunctorCall call) {
						return isElementSelected();
					};

					public Object perform(IFunctorCall call)
							throws FunctorException {
						onRescan();
						return null;
					}
				};
				action.setLabel(Msg
						.getString("DigestSignerPoolConsole.action.refresh.label"));
				action.setIconName("icons/poolconsole/rescan"); //$NON-NLS-N$
				WidgetDefinition.create(group, action);
			}
		}
		{
			WidgetDefinition group = new WidgetDefinition(root);
			group.setComposite(true);
			{
				Action action = new Action() {
					public boolean isEnabled(IFunctorCall call) {
						return isElementSelected();
					};

					public Object perform(IFunctorCall call)
							throws FunctorException {
						onElementEdit();
						return null;
					}
				};
				action.setLabel(Msg
						.getString("DigestSignerPoolConsole.action.edit.label"));
				action.setIconName("icons/poolconsole/edit"); //$NON-NLS-N$
				WidgetDefinition.create(group, action);
			}
			{
				Action action = new Action() {
					public boolean isEnabled(IFunctorCall call) {
						return isElementSelected();
					};

					public Object perform(IFunctorCall call)
							throws FunctorException {
						onElementCopy();
						return null;
					}
				};
				action.setLabel(Msg
						.getString("DigestSignerPoolConsole.action.copy.label"));
				action.setIconName("icons/poolconsole/copy"); //$NON-NLS-N$
				WidgetDefinition.create(group, action);
			}
			{
				Action action = new Action() {
					public Object perform(IFunctorCall call)
							throws FunctorException {
						onElementAdd();
						return null;
					}
				};
				action.setLabel(Msg
						.getString("DigestSignerPoolConsole.action.add.label"));
				action.setIconName("icons/poolconsole/add"); //$NON-NLS-N$
				WidgetDefinition.create(group, action);
			}
			{
				Action action = new Action() {
					public boolean isEnabled(IFunctorCall call) {
						return isElementSelected();
					};

					public Object perform(IFunctorCall call)
							throws FunctorException {
						onElementDelete();
						return null;
					}
				};
				action.setLabel(Msg
						.getString("DigestSignerPoolConsole.action.delete.label"));
				action.setIconName("icons/poolconsole/delete"); //$NON-NLS-N$
				WidgetDefinition.create(group, action);
			}
		}
		{
			WidgetDefinition group = new WidgetDefinition(root);
			group.setComposite(true);
			{
				// Run is offered for a stopped pool or a suspended one: started and suspended
				// gives true, started and not suspended gives false.
				Action action = new Action() {
					public boolean isEnabled(IFunctorCall call) {
						return isElementSelected()
								&& (!getSelection().isStarted() || getSelection()
										.isSuspended());
					};

					public Object perform(IFunctorCall call)
							throws FunctorException {
						onElementRun();
						return null;
					}
				};
				action.setLabel(Msg
						.getString("DigestSignerPoolConsole.action.run.label"));
				action.setIconName("icons/poolconsole/run"); //$NON-NLS-N$
				WidgetDefinition.create(group, action);
			}
			{
				// Pause only for a pool that is started and not suspended; with run and stop this
				// gives stopped: run; running: pause, stop; suspended: run, stop.
				Action action = new Action() {
					public boolean isEnabled(IFunctorCall call) {
						return isElementSelected()
								&& (getSelection().isStarted() && !getSelection()
										.isSuspended());
					};

					public Object perform(IFunctorCall call)
							throws FunctorException {
						onElementPause();
						return null;
					}
				};
				action.setLabel(Msg
						.getString("DigestSignerPoolConsole.action.pause.label"));
				action.setIconName("icons/poolconsole/pause"); //$NON-NLS-N$
				WidgetDefinition.create(group, action);
			}
			{
				// Stop for any started pool, suspended or not.
				Action action = new Action() {
					public boolean isEnabled(IFunctorCall call) {
						return isElementSelected()
								&& (getSelection().isStarted());
					};

					public Object perform(IFunctorCall call)
							throws FunctorException {
						onElementStop();
						return null;
					}
				};
				action.setLabel(Msg
						.getString("DigestSignerPoolConsole.action.stop.label"));
				action.setIconName("icons/poolconsole/stop"); //$NON-NLS-N$
				WidgetDefinition.create(group, action);
			}
		}
		return root;
	}

	/**
	 * A click on empty space clears the selection; opening a row edits its pool; releasing the
	 * Delete key deletes the selected pool after confirmation.
	 */
	private void createTreeControl(Composite parent) {
		treeControl = new Tree(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		treeControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		treeControl.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				// check if we clicked outside any node
				TreeItem node = treeControl.getItem(new Point(event.x,
						event.y));
				if (node == null) {
					treeViewer.setSelection(null);
				}
			}
		});
		// Changing the selection touches the toolbar so its enabled buttons follow the selected
		// pool.
		treeViewer = new TreeViewer(treeControl);
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				toolbarWidgetImpl.touchAll();
			}
		});
		treeViewer.addOpenListener(new IOpenListener() {
			@Override
			public void open(OpenEvent event) {
				onElementEdit();
			}
		});

		treeViewer.getControl().addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent event) {
				if (event.character == SWT.DEL) {
					onElementDelete();
				}
			}
		});
		treeViewer.setContentProvider(new CommonNodeContentProvider());
		treeViewer.setLabelProvider(labelProvider);
		// This viewer is passed as the menu customizer; customizeMenu below adds no entries.
		SWTStageTools.createDynamicPopupMenu(treeControl, this);
	}

	@Override
	public void customizeMenu(Menu menu) {
	}

	/**
	 * Iterates over copies because the disarm methods remove from the same sets, which would break
	 * iteration over the live set.
	 */
	protected void disarm() {
		Iterator iter = new HashSet(armed).iterator();
		while (iter.hasNext()) {
			disarmNotificationSupport((INotificationSupport) iter.next());
		}
		Iterator iter1 = new HashSet(armedReporterSupport).iterator();
		while (iter1.hasNext()) {
			disarmReporterSupport((IReporterSupport) iter1.next());
		}
	}

	protected void disarmNotificationSupport(Object element) {
		if (element instanceof INotificationSupport) {
			armed.remove(element);
			((INotificationSupport) element).removeNotificationListener(
					AttributeChangedEvent.ID, listenChange);
		}
	}

	protected void disarmReporterSupport(Object element) {
		if (reporter == null) {
			return;
		}
		if (element instanceof IReporterSupport) {
			armedReporterSupport.remove(element);
			((IReporterSupport) element).removeReporter(reporter);
		}
	}

	/**
	 * Looks up or creates the instrument for the fixed key in the local directory store, applies
	 * the change and flushes. Any failure is only printed, so the registry change already made
	 * stands. extensionInsert and extensionUpdate follow the same steps.
	 */
	protected void extensionDelete(CommonPool pool) {
		try {
			IInstrument instrument = InstrumentTools.lookupOrCreateInstrument(
					InstrumentRegistry.get(),
					"de.obvara.security.device.pool.signing",
					DirectoryInstrumentStore.getLocal());
			InstrumentTools.objectDelete(instrument,
					"de.obvara.security.device.pool.signing", pool);
			instrument.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void extensionInsert(CommonPool pool) {
		try {
			IInstrument instrument = InstrumentTools.lookupOrCreateInstrument(
					InstrumentRegistry.get(),
					"de.obvara.security.device.pool.signing",
					DirectoryInstrumentStore.getLocal());
			InstrumentTools.objectInsert(instrument,
					"de.obvara.security.device.pool.signing", pool);
			instrument.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void extensionUpdate(CommonPool pool) {
		try {
			IInstrument instrument = InstrumentTools.lookupOrCreateInstrument(
					InstrumentRegistry.get(),
					"de.obvara.security.device.pool.signing",
					DirectoryInstrumentStore.getLocal());
			InstrumentTools.objectUpdate(instrument,
					"de.obvara.security.device.pool.signing", pool);
			instrument.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public IActionRegistry getActionRegistry() {
		return actionRegistry;
	}

	/**
	 * With exactly one factory it is returned without asking. With none or several, the factories
	 * are sorted by id (for example ids "b" and "a" are listed as "a", "b") and a selection dialog
	 * opens, whose choice is returned and may be null.
	 */
	protected IFactory getDigestSignerPoolFactory() {
		IFactory[] availableFactories = getFactories();
		if (availableFactories.length == 1) {
			return availableFactories[0];
		}

		final IPresentationHandler provider = new PresentationHandler() {
			@Override
			protected String basicGetLabel(Object presentationModel) {
				IFactory factory = (IFactory) presentationModel;
				return factory.getId();
			}
		};

		Comparator<IFactory> comparator = new Comparator<IFactory>() {
			@Override
			public int compare(IFactory factory0, IFactory factory1) {
				String label0 = provider.getLabel(factory0);
				String label1 = provider.getLabel(factory1);
				return label0.compareTo(label1);
			}
		};
		Arrays.sort(availableFactories, comparator);

		// ask the user which pool to create
		// we use all factories found here
		SelectionDialog dialog = SelectionDialog
				.createSelection(
						getComponent(),
						Msg.getString("DigestSignerPoolConsole.poolSelectionDialog.title"), Arrays.asList(availableFactories), null); //$NON-NLS-N$
		dialog.open();
		return (IFactory) dialog.getSelection();
	}

	/**
	 * Every factory registered with Outlet for CommonPool.class.
	 */
	protected IFactory[] getFactories() {
		return Outlet.get().lookupFactories(CommonPool.class);
	}

	@Override
	public String getIconName() {
		return "icons/poolconsole/console"; //$NON-NLS-N$
	}

	@Override
	public String getLabel() {
		return Msg.getString("DigestSignerPoolConsole.label"); //$NON-NLS-N$
	}

	@Override
	public ILayoutInfo getLayoutInfo() {
		return new TileLayoutInfo("WSW");
	}

	public IPoolRegistry getRoot() {
		return root;
	}

	/**
	 * Walks up from the first selected node to the nearest PoolNode, so a child row of a pool
	 * still targets that pool. Returns null for an empty selection, a node with no pool above it,
	 * or a tree not built or already disposed.
	 */
	protected CommonPool getSelection() {
		if (treeViewer == null || treeViewer.getControl().isDisposed()) {
			return null;
		}
		CommonNode node = ((CommonNode) ((IStructuredSelection) treeViewer
				.getSelection()).getFirstElement());
		while (node != null) {
			if (node instanceof PoolNode) {
				return (CommonPool) ((PoolNode) node).getObject();
			}
			node = node.getParent();
		}
		return null;
	}

	protected boolean isElementSelected() {
		return getSelection() != null;
	}

	/**
	 * When the "pools" attribute changes, the full disarm and arm drops the listeners of removed
	 * pools and adds them to new ones; the toolbar is touched on every change, since a pool's
	 * state decides which actions are enabled.
	 */
	protected void onChange(AttributeChangedEvent notification) {
		if ("pools".equals(notification.getAttribute())) { //$NON-NLS-N$
			disarm();
			arm();
		}
		if (toolbarWidgetImpl != null) {
			toolbarWidgetImpl.touchAll();
		}
	}

	/**
	 * The properties dialog opens again as long as the entered id matches a registered pool;
	 * cancel leaves the loop with nothing registered. A registered pool becomes persistent, is
	 * started if it is set to auto start, and is then passed to extensionInsert.
	 */
	protected void onElementAdd() {
		CommonPool pool;
		try {
			pool = createDigestSignerPool();
		} catch (ObjectCreationException e) {
			// The cause's message is shown when there is one, otherwise that of the exception
			// itself.
			Throwable t = (e.getCause() == null) ? e : e.getCause();
			Reporter.get()
					.reportMessage(
							Msg.getString("DigestSignerPoolConsole.report.title"),
							Msg.getString(
									"DigestSignerPoolConsole.reportCantCreatePool.title", //$NON-NLS-N$
									new Object[] { t.getMessage() }),
							0);
			return; // Returning since there is no pool to work with
		}
		while (true) {
			int result = PropertiesTools.showProperties(getComponent(), pool, null, true);
			if (result != IDialogConstants.CANCEL_ID) {
				if (PoolRegistry.get().lookupPool(pool.getId()) != null) {
					// pool with same id already exists
					Reporter.get()
							.reportMessage(
									Msg.getString("DigestSignerPoolConsole.report.title"),
									Msg.getString(
											"DigestSignerPoolConsole.reportPoolAlreadyRegistered", //$NON-NLS-N$
											new Object[] { pool.getId() }),
									0);
					continue;
				}
				clearReporter();
				PoolRegistry.get().registerPool(pool);
				pool.setPersistent(true);
				if (pool.isAutoStart()) {
					pool.start();
				}
				extensionInsert(pool);
			}
			break;
		}
	}

	/**
	 * Nothing happens when nothing is selected or copyPool returns null. The dialog title uses the
	 * source pool's id, and the same duplicate-id loop applies; unlike add, the copy is passed to
	 * extensionInsert before it is started.
	 */
	protected void onElementCopy() {
		CommonPool pool = getSelection();
		if (pool == null) {
			return;
		}
		CommonPool copy = PoolTools.copyPool(pool);
		if (copy == null) {
			return;
		}
		while (true) {
			int result = PropertiesTools.showProperties(getComponent(), copy, Msg.getString(
					"DigestSignerPoolConsole.PropertyDialogPool.title",//$NON-NLS-N$
					new Object[] { pool.getId() }), true);
			if (result != IDialogConstants.CANCEL_ID) {
				if (PoolRegistry.get().lookupPool(copy.getId()) != null) {
					// pool with same id already exists
					Reporter.get()
							.reportMessage(
									Msg.getString("DigestSignerPoolConsole.report.title"),
									Msg.getString(
											"DigestSignerPoolConsole.reportPoolAlreadyRegistered", //$NON-NLS-N$
											new Object[] { copy.getId() }),
									0);
					continue;
				}
				clearReporter();
				PoolRegistry.get().registerPool(copy);
				copy.setPersistent(true);
				extensionInsert(copy);
				if (copy.isAutoStart()) {
					copy.start();
				}
			}
			break;
		}
	}

	/**
	 * The confirmation defaults to No. On Yes the pool is stopped before it is unregistered and
	 * removed from the store.
	 */
	protected void onElementDelete() {
		CommonPool pool = getSelection();
		if (pool == null) {
			return;
		}
		IPresentationSupport presentationSupport = PresentationAdapter
				.create(pool, pool.getId());
		IMessage prompt = Msg.getMessage(
				"DigestSignerPoolConsole.MessageDelete.label", new Object[] { presentationSupport.getLabel() }); //$NON-NLS-N$
		IMessage title = Msg.getMessage("DigestSignerPoolConsole.report.title"); //$NON-NLS-N$
		int result = RequestConfirmation.requestYesNo(null, title, prompt,
				RequestConfirmation.OPTION_NO);
		if (result == RequestConfirmation.OPTION_YES) {
			clearReporter();
			pool.stop();
			PoolRegistry.get().unregisterPool(pool);
			extensionDelete(pool);
		}
	}

	/**
	 * Unless the dialog is cancelled, a started pool is stopped and started again; a failure there
	 * is only printed and extensionUpdate still runs. A pool that was not started stays stopped.
	 */
	protected void onElementEdit() {
		CommonPool pool = getSelection();
		if (pool == null) {
			return;
		}
		IPresentationSupport presentationSupport = PresentationAdapter
				.create(pool, pool.getId());
		int result = PropertiesTools.showProperties(getComponent(), pool, Msg.getString(
				"DigestSignerPoolConsole.PropertyDialogPool.title",//$NON-NLS-N$
				new Object[] { presentationSupport.getLabel() }), true);
		if (result != IDialogConstants.CANCEL_ID) {
			clearReporter();
			if (pool.isStarted()) {
				try {
					pool.stop();
					pool.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			extensionUpdate(pool);
		}
	}

	/**
	 * Only a started pool is suspended.
	 */
	protected void onElementPause() {
		CommonPool p = getSelection();
		if (p == null) {
			return;
		}
		if (p.isStarted()) {
			p.suspend();
		}
	}

	/**
	 * A started pool is resumed, any other is started, matching the run action's enabled rule.
	 */
	protected void onElementRun() {
		CommonPool p = getSelection();
		if (p == null) {
			return;
		}

		clearReporter();

		if (p.isStarted()) {
			p.resume();
		} else {
			p.start();
		}
	}

	protected void onElementStop() {
		CommonPool p = getSelection();
		if (p == null) {
			return;
		}
		p.stop();
	}

	/**
	 * Runs on the scheduler thread; the disposed check comes first because getDisplay fails on a
	 * disposed control.
	 */
	protected void onRefresh() {
		if (treeViewer == null || treeViewer.getControl().isDisposed()) {
			return;
		}
		treeViewer.getControl().getDisplay().asyncExec(onRefreshAsync);
	}

	/**
	 * Clears the reporter, then calls refresh on the selected pool; this is the action labelled
	 * refresh.
	 */
	protected void onRescan() {
		CommonPool p = getSelection();
		if (p == null) {
			return;
		}
		clearReporter();
		p.refresh();
	}

	/**
	 * Arm runs after the new root is stored so the new registry and its pools get the listener;
	 * the tree input is not changed here, only in updateView.
	 */
	public void setRoot(IPoolRegistry root) {
		disarm();
		this.root = root;
		arm();
	}

	/**
	 * Wraps the root in a CommonNode built with PoolRegistryNode.FACTORY and sets it as the tree
	 * input, re-arming around the change; it does nothing before the tree exists or after it is
	 * disposed.
	 */
	protected void updateView() {
		if (treeControl == null || treeControl.isDisposed()) {
			return;
		}
		disarm();
		treeViewer.setInput(CommonNode.getNode(null,
				PoolRegistryNode.FACTORY, getRoot()));
		arm();
	}
}
