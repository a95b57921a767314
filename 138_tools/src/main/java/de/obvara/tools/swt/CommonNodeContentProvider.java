package de.obvara.tools.swt;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Control;

import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.tree.CommonNode;

/**
 * Tree content of {@link CommonNode}s: the input is the (invisible) root node. The provider
 * listens to the nodes it has handed out and refreshes them in the viewer when they change.
 */
public class CommonNodeContentProvider implements ITreeContentProvider {

	/**
	 * Nodes that already carry listenNode; each node is kept once, compared by identity.
	 */
	private final List<CommonNode> armed = new ArrayList<>();

	private final INotificationListener<Event> listenNode = new INotificationListener<Event>() {
		@Override
		public void handleEvent(final Event event) {
			onNodeChanged(event.getSource());
		}
	};

	private StructuredViewer viewer;

	public CommonNodeContentProvider() {
		super();
	}

	private void arm(Object[] nodes) {
		for (Object node : nodes) {
			if (!(node instanceof CommonNode)) {
				continue;
			}
			synchronized (armed) {
				// Identity rather than equals, so a node handed out again by getChildren does not
				// get the listener a second time.
				if (armed.stream().anyMatch(known -> known == node)) {
					continue;
				}
				armed.add((CommonNode) node);
			}
			((CommonNode) node).addNotificationListener(AttributeChangedEvent.ID, listenNode);
		}
	}

	private void disarm() {
		List<CommonNode> nodes;
		// Copies and clears under the lock, then unregisters outside it, so no node call runs
		// while armed is held.
		synchronized (armed) {
			nodes = new ArrayList<>(armed);
			armed.clear();
		}
		for (CommonNode node : nodes) {
			node.removeNotificationListener(AttributeChangedEvent.ID, listenNode);
		}
	}

	@Override
	public void dispose() {
		disarm();
		viewer = null;
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if (!(parentElement instanceof CommonNode)) {
			return new Object[0];
		}
		Object[] children = ((CommonNode) parentElement).getChildren();
		arm(children);
		return children;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof CommonNode) {
			// The root is armed as well, so a change of the input itself refreshes the whole tree
			// (see onNodeChanged).
			arm(new Object[] { inputElement });
		}
		return getChildren(inputElement);
	}

	@Override
	public Object getParent(Object element) {
		if (element instanceof CommonNode) {
			return ((CommonNode) element).getParent();
		}
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		return element instanceof CommonNode && ((CommonNode) element).hasChildren();
	}

	@Override
	public void inputChanged(Viewer newViewer, Object oldInput, Object newInput) {
		// The listeners on the old input's nodes are dropped; the new nodes are armed as the
		// viewer asks for their children.
		disarm();
		this.viewer = newViewer instanceof StructuredViewer ? (StructuredViewer) newViewer : null;
	}

	/**
	 * Refreshes <code>node</code> (the whole tree for the input) in the UI thread.
	 */
	protected void onNodeChanged(final Object node) {
		// Read once, because dispose or inputChanged may set viewer to null in the meantime.
		final StructuredViewer current = viewer;
		if (current == null) {
			return;
		}
		Control control = current.getControl();
		if (control == null || control.isDisposed()) {
			return;
		}
		// Events may arrive on any thread, so the refresh is posted to the UI thread; the control
		// can be disposed by then and is checked again.
		control.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (current.getControl().isDisposed()) {
					return;
				}
				if (node == current.getInput()) {
					current.refresh();
				} else {
					current.refresh(node);
				}
			}
		});
	}
}
