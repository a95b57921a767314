/*
 * Shows the service container registry as a tree, with an action toolbar above it and a reporter
 * area for short messages, and lets the user add, copy, edit, delete, run, pause and stop
 * containers and open a container's log directory. createComponent builds the widgets in order
 * (toolbar, reporter, tree) and then sets the tree input through updateView. The toolbar actions
 * and the popup menu read the current tree selection, which getSelectionContainer resolves to the
 * enclosing container node. The change listener and the reporter are attached to the registry and
 * each of its containers by arm and removed by disarm. Two sets record which objects are armed,
 * and setRoot and updateView disarm before a change and arm after it.
 */
package com.rentatix.service.console;

import com.rentatix.application.contribution.WidgetContributionTools;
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
import com.rentatix.tools.desktop.ExplorerLauncher;

import de.obvara.app.activity.common.IComponent;
import de.obvara.app.activity.common.SelectionDialog;
import de.obvara.service.common.LoggingDecorator;
import de.obvara.service.common.ServiceTools;
import de.obvara.service.container.CommonServiceContainer;
import de.obvara.service.container.IServiceContainerContainer;
import de.obvara.service.container.IServiceContainerContext;
import de.obvara.service.container.IServiceContainerRegistry;
import de.obvara.service.container.IServiceContainerService;
import de.obvara.service.container.ServiceContainerRegistry;
import de.obvara.service.container.ServiceContainerTools;
import de.obvara.swt.viewer.common.ReporterViewer;
import de.obvara.tools.action.Action;
import de.obvara.tools.action.IActionRegistry;
import de.obvara.tools.action.StandardActionRegistry;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.collection.ArrayTools;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.exception.UnreachableCodeError;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IBaseFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.presentation.IPresentationHandler;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.presentation.PresentationAdapter;
import de.obvara.tools.presentation.PresentationHandler;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reporter.IReporterSupport;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.swt.CommonNodeContentProvider;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.swt.PresentationLabelProvider;
import de.obvara.tools.tag.TagDeprecated;
import de.obvara.tools.tag.TagVisible;
import de.obvara.tools.tree.CommonNode;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.Window;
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

/**
 * Implements IMenuCustomizer so that the tree's dynamic popup menu calls back into customizeMenu
 * each time it is built.
 */
public class ServiceContainerConsole extends IndependentViewer implements
		IMenuCustomizer {

	public static final String ICON_NAME = "icons/serviceconsole/console"; //$NON-NLS-1$
	
	private static final IMessageBundle Msg = PACKAGE.Messages;
	
	/**
	 * Created with the instance and never replaced; this class only hands it out through
	 * getActionRegistry.
	 */
	private IActionRegistry actionRegistry = new StandardActionRegistry();

	/**
	 * Notification sources that currently carry listenChange; disarm walks this set to detach
	 * exactly those sources again.
	 */
	private Set<INotificationSupport> armed = new HashSet<INotificationSupport>();

	/**
	 * Reporter sources that currently have the reporter viewer attached, kept so that disarm can
	 * detach them.
	 */
	private Set<IReporterSupport> armedReporterSupport = new HashSet<IReporterSupport>();

	/**
	 * Built in createComponent before the tree, because createTreeControl hands it to the tree
	 * viewer.
	 */
	private PresentationLabelProvider labelProvider;

	/**
	 * A single shared instance, so the reference removed in disarmNotificationSupport is the same
	 * one that was added; a fresh anonymous listener would not match.
	 */
	private INotificationListener<AttributeChangedEvent> listenChange = new INotificationListener<AttributeChangedEvent>() {
		public void handleEvent(AttributeChangedEvent event) {
			onChange(event);
		}
	};

	private Composite mainForm;

	private ReporterViewer reporter;

	/**
	 * Registry whose containers are shown and watched; change it only through setRoot so the armed
	 * listeners follow the new registry.
	 */
	private IServiceContainerRegistry root;

	/**
	 * Null until createToolbar runs; touchAll on it makes every action re-check isEnabled.
	 */
	private IWidgetItem toolbarWidgetImpl;

	private Tree treeControl;

	private TreeViewer treeViewer;

	public ServiceContainerConsole(IFactory<?> factory) {
		super(factory);
	}

	/**
	 * Arms the registry first and then each of its containers. Both helpers reject null through
	 * their instanceof test, so the null check only has to guard the loop. Containers registered
	 * later are picked up when onChange re-arms on a "containers" change.
	 */
	protected void arm() {
		armNotificationSupport(getRoot());
		armReporterSupport(getRoot());
		if (getRoot() == null) {
			return;
		}
		for (IServiceContainerContainer container : root.getServiceContainers()) {
			armNotificationSupport(container);
			armReporterSupport(container);
		}
	}

	protected void armNotificationSupport(Object object) {
		if (!(object instanceof INotificationSupport)) {
			return;
		}
		INotificationSupport support = (INotificationSupport) object;
		// Set.add returns false for a source that is already armed, so repeated arm calls never
		// attach the listener twice.
		if (armed.add(support)) {
			support.addNotificationListener(AttributeChangedEvent.ID,
					listenChange);
		}
	}

	protected void armReporterSupport(Object object) {
		// Before the UI exists there is no reporter, and the source is not recorded either; the
		// updateView call at the end of createComponent re-arms and then attaches it.
		if (reporter == null) {
			return;
		}
		if (!(object instanceof IReporterSupport)) {
			return;
		}
		if (armedReporterSupport.add((IReporterSupport) object)) {
			((IReporterSupport) object).addReporter(reporter);
		}

	}

	/**
	 * Binds the console to the registry singleton once the base start has finished.
	 */
	@Override
	protected void basicStart() throws Exception {
		super.basicStart();
		setRoot(ServiceContainerRegistry.get());
	}

	/**
	 * Unbinds first, so setRoot(null) detaches every listener and reporter before the base stop
	 * runs.
	 */
	@Override
	protected void basicStop() throws Exception {
		setRoot(null);
		super.basicStop();
	}

	/**
	 * Called before each user operation, so the reporter shows only messages produced by the
	 * latest action.
	 */
	protected void clearReporter() {
		if (reporter != null) {
			reporter.clear();
		}
	}

	/**
	 * Create a copy of the provided service container.
	 * 
	 * @param serviceContainer
	 *            The service container to copy.
	 * 
	 * @return A copy of the provided service container.
	 */
	protected CommonServiceContainer copyServiceContainer(
			IServiceContainerContainer serviceContainer) {
		// The copy gets its own new service container context; the cast expects the copy to be a
		// CommonServiceContainer.
		return (CommonServiceContainer) ServiceContainerTools
				.copyServiceContainer(serviceContainer,
						ServiceTools.createNewServiceContainerContext());
	}

	/**
	 * The order matters: the tree viewer needs the label provider, and its selection listener
	 * needs the toolbar widget, so both are created before createTreeControl.
	 */
	public void createComponent(IComponent component) {
		Composite impl = (Composite) component.getImpl();
		// create main layout
		mainForm = new Composite(impl, SWT.NONE);
		SWTComponent swtComponent = new SWTComponent(mainForm);
		setComponent(swtComponent);
		// One column, so the toolbar, the reporter and the tree stack vertically in creation
		// order, and the form fills its parent.
		GridLayoutTools.applyLayout(mainForm, 1, false);
		mainForm.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
				true));
		// create LabelProvider
		labelProvider = new PresentationLabelProvider(impl.getDisplay());
		labelProvider.setIconSize(EnumIconSize.MEDIUM);
		// create toolbar
		WidgetDefinition widgetDef = createToolbarWidget();
		createToolbar(mainForm, widgetDef);
		// create reporter area
		createReporter(mainForm);
		// create treeviewer
		createTreeControl(mainForm);
		// Sets the tree input and arms the registry; this is also the first point where the
		// reporter exists to be attached.
		updateView();
	}

	/**
	 * Create the reporter for displaying volatile messages.
	 */
	protected void createReporter(Composite mainForm) {
		this.reporter = new ReporterViewer(mainForm, SWT.NONE);
		// Fills the width but does not grab extra height, which leaves the remaining vertical
		// space to the tree below.
		final GridData gd = new GridData(SWT.FILL, 128, true, false);
		reporter.getControl().setLayoutData(gd);
	}

	/**
	 * Create a new service container.
	 * 
	 * @return A new service container.
	 * @throws ObjectCreationException 
	 */
	protected CommonServiceContainer createServiceContainer() throws ObjectCreationException {
		// Null when the user picks no factory in the type dialog; the caller then aborts the add
		// without creating anything.
		IFactory<IServiceContainerContainer> factory = getServiceContainerFactory();
		if (factory == null) {
			return null;
		}
		CommonServiceContainer container = (CommonServiceContainer) factory
				.createInstance(Args.create());
		// The container stays non-persistent while the user edits it; onElementAdd sets the flag
		// to true only after registering it.
		container.setPersistent(false);
		try {
			container.setContext(ServiceTools
					.createNewServiceContainerContext());
		} catch (ConfigurationException e) {
			// A ConfigurationException from setting the context of a freshly created container is
			// turned into an UnreachableCodeError instead of being declared.
			throw new UnreachableCodeError();
		}
		return container;
	}

	/**
	 * Creating the toolbar on the stage.
	 * 
	 * @param mainForm
	 *            The main form to hold the bar.
	 */
	protected void createToolbar(Composite mainForm, IWidgetDefinition definition) {
		Composite toolbarForm = new Composite(mainForm, SWT.NONE);
		toolbarForm.setLayout(new GridLayout());
		// Aligned to the end of the row and not stretched vertically, so the toolbar sits at the
		// right edge above the reporter.
		toolbarForm.setLayoutData(new GridData(SWT.END, SWT.NORMAL, true,
				false));
		this.toolbarWidgetImpl = WidgetTools.build(null, toolbarForm, definition, null);
		// Evaluates the actions once after building, so they show enabled or disabled correctly
		// before any selection event.
		toolbarWidgetImpl.touchAll();	
	}
	
	/**
	 * Creating the toolbar actions.
	 * 
	 * @return The created toolbar action definition.
	 */
	protected WidgetDefinition createToolbarWidget() {
		
		// Composite root of three composite groups (edit, run, log viewer);
		// WidgetDefinition.create adds each action to its group.
		WidgetDefinition toolGroup = new WidgetDefinition(null);
		toolGroup.setType("toolitem"); //$NON-NLS-1$
		toolGroup.setComposite(true);
		
		// edit actions
		WidgetDefinition editContainer = new WidgetDefinition(toolGroup);
		editContainer.setComposite(true);

		Action actionEdit = new Action() {
			@Override
			public boolean isEnabled(IFunctorCall functorCall) {
				// Edit, copy, delete and open-log are enabled only while the selection resolves to
				// a container node.
				return isElementSelected();
			}

			public Object perform(IFunctorCall functorCall)
					throws FunctorException {
				onElementEdit();
				return null;
			}
		};
		actionEdit.setLabel(Msg.getMessage("ServiceContainerConsole.action.edit.label")); //$NON-NLS-1$
		actionEdit.setIconName("icons/serviceconsole/edit"); //$NON-NLS-1$
		WidgetDefinition.create(editContainer, actionEdit);

		Action actionCopy = new Action() {
			@Override
			public boolean isEnabled(IFunctorCall functorCall) {
				return isElementSelected();
			}

			public Object perform(IFunctorCall functorCall)
					throws FunctorException {
				onElementCopy();
				return null;
			}
		};
		actionCopy.setLabel(Msg
				.getMessage("ServiceContainerConsole.action.copy.label")); //$NON-NLS-1$
		actionCopy.setIconName("icons/serviceconsole/copy"); //$NON-NLS-1$
		WidgetDefinition.create(editContainer, actionCopy);

		// Has no isEnabled override, so adding keeps the default of Action and does not depend on
		// the selection.
		Action actionAdd = new Action() {
			public Object perform(IFunctorCall functorCall)
					throws FunctorException {
				onElementAdd();
				return null;
			}
		};
		actionAdd.setLabel(Msg
				.getMessage("ServiceContainerConsole.action.add.label")); //$NON-NLS-1$
		actionAdd.setIconName("icons/serviceconsole/add"); //$NON-NLS-1$
		WidgetDefinition.create(editContainer, actionAdd);

		Action actionDelete = new Action() {
			@Override
			public boolean isEnabled(IFunctorCall functorCall) {
				return isElementSelected();
			}

			public Object perform(IFunctorCall functorCall)
					throws FunctorException {
				onElementDelete();
				return null;
			}
		};
		actionDelete.setLabel(Msg
				.getMessage("ServiceContainerConsole.action.delete.label")); //$NON-NLS-1$
		actionDelete.setIconName("icons/serviceconsole/delete"); //$NON-NLS-1$
		WidgetDefinition.create(editContainer, actionDelete);

		// run actions
		WidgetDefinition runContainer = new WidgetDefinition(toolGroup);
		runContainer.setComposite(true);

		Action actionRun = new Action() {
			@Override
			public boolean isEnabled(IFunctorCall functorCall) {
				// Examples: a stopped container enables only run and disables pause and stop; a
				// running one enables pause and stop; a started but suspended one enables run and
				// stop. The && stops before isStarted when nothing is selected, so
				// getSelectionContainer is non-null at that point.
				return isElementSelected()
						&& (!getSelectionContainer().isStarted() || getSelectionContainer()
								.isSuspended());
			}

			public Object perform(IFunctorCall functorCall)
					throws FunctorException {
				// Any exception from starting or resuming ends in this catch, and perform returns
				// null in every case.
				try {
					onElementRun();
				} catch (Exception e) {
				}
				return null;
			}
		};
		actionRun.setLabel(Msg
				.getMessage("ServiceContainerConsole.action.run.label")); //$NON-NLS-1$
		actionRun.setIconName("icons/serviceconsole/run"); //$NON-NLS-1$
		WidgetDefinition.create(runContainer, actionRun);

		Action actionPause = new Action() {
			@Override
			public boolean isEnabled(IFunctorCall functorCall) {
				return isElementSelected() && getSelectionContainer().isStarted()
						&& !getSelectionContainer().isSuspended();
			}

			public Object perform(IFunctorCall functorCall)
					throws FunctorException {
				onElementPause();
				return null;
			}
		};
		actionPause.setLabel(Msg
				.getMessage("ServiceContainerConsole.action.pause.label")); //$NON-NLS-1$
		actionPause.setIconName("icons/serviceconsole/pause"); //$NON-NLS-1$
		WidgetDefinition.create(runContainer, actionPause);

		Action actionStop = new Action() {
			@Override
			public boolean isEnabled(IFunctorCall functorCall) {
				return isElementSelected() && getSelectionContainer().isStarted();
			}

			public Object perform(IFunctorCall functorCall)
					throws FunctorException {
				onElementStop();
				return null;
			}
		};
		actionStop.setLabel(Msg
				.getMessage("ServiceContainerConsole.action.stop.label")); //$NON-NLS-1$
		actionStop.setIconName("icons/serviceconsole/stop"); //$NON-NLS-1$
		WidgetDefinition.create(runContainer, actionStop);
		
		// log viewer
		WidgetDefinition viewerContainer = new WidgetDefinition(toolGroup);
		viewerContainer.setComposite(true);

		Action actionOpenLog = new Action() {
			@Override
			public boolean isEnabled(IFunctorCall functorCall) {
				return isElementSelected();
			}

			public Object perform(IFunctorCall functorCall)
					throws FunctorException {
				onOpenLog();
				return null;
			}
		};
		actionOpenLog.setLabel(Msg
				.getMessage("ServiceContainerConsole.action.openlog.label")); //$NON-NLS-1$
		actionOpenLog.setIconName("icons/serviceconsole/openlog"); //$NON-NLS-1$
		WidgetDefinition.create(viewerContainer, actionOpenLog);

		return toolGroup;
	}

	/**
	 * Creating the tree control.
	 * 
	 * @param mainForm
	 *            The tree's parent.
	 */
	private void createTreeControl(Composite mainForm) {
		// An SWT Tree without the MULTI style allows a single selection, which is all the
		// selection helpers read.
		this.treeControl = new Tree(mainForm, SWT.H_SCROLL | SWT.V_SCROLL);
		final GridData gd = new GridData(GridData.FILL, GridData.FILL, true,
				true);
		treeControl.setLayoutData(gd);
		treeControl.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				// A click on empty space clears the selection, which in turn disables the
				// selection-bound actions.
				TreeItem item = treeControl
						.getItem(new Point(event.x, event.y));
				if (item == null) {
					treeViewer.setSelection(null);
				}
			}
		});
		// create treeviewer
		treeViewer = new TreeViewer(treeControl);
		// The default ViewerComparator sorts sibling nodes by their label text.
		treeViewer.setComparator(new ViewerComparator());
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// Re-evaluates enablement on every selection change; the toolbar already exists
				// because createComponent builds it before the tree.
				toolbarWidgetImpl.touchAll();
			}
		});
		treeViewer.addOpenListener(new IOpenListener() {
			public void open(OpenEvent event) {
				// A double-click or Enter on a node opens the properties of its container.
				onElementEdit();
			}
		});
		treeViewer.getControl().addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Reacts when the Delete key is released; onElementDelete still asks for
				// confirmation first.
				if (e.character == SWT.DEL) {
					onElementDelete();
				}
			}
		});
		// The content provider walks CommonNode children; the root node is supplied in updateView.
		treeViewer.setContentProvider(new CommonNodeContentProvider());
		treeViewer.setLabelProvider(labelProvider);
		// The popup menu is rebuilt on each opening through customizeMenu, so its entries follow
		// the current selection.
		SWTStageTools.createDynamicPopupMenu(treeControl, this);
	}

	public void customizeMenu(Menu menu) {
		// Passes the selected node's own object, which can be a child of a container rather than
		// the container itself.
		WidgetContributionTools.customizeMenu(menu, this, getSelection());
	}

	protected void disarm() {
		// Iterates over a copy because disarmNotificationSupport removes entries from the set, and
		// removing during iteration of the original set would raise a
		// ConcurrentModificationException.
		for (Iterator<?> iter = new HashSet<INotificationSupport>(armed)
				.iterator(); iter.hasNext();) {
			INotificationSupport model = (INotificationSupport) iter.next();
			disarmNotificationSupport(model);
		}
		// The same copy-then-iterate pattern for reporter sources, for the same reason.
		for (Iterator<?> iter = new HashSet<IReporterSupport>(armedReporterSupport)
				.iterator(); iter.hasNext();) {
			IReporterSupport model = (IReporterSupport) iter.next();
			disarmReporterSupport(model);
		}
	}

	protected void disarmNotificationSupport(Object object) {
		if (!(object instanceof INotificationSupport)) {
			return;
		}
		// Removal is harmless for an object that was never armed; the listener removal is then a
		// no-op call.
		armed.remove(object);
		((INotificationSupport) object).removeNotificationListener(
				AttributeChangedEvent.ID, listenChange);
	}

	protected void disarmReporterSupport(Object adapt) {
		// While the reporter is null, armReporterSupport records nothing, so there is nothing here
		// to undo.
		if (reporter == null) {
			return;
		}
		if (!(adapt instanceof IReporterSupport)) {
			return;
		}
		armedReporterSupport.remove(adapt);
		((IReporterSupport) adapt).removeReporter(reporter);
	}

	/**
	 * @return Returns the actionRegistry.
	 */
	public IActionRegistry getActionRegistry() {
		return actionRegistry;
	}

	public String getIconName() {
		return ICON_NAME;
	}

	public String getLabel() {
		return Msg.getString("ServiceContainerConsole.label"); //$NON-NLS-1$
	}

	public ILayoutInfo getLayoutInfo() {
		// Tells the hosting layout where to place this viewer.
		return new TileLayoutInfo("WSW"); //$NON-NLS-1$
	}

	public IServiceContainerRegistry getRoot() {
		return root;
	}

	protected Object getSelection() {
		// Null before the tree is built or after its control is disposed.
		if (treeViewer == null || treeViewer.getControl().isDisposed()) {
			return null;
		}
		// Reads only the first selected element; the cast relies on the content provider supplying
		// CommonNode elements.
		CommonNode node = (CommonNode) ((IStructuredSelection) treeViewer
				.getSelection()).getFirstElement();
		if (node == null) {
			return null;
		}
		return node.getObject();
	}

	/**
	 * Walks up the parent chain from the selected node, so selecting any descendant of a container
	 * still yields that container; null if no ancestor is a ServiceContainerNode.
	 */
	protected IServiceContainerContainer getSelectionContainer() {
		if (treeViewer == null || treeViewer.getControl().isDisposed()) {
			return null;
		}
		CommonNode node = (CommonNode) ((IStructuredSelection) treeViewer
				.getSelection()).getFirstElement();
		while (node != null) {
			if (node instanceof ServiceContainerNode) {
				return ((ServiceContainerNode) node)
						.getObject();
			}
			node = node.getParent();
		}
		return null;
	}

	/**
	 * Request a container type from the user and return the corresponding
	 * factory.
	 * 
	 * @return The corresponding service container factory.
	 */
	@SuppressWarnings("unchecked")
	protected IFactory<IServiceContainerContainer> getServiceContainerFactory() {
		// get all factories from outlet
		IFactory<?>[] factories = Outlet.get().lookupFactories(
				IServiceContainerContainer.class);
		// reduce the set of factories to user selectable factories with
		// "basic" visibility and discard all deprecated factories
		factories = ArrayTools.select(factories,
				new IBaseFunctor<Boolean>() {
					public Boolean perform(Object... args)
							throws FunctorException {
						@SuppressWarnings("unchecked")
						IFactory<IServiceContainerContainer> factory = (IFactory<IServiceContainerContainer>) args[0];
						// Keeps only factories that are visible at the "basic" level and not
						// deprecated.
						return TagVisible.isVisibleAt(factory,
								"basic") //$NON-NLS-1$
								&& !TagDeprecated.isDeprecated(factory);
					}
				}, IFactory.class);

		// if we have only a single container type, avoid the selection
		// and return its factory
		if (factories.length == 1) {
			return (IFactory<IServiceContainerContainer>) factories[0];
		}

		// now we have multiple factories.
		// create a presentation handler to give the user a meaningful
		// representation of the factories.
		IPresentationHandler provider = new PresentationHandler() {
			// Labels each factory by its id; here this label is used only to order the list.
			protected String basicGetLabel(Object model) {
				return ((IFactory<?>) model).getId();
			}
		};

		// Sorts by id, so ids "b" and "a" are listed as "a", "b".
		Arrays.sort(factories, new Comparator<IFactory<?>>() {
			public int compare(IFactory<?> o1, IFactory<?> o2) {
				String label1 = provider.getLabel(o1);
				String label2 = provider.getLabel(o2);
				return label1.compareTo(label2);
			}
		});

		// create a selection dialog that lets the user choose one of the
		// factories.
		final SelectionDialog dialog = SelectionDialog.createSelection(
				getComponent(), Msg
						.getString("ServiceContainerConsole.selectContainerType.title"), //$NON-NLS-1$
				Arrays.asList(factories), null);

		dialog.open();
		// Returns whatever the dialog holds as its selection after it closes; the caller treats
		// null as an aborted add.
		return (IFactory<IServiceContainerContainer>) dialog.getSelection();
	}

	protected boolean isElementSelected() {
		// Shared by the isEnabled checks and by no other logic in the actions.
		return getSelectionContainer() != null;
	}

	protected void onChange(AttributeChangedEvent event) {
		// When the set of containers changes, a full disarm and arm detaches removed containers
		// and attaches new ones.
		if ("containers".equals(event.getAttribute())) { //$NON-NLS-1$
			disarm();
			arm();
		}
		// Any attribute change can affect whether run, pause or stop are enabled, so the toolbar
		// is refreshed each time.
		if (toolbarWidgetImpl != null) {
			toolbarWidgetImpl.touchAll();
		}
	}

	/**
	 * Create a new container, add it to the registry and start it on request.
	 * Clear the reporter.
	 */
	protected void onElementAdd() {
		CommonServiceContainer container = null;
		try {
			container = createServiceContainer();
		} catch (ObjectCreationException e) {
			// Reports the cause when there is one, otherwise the exception's own message.
			Throwable rootCause = e.getCause() == null ? e : e.getCause();
			Reporter.get().reportMessage(
					Msg.getString("ServiceContainerConsole.report.title"), //$NON-NLS-1$
					Msg.getString("ServiceContainerConsole.reportCantCreateContainer", rootCause.getMessage()), //$NON-NLS-1$
					0);
			return;
		}
		if (container == null) {
			return;
		}
		// Reopens the properties dialog until the id is unused or the user leaves. For example, OK
		// with an id that is already registered reports the conflict and shows the same container
		// again for another try.
		while (true) {
			int result = PropertiesTools.showProperties(getComponent(),
					container, null, true);
			if (result == Window.OK) {
				if (ServiceContainerRegistry.get().lookupServiceContainer(
						container.getId()) != null) {
					Reporter
							.get()
							.reportMessage(
									Msg.getString("ServiceContainerConsole.report.title"), //$NON-NLS-1$
									Msg
											.getString(
													"ServiceContainerConsole.reportContainerAlreadyRegistered", container.getId()), //$NON-NLS-1$
									0);
				} else {
					break;
				}
			} else if (result == Window.CANCEL) {
				// On cancel, services already created through the dialog are unregistered; they
				// were not stored, since the container itself is never registered.
				for (IServiceContainerContext context : container
						.getServiceContainerContexts()) {
					for (IServiceContainerService service : context
							.getServiceContainerServices()) {
						context.unregisterServiceContainerService(service);
					}
				}
				return;
			} else {
				// Results other than OK and CANCEL return without unregistering the services.
				return;
			}
		}
		// Reached only after OK with an id that is not yet registered.
		clearReporter();
		ServiceContainerRegistry.get().registerServiceContainer(container);
		// Marked persistent only after registration, so an abandoned container is never flagged
		// persistent.
		container.setPersistent(true);
		if (container.isAutoStart()) {
			IMessage title = MessageTools.createMessage("", getLabel());
			IMessage msgText = Msg.getMessage("ServiceContainerConsole.queryAutostart"); //$NON-NLS-1$
			// Yes is the default answer; the container is started only when the user confirms.
			if (RequestConfirmation.requestYesNo(getApplicationWindow(), title,
					msgText, RequestConfirmation.OPTION_YES) == RequestConfirmation.OPTION_YES) {
				container.start();
			}
		}
		// Informs extensions only after the container is registered and possibly started.
		ServiceTools.extensionInsertServiceContainer(container);
	}

	/**
	 * Copies the selected container and add it as a new container to the
	 * registry. Clear the reporter.
	 */
	protected void onElementCopy() {
		IServiceContainerContainer container = getSelectionContainer();
		if (container == null) {
			return;
		}
		CommonServiceContainer containerCopy = copyServiceContainer(container);
		if (containerCopy == null) {
			return;
		}
		while (true) {
			int result = PropertiesTools
					.showProperties(
							getComponent(),
							containerCopy,
							Msg
									.getString(
											"ServiceContainerConsole.propertiesContainer.title", containerCopy.getId()), true); //$NON-NLS-1$
			// Unlike the add flow, only CANCEL leaves the loop here; every other result goes on to
			// the id check, and no services are unregistered on cancel.
			if (result == Window.CANCEL) {
				return;
			}
			if (ServiceContainerRegistry.get().lookupServiceContainer(
					containerCopy.getId()) != null) {
				Reporter
						.get()
						.reportMessage(
								Msg.getString("ServiceContainerConsole.report.title"), //$NON-NLS-1$
								Msg
										.getString(
												"ServiceContainerConsole.reportContainerAlreadyRegistered", containerCopy.getId()), //$NON-NLS-1$
								0);
			} else {
				break;
			}
		}
		clearReporter();
		ServiceContainerRegistry.get().registerServiceContainer(containerCopy);
		containerCopy.setPersistent(true);
		if (containerCopy.isAutoStart()) {
			IMessage title = MessageTools.createMessage("", getLabel());
			IMessage msgText = Msg.getMessage("ServiceContainerConsole.queryAutostart"); //$NON-NLS-1$
			if (RequestConfirmation.requestYesNo(getApplicationWindow(), title,
					msgText, RequestConfirmation.OPTION_YES) == RequestConfirmation.OPTION_YES) {
				containerCopy.start();
			}
		}
		ServiceTools.extensionInsertServiceContainer(containerCopy);
	}

	/**
	 * Stop and delete the selected container and remove it from the registry.
	 * Clear the reporter.
	 */
	protected void onElementDelete() {
		IServiceContainerContainer container = getSelectionContainer();
		if (container == null) {
			return;
		}
		IPresentationSupport presentation = PresentationAdapter.create(
				container, container.getId());
		// No is the default answer, so confirming deletion takes a deliberate choice.
		int answer = RequestConfirmation.requestYesNo(null, Msg
				.getMessage("ServiceContainerConsole.report.title"), Msg
				.getMessage(
						"ServiceContainerConsole.messageDeleteContainer", presentation.getLabel()), RequestConfirmation.OPTION_NO); //$NON-NLS-1$
		if (answer == RequestConfirmation.OPTION_YES) {
			clearReporter();
			// Stopped before it is unregistered and before extensions are told of its removal.
			container.stop();
			ServiceContainerRegistry.get().unregisterServiceContainer(container);
			ServiceTools.extensionDeleteServiceContainer(container);
		}
	}

	/**
	 * Change all properties of the selected container. If a new properties set
	 * is applied a running container will be restarted automatically.
	 */
	protected void onElementEdit() {
		IServiceContainerContainer container = getSelectionContainer();
		if (container == null) {
			return;
		}
		IPresentationSupport presentation = PresentationAdapter.create(
				container, container.getId());

		int result = PropertiesTools
				.showProperties(getComponent(),
						container,
						Msg
								.getString(
										"ServiceContainerConsole.propertiesContainer.title", presentation.getLabel()), true); //$NON-NLS-1$
		// Every result except CANCEL applies the change. A running container is stopped and
		// started again so the new properties take effect, and a failure there is printed while
		// extensions are still informed of the update.
		if (result != Window.CANCEL) {
			clearReporter();
			if (container.isStarted()) {
				try {
					container.stop();
					container.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			ServiceTools.extensionUpdateServiceContainer(container);
		}
	}

	/**
	 * Pause the selected container. Clear the reporter.
	 */
	protected void onElementPause() {
		IServiceContainerContainer container = getSelectionContainer();
		if (container == null) {
			return;
		}
		clearReporter();
		// Only a started container is suspended; otherwise only the reporter is cleared.
		if (container.isStarted()) {
			container.suspend();
		}
	}

	/**
	 * Start a stopped or suspended container. Clear the reporter.
	 */
	protected void onElementRun() {
		IServiceContainerContainer container = getSelectionContainer();
		if (container == null) {
			return;
		}
		clearReporter();
		// A started container, which can be suspended, is resumed; one that is not started is
		// started.
		if (container.isStarted()) {
			container.resume();
		} else {
			container.start();
		}
	}

	/**
	 * Stop the selected container. Clear the reporter.
	 */
	protected void onElementStop() {
		IServiceContainerContainer container = getSelectionContainer();
		if (container == null) {
			return;
		}
		clearReporter();
		container.stop();
	}

	/**
	 * Open the log dir.
	 */
	protected void onOpenLog() {
		IServiceContainerContainer sc = getSelectionContainer();
		if (sc == null) {
			return;
		}
		// A container without a logging decorator and one whose decorator has no log file both get
		// the same message.
		LoggingDecorator logging = ServiceContainerTools.getDecorator(sc, LoggingDecorator.class);
		if (logging == null) {
			Reporter.get().reportMessage(
					Msg.getString("ServiceContainerConsole.report.title"), //$NON-NLS-1$
					Msg.getString("ServiceContainerConsole.reportNoLoggingActive", sc.getId()), //$NON-NLS-1$
					0);
			return;
		}
		File root = logging.getFileHandlerFile();
		if (root == null) {
			Reporter.get().reportMessage(
					Msg.getString("ServiceContainerConsole.report.title"), //$NON-NLS-1$
					Msg.getString("ServiceContainerConsole.reportNoLoggingActive", sc.getId()), //$NON-NLS-1$
					0);
			return;
		}
		// Opens the directory that holds the log file; when the file has no parent, nothing is
		// opened.
		File dir = root.getParentFile();
		if (dir != null) {
			new ExplorerLauncher().launch(dir.getPath());
		}
	}

	/**
	 * @param root
	 *            The root to set.
	 */
	public void setRoot(IServiceContainerRegistry root) {
		// Disarms against the old registry before swapping, so no listener stays on objects that
		// are no longer shown. The tree input itself is set only in updateView.
		disarm();
		this.root = root;
		arm();
	}

	protected void updateView() {
		// Does nothing before createComponent has built the tree or after the tree is disposed.
		if (treeControl == null || treeControl.isDisposed()) {
			return;
		}
		disarm();
		// The tree root is a node that ServiceContainerRegistryNode.FACTORY builds for the current
		// registry, and the content provider expands it from there.
		treeViewer.setInput(CommonNode.getNode(null,
				ServiceContainerRegistryNode.FACTORY, getRoot()));
		arm();
	}

}
