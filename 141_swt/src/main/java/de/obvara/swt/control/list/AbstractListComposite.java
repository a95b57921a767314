package de.obvara.swt.control.list;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.INotificationListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;

/**
 * A vertical list of rich element controls (one per data object, created by the
 * {@link IListElementFactory} or {@link #createListElement(Object)}). A click selects an element
 * ({@link SelectEvent}), a double click opens it ({@link OpenEvent}); the subclasses decide how
 * many elements may be selected. An empty list shows the empty list message.
 */
public abstract class AbstractListComposite extends Composite {

	private Comparator comparator;

	/**
	 * Runs parallel to elements: index i of one belongs to index i of the other. Elements the
	 * factory skipped with null are in neither list, and the empty list element is in neither.
	 */
	private final List<Object> data = new ArrayList<Object>();

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	private final List<Control> elements = new ArrayList<Control>();

	/**
	 * Never null; the setter turns null into an empty string.
	 */
	private String emptyListMessage = "";

	private IListElementFactory listElementFactory;

	public AbstractListComposite(Composite parent, int style) {
		super(parent, style);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 1;
		setLayout(layout);
		setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
	}

	public void addOpenListener(INotificationListener listener) {
		dispatcher.addNotificationListener(OpenEvent.ID, listener);
	}

	public void addSelectionListener(INotificationListener listener) {
		dispatcher.addNotificationListener(SelectEvent.ID, listener);
	}

	/**
	 * @return the control shown for an empty list
	 */
	protected Control createEmptyListElement() {
		SimpleListElement element = new SimpleListElement(this, SWT.NONE);
		element.setPresentation(emptyListMessage, null);
		return element;
	}

	/**
	 * @return the control for <code>element</code>, by default made by the list element factory
	 */
	protected Control createListElement(Object element) {
		// Without a factory the label is String.valueOf(element), so a null element shows as the
		// text "null".
		if (listElementFactory == null) {
			SimpleListElement control = new SimpleListElement(this, SWT.NONE);
			control.setPresentation(String.valueOf(element), null);
			return control;
		}
		return listElementFactory.createControl(this, element);
	}

	/**
	 * @return the data object shown at <code>index</code>
	 */
	protected Object getElementData(int index) {
		return data.get(index);
	}

	protected int getElementCount() {
		return data.size();
	}

	public String getEmptyListMessage() {
		return emptyListMessage;
	}

	/**
	 * @return the data objects in the order shown
	 */
	public List<Object> getListData() {
		return Collections.unmodifiableList(data);
	}

	/**
	 * React to a click on the element at <code>index</code>.
	 * 
	 * @param toggle
	 *            <code>true</code> if the control key was held
	 */
	protected abstract void handleClick(int index, boolean toggle);

	/**
	 * @return <code>true</code> if the element at <code>index</code> is selected
	 */
	protected abstract boolean isSelectedIndex(int index);

	private void hookElement(Control control, final int index) {
		// Hooked on the element and all its descendants, because a mouse event goes to the child
		// under the pointer, not to the element.
		Listener listener = new Listener() {
			@Override
			public void handleEvent(org.eclipse.swt.widgets.Event event) {
				// Only a left button press selects. MOD1 is the platform's primary modifier (Ctrl,
				// Command on macOS) and becomes the toggle flag.
				if (event.type == SWT.MouseDown && event.button == 1) {
					// The index is fixed when the element is hooked; it stays right only because
					// setListData rebuilds every control together with data.
					handleClick(index, (event.stateMask & SWT.MOD1) != 0);
				} else if (event.type == SWT.MouseDoubleClick) {
					dispatcher.triggerEvent(new OpenEvent(AbstractListComposite.this,
							data.get(index)));
				}
			}
		};
		control.addListener(SWT.MouseDown, listener);
		control.addListener(SWT.MouseDoubleClick, listener);
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				hookElement(child, index);
			}
		}
	}

	/**
	 * Select the first element (nothing for an empty list).
	 */
	public void selectFirst() {
		if (!data.isEmpty()) {
			selectIndex(0);
		}
	}

	/**
	 * Select the element with the data object <code>object</code>, if it is listed.
	 */
	public void selectObject(Object object) {
		int index = data.indexOf(object);
		if (index >= 0) {
			selectIndex(index);
		}
	}

	/**
	 * Make <code>index</code> the (only) selection.
	 */
	protected abstract void selectIndex(int index);

	/**
	 * Sort the data objects with <code>comparator</code> when they are set.
	 */
	public void setComparator(Comparator comparator) {
		this.comparator = comparator;
	}

	public void setEmptyListMessage(String emptyListMessage) {
		this.emptyListMessage = emptyListMessage == null ? "" : emptyListMessage;
	}

	/**
	 * Show <code>listData</code>; the selection is cleared.
	 */
	@SuppressWarnings("unchecked")
	public void setListData(List<?> listData) {
		// Tracked elements are disposed first, then every remaining child, which includes the
		// empty list element that is not tracked.
		for (Control control : elements) {
			control.dispose();
		}
		for (Control child : getChildren()) {
			child.dispose();
		}
		elements.clear();
		data.clear();
		// Copied so that sorting never reorders the caller's list; null is shown as an empty list.
		List<Object> sorted = new ArrayList<Object>(listData == null ? Collections.emptyList()
				: listData);
		if (comparator != null) {
			Collections.sort(sorted, comparator);
		}
		// Cleared before the new controls exist, since old selection indexes would otherwise point
		// into the new list.
		clearSelection();
		if (sorted.isEmpty()) {
			// The empty list element gets no click handling; a subclass may return null to show
			// nothing.
			Control empty = createEmptyListElement();
			if (empty != null) {
				empty.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
			}
		}
		for (Object element : sorted) {
			Control control = createListElement(element);
			if (control == null) {
				continue;
			}
			control.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
			// Hooked before data.add, so data.size() is this element's index. Skipped elements
			// leave no gap: with three objects and the second skipped, the others get indexes 0
			// and 1.
			hookElement(control, data.size());
			data.add(element);
			elements.add(control);
		}
		// The width is fixed to the parent's client width and the height computed for it, so
		// wrapping descriptions make the list taller, not wider.
		Point size = computeSize(getParent().getClientArea().width, SWT.DEFAULT);
		setSize(size);
		layout(true, true);
	}

	public void setListElementFactory(IListElementFactory listElementFactory) {
		this.listElementFactory = listElementFactory;
	}

	protected abstract void clearSelection();

	/**
	 * Report the selection change of the element at <code>index</code>.
	 */
	protected void triggerSelect(int index) {
		// A negative index reports a null data object.
		dispatcher.triggerEvent(new SelectEvent(this, index < 0 ? null : data.get(index)));
	}

	/**
	 * Show the selection state of every element.
	 */
	protected void updateSelection() {
		for (int i = 0; i < elements.size(); i++) {
			Control control = elements.get(i);
			// A list element colors its children as well; any other control only gets its
			// background set.
			if (control instanceof AbstractListElement) {
				((AbstractListElement) control).setSelected(isSelectedIndex(i));
			} else {
				control.setBackground(getDisplay().getSystemColor(
						isSelectedIndex(i) ? SWT.COLOR_LIST_SELECTION
								: SWT.COLOR_LIST_BACKGROUND));
			}
		}
	}

	public void removeOpenListener(INotificationListener listener) {
		dispatcher.removeNotificationListener(OpenEvent.ID, listener);
	}

	public void removeSelectionListener(INotificationListener listener) {
		dispatcher.removeNotificationListener(SelectEvent.ID, listener);
	}

	/**
	 * Unused by the list itself; for subclasses reporting other events.
	 */
	protected void triggerEvent(Event event) {
		dispatcher.triggerEvent(event);
	}

}
