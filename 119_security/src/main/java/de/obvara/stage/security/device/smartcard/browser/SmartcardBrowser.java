/*
 * Shows the smartcard device provider as a single-column JFace tree inside an SWT view, with a
 * dynamic popup menu and one registered action. basicStart looks up the provider and registers the
 * actions. createComponent then builds the composite and tree, and updateView sets the tree input
 * to a node wrapping that provider. The content provider arms every node it hands to the viewer,
 * and the input itself, with one shared listener for attribute-changed events, tracked in the
 * armed set. Those events refresh the matching tree element, and replacing the input disarms every
 * tracked object first. The "featurelist" action is routed through EditorAction to performAction,
 * which connects the selected device's card in shared mode.
 */
package de.obvara.stage.security.device.smartcard.browser;

import com.rentatix.application.processor.IndependentViewer;
import com.rentatix.claptz.application.ui.ILayoutInfo;
import com.rentatix.claptz.application.ui.TileLayoutInfo;
import com.rentatix.claptz.common.ui.swt.SWTComponent;
import com.rentatix.claptz.common.widget.IWidgetDefinition;
import com.rentatix.claptz.common.widget.WidgetDefinitionRegistry;
import com.rentatix.claptz.common.widget.WidgetTools;
import com.rentatix.claptz.tools.ui.swt.IMenuCustomizer;
import com.rentatix.claptz.tools.ui.swt.SWTStageTools;

import de.obvara.app.activity.common.IComponent;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.smartcard.device.SmartcardDevice;
import de.obvara.security.device.smartcard.device.SmartcardDeviceProvider;
import de.obvara.security.device.tree.DeviceNode;
import de.obvara.security.device.tree.DeviceProviderNode;
import de.obvara.security.smartcard.card.CardTools;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.tools.action.Action;
import de.obvara.tools.action.IActionRegistry;
import de.obvara.tools.action.StandardActionRegistry;
import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.PresentationLabelProvider;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.tree.CommonNode;
import de.obvara.tools.ui.Toolkit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeColumnViewerLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * A view supporting browsing smartcard devices.
 */
public class SmartcardBrowser extends IndependentViewer implements
		IMenuCustomizer {

	/*
	 * An anonymous listener for tree nodes.
	 */
	private final INotificationListener listenerTreeNode = new INotificationListener() {
		// The refresh is wrapped in a Runnable and handed to invokeUpdate, so by the time it runs
		// the view may already be gone; that is why the tree is checked for null or disposal
		// first.
		public void handleEvent(final Event event) {
			Toolkit.get().invokeUpdate(new Runnable() {
				public void run() {
					if (null == SmartcardBrowser.this.treeControl
							|| SmartcardBrowser.this.treeControl.isDisposed()) {
						return;
					}
					Object source = event.getSource();
					// Identity comparison: an event whose source is the root provider object
					// refreshes the whole tree, while any other source refreshes only that element
					// and its subtree.
					if (source == getRoot()) {
						treeViewer.refresh();
					} else {
						treeViewer.refresh(source);
					}
				}
			});
		}
	};

	/*
	 * Label provider
	 */
	private PresentationLabelProvider labelProvider;

	/*
	 * Content Provider
	 */
	private final ITreeContentProvider treeContentProvider = new ITreeContentProvider() {

		public void dispose() {
		}

		// Arms each child as the viewer asks for it, so only nodes that have actually been shown
		// get listeners; a node without children returns null and nothing is armed.
		public Object[] getChildren(Object parentElement) {
			CommonNode node = (CommonNode) parentElement;
			Object[] children = node.getChildren();
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					CommonNode commonNode = (CommonNode) children[i];
					arm(commonNode);
				}
			}
			return children;
		}

		// Same arming as getChildren, applied to the top-level children of the input node.
		public Object[] getElements(Object inputElement) {
			CommonNode node = (CommonNode) inputElement;
			Object[] children = node.getChildren();
			for (int i = 0; i < children.length; i++) {
				CommonNode commonNode = (CommonNode) children[i];
				arm(commonNode);
			}
			return children;
		}

		public Object getParent(Object element) {
			CommonNode node = (CommonNode) element;
			return node.getParent();
		}

		public boolean hasChildren(Object element) {
			CommonNode node = (CommonNode) element;
			return node.hasChildren();
		}

		// Called by setInput: all subscriptions on the old tree are removed before the new input
		// is armed, so no listener stays attached to nodes that are no longer displayed.
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			if (oldInput != null) {
				disarm();
			}
			if (newInput != null) {
				arm((INotificationSupport) newInput);
			}
		}
	};

	/**
	 * Set in basicStart; it stays null until the view has started.
	 */
	private IDeviceProvider root;

	/**
	 * The main view component.
	 */
	protected Tree treeControl;

	/**
	 * The tree viewer used to navigate the devices.
	 */
	protected TreeViewer treeViewer;

	/**
	 * The column used by the tree viewer
	 */
	protected TreeViewerColumn treeViewerColumn;

	/**
	 * Only a default; declareActions replaces it with whatever registry is passed in.
	 */
	private IActionRegistry actionRegistry = new StandardActionRegistry();

	/**
	 * The message bundle to get externalized strings from.
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * The symbolic name used to get an icon for this part.
	 */
	public static final String ICON_NAME = "icons/search"; //$NON-NLS-1$

	/**
	 * Internal bookkeeping.
	 * <p>
	 * A set of monitored objects
	 */
	private final Set armed = new HashSet();

	/**
	 * Create a new instance of {@link SmartcardBrowser}.
	 * 
	 * @param factory
	 *            The owning factory
	 */
	public SmartcardBrowser(IFactory factory) {
		super(factory);
	}

	/**
	 * Does nothing before the view is started or for an object already in armed, so repeated
	 * getChildren calls during refreshes add the listener at most once per object.
	 */
	protected void arm(INotificationSupport toMonitor) {
		if (!isStarted() || armed.contains(toMonitor)) {
			return;
		}
		armed.add(toMonitor);
		toMonitor.addNotificationListener(AttributeChangedEvent.ID,
				listenerTreeNode);
	}

	@Override
	protected void basicStart() throws Exception {
		// The root must be resolved before components are built, because updateView wraps
		// getRoot() as the tree input.
		super.basicStart();
		root = (SmartcardDeviceProvider) DeviceTools
				.toDeviceProvider(SmartcardDeviceProvider.class);
		declareActions(getActionRegistry());
	}

	/**
	 * The label provider is created before createTreeControl, because the column's label provider
	 * wraps it; updateView runs last, since it needs treeControl to exist.
	 */
	public void createComponent(IComponent parent) {
		Composite impl = (Composite) parent.getImpl();
		labelProvider = new PresentationLabelProvider(impl.getDisplay());
		labelProvider.setIconSize(EnumIconSize.MEDIUM);

		Composite composite = new Composite(impl, SWT.NONE);
		GridLayout gl = new GridLayout(1, false);
		SWTTools.configureLayout(gl, false);
		composite.setLayout(gl);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(gd);
		setComponent(new SWTComponent(composite));

		createTreeControl(composite);
		updateView();
	}

	private void createTreeControl(Composite impl) {
		// SWT.MULTI allows several selected items, but getSelection only ever reports the first
		// one.
		treeControl = new Tree(impl, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		treeControl.setLayoutData(gd);
		treeControl.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				// A click on empty space clears the selection, so a later "featurelist" action
				// finds no DeviceNode and does nothing.
				TreeItem item = treeControl.getItem(new Point(e.x, e.y));
				if (null == item) {
					treeViewer.setSelection(null);
				}
			}
		});

		treeViewer = new TreeViewer(treeControl);
		treeViewerColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
		// Keeps the only column as wide as the tree on every resize, so labels use the full width.
		treeControl.addListener(SWT.Resize, new Listener() {
			public void handleEvent(org.eclipse.swt.widgets.Event event) {
				treeViewerColumn.getColumn().setWidth(
						treeControl.getBounds().width);
			}
		});

		treeViewerColumn.setLabelProvider(new TreeColumnViewerLabelProvider(
				labelProvider));
		treeViewer.setContentProvider(treeContentProvider);
		treeViewer.setColumnProperties(new String[] { "label" }); //$NON-NLS-1$
		// The menu is rebuilt on demand and calls back into customizeMenu with this view as the
		// customizer.
		SWTStageTools.createDynamicPopupMenu(treeControl, this);
	}

	public void customizeMenu(Menu menu) {
		// Menu content comes from a widget definition registered under this fixed id; if none is
		// registered, the menu is left untouched.
		IWidgetDefinition widgetDefinition = WidgetDefinitionRegistry.get()
				.getWidgetDefinition(
						"de.obvara.widget.security.device.smartcard.browser"); //$NON-NLS-1$
		if (null != widgetDefinition) {
			WidgetTools.build(null, menu, widgetDefinition, null);
		}
	}

	public void declareActions(IActionRegistry actionRegistry) {
		// Storing the passed registry here makes getActionRegistry return it; the action id must
		// match the string tested in performAction.
		this.actionRegistry = actionRegistry;
		Action action = new EditorAction("featurelist", this); //$NON-NLS-1$
		action.setLabel(Msg.getString(
				"SmartcardBrowser.LabelFeaturelist", new Object[] {})); //$NON-NLS-1$
		actionRegistry.registerAction(action);
	}

	/*
	 * Impl of tree viewer part. Helpers.
	 */

	protected void disarm() {
		// The copy is taken because disarm(INotificationSupport) also removes from armed;
		// iterating armed directly while it shrinks would throw ConcurrentModificationException.
		List toDisarm = new ArrayList(armed);
		armed.clear();
		for (Iterator iter = toDisarm.iterator(); iter.hasNext();) {
			INotificationSupport toDisarm_ = (INotificationSupport) iter.next();
			disarm(toDisarm_);
		}
	}

	/**
	 * Removes the attribute-changed listener and drops the object from bookkeeping, so a later arm
	 * call can subscribe it again.
	 */
	protected void disarm(INotificationSupport toMonitor) {
		toMonitor.removeNotificationListener(AttributeChangedEvent.ID,
				listenerTreeNode);
		armed.remove(toMonitor);
	}

	public IActionRegistry getActionRegistry() {
		return actionRegistry;
	}

	/**
	 * @see de.obvara.tools.presentation.IPresentable#getIconName()
	 */
	public String getIconName() {
		return ICON_NAME;
	}

	/**
	 * @see de.obvara.tools.presentation.IPresentable#getLabel()
	 */
	public String getLabel() {
		return Msg.getString("SmartcardBrowser.label", new Object[] {}); //$NON-NLS-1$
	}

	/**
	 * @see com.rentatix.claptz.application.ui.ILayoutInfoSupport#getLayoutInfo()
	 */
	public ILayoutInfo getLayoutInfo() {
		return new TileLayoutInfo("WSW"); //$NON-NLS-1$
	}

	public IDeviceProvider getRoot() {
		return root;
	}

	protected Object getSelection() {
		// Before createTreeControl has run there is no viewer, so the answer is null.
		if (null == treeViewer) {
			return null;
		}
		IStructuredSelection selection = (IStructuredSelection) treeViewer
				.getSelection();
		return selection.getFirstElement();
	}

	/**
	 * Every action id is reported as enabled, whatever the functor call.
	 */
	public boolean isEnabledAction(String actionId, IFunctorCall functorCall) {
		return true;
	}

	public Object performAction(String actionId) {
		// Only "featurelist" has an effect; every path returns null.
		if ("featurelist".equals(actionId)) {
			Object selection = getSelection();
			// A non-DeviceNode selection, including null or an empty selection, ends the action
			// quietly.
			if (!(selection instanceof DeviceNode)) {
				return null;
			}
			DeviceNode node = (DeviceNode) selection;
			// The node's object is cast to SmartcardDevice, so device nodes under this tree are
			// expected to wrap smartcard devices.
			SmartcardDevice device = (SmartcardDevice) node.getObject();
			ICard card = device.getCardTerminal().getCard();
			// When the terminal yields no card, nothing is connected.
			if (card == null) {
				return null;
			}
			try {
				// Exceptions from the connect are printed and not rethrown, so the action still
				// returns null.
				CardTools.connectShared(card, 200);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return null;
	}

	protected void updateView() {
		// Bails out if the component has not been created or has been disposed.
		if (null == treeControl || treeControl.isDisposed()) {
			return;
		}
		treeControl.setVisible(true);
		((GridData) treeControl.getLayoutData()).exclude = false;
		treeControl.getParent().layout(true);
		// setInput triggers inputChanged, which disarms the previous tree and arms the freshly
		// built root node.
		treeViewer.setInput(CommonNode.getNode(null, DeviceProviderNode.FACTORY, getRoot()));
	}

	/**
	 * The default action for the view part gets its functionality from the
	 * {@link SmartcardBrowser}.
	 */
	public class EditorAction extends Action {

		public EditorAction(String id, Object owner) {
			super(id, owner);
		}

		/**
		 * The enablement is delegated to
		 * {@link SmartcardBrowser#isEnabledAction(String, IFunctorCall)}
		 */
		public boolean isEnabled(IFunctorCall functorCall) {
			// Uses this action's id, so the same EditorAction class can serve any id declared in
			// declareActions.
			return isEnabledAction(getId(), functorCall);
		}

		/**
		 * The action functionality is delegated to
		 * {@link SmartcardBrowser#performAction(String)}
		 */
		public Object perform() {
			return performAction(getId());
		}

	}
}
