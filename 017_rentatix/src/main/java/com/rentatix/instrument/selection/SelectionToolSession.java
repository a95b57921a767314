package com.rentatix.instrument.selection;

import com.rentatix.application.tool.CommonTool;
import com.rentatix.application.tool.CommonToolSession;
import com.rentatix.claptz.application.model.IViewPart;
import com.rentatix.claptz.common.ui.ISelection;
import com.rentatix.claptz.common.ui.ISelectionSupport;
import com.rentatix.claptz.common.ui.ListSelection;
import com.rentatix.claptz.common.ui.SingleObjectSelection;

import de.obvara.processor.document.model.IViewer;
import de.obvara.swt.control.edget.EdgetEvent;
import de.obvara.swt.control.gedit.GEditControl;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.wrapper.AttributeChangeListener;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;

public abstract class SelectionToolSession extends CommonToolSession {

	public static final String VIEWER_ATTR_ACTIVE_ELEMENT = "activeElement";

	/**
	 * Listens only for changes of the viewer attribute "selection".
	 */
	private final INotificationListener listenerSelectionChange = new AttributeChangeListener("selection") {
		public void handleAttributeChange(AttributeChangedEvent event) {
			ISelection oldSelection = (ISelection) event.getOldValue();
			ISelection newSelection = (ISelection) event.getNewValue();
			onSelectionChanged(oldSelection, newSelection);
		}
	};

	private Object activeElement;

	/**
	 * Set on press when the selection was already changed, so the release does not change it a
	 * second time.
	 */
	private boolean selectionPerformedOnPress;

	private IDecomposer decomposer;

	/**
	 * @param tool
	 * @param viewer
	 */
	public SelectionToolSession(CommonTool tool, IViewer viewer) {
		super(tool, viewer);
	}

	/**
	 * Do something on press that is specific to the tool
	 * 
	 * @param item
	 * @param event
	 */
	protected void basicMousePressed(Object item, EdgetEvent event) {
		// no specific implementation
	}

	/**
	 * Do something on release that is specific to the tool
	 * 
	 * @param item
	 * @param event
	 */
	protected void basicMouseReleased(EdgetEvent event, Object item) {
		// no specific implementation
	}

	protected abstract IDecomposer createDecomposer();

	/**
	 * Create a new selection object from list of newly selected elements. By
	 * taking into account the current state of the events modifier keys, this
	 * may be a union, intersection, exclusion of the old and new selection.
	 * 
	 * @param items
	 * @param isPopup
	 * @param isControlDown
	 * @param isShiftDown
	 */
	protected ISelection createSelection(List items, boolean isPopup, boolean isControlDown, boolean isShiftDown) {
		ISelection selectionCurrent = null;
		if (getViewer() instanceof ISelectionSupport) {
			selectionCurrent = ((ISelectionSupport) getViewer()).getSelection();
		}
		// The returned list is changed in place below.
		List listCurrent = getSelectedElements(selectionCurrent);
		List listNew = items;
		if (listNew == null) {
			listNew = new ArrayList<Object>();
		}
		// Shift with one new element selects the range from the active element to it, taken as all
		// elements within the union of both bounds.
		if (isShiftDown && getActiveElement() != null && listNew.size() == 1) {
			Shape shape = createShape(getActiveElement(), listNew.get(0));
			if (shape != null) {
				listNew = getDecomposer().getElementsWithin(shape);
			}
		}
		// Popup with control drops already selected elements from the new list; without control a
		// popup over the current selection keeps it unchanged.
		if (isPopup) {
			if (isControlDown) {
				Iterator it = listNew.iterator();
				while (it.hasNext()) {
					Object elementNew = it.next();
					if (listCurrent.contains(elementNew)) {
						it.remove();
					}
				}
			} else {
				if (listCurrent.containsAll(listNew)) {
					listNew.clear();
				} else {
					listCurrent.clear();
				}
			}
		} else {
			// Control toggles: elements already selected are removed from both lists, so they end
			// up unselected.
			if (isControlDown) {
				Iterator it = listNew.iterator();
				while (it.hasNext()) {
					Object elementNew = it.next();
					if (listCurrent.contains(elementNew)) {
						listCurrent.remove(elementNew);
						it.remove();
					}
				}
			} else {
				listCurrent.clear();
			}
		}
		// Returns null when nothing is left, which clears the viewer selection.
		if (listCurrent.isEmpty()) {
			if (listNew.isEmpty()) {
				return null;
			}
			return new ListSelection(listNew);
		}
		if (listNew.isEmpty()) {
			return new ListSelection(listCurrent);
		}
		return mergeSelections(listCurrent, listNew);
	}

	/**
	 * Create a new selection object from a clicked on selection element.
	 * 
	 * @param element
	 * @param event
	 */
	protected ISelection createSelection(Object element, EdgetEvent event) {
		List listNew = new ArrayList();
		listNew.add(element);
		return createSelection(listNew, event.isPopupEvent(), event.isControlDown(), event.isShiftDown());
	}

	/**
	 * Activate the selection tool for creating a rectangle
	 * 
	 * @param event
	 */
	protected void createSelectionRectangle(EdgetEvent event) {
		GEditControl gedit = (GEditControl) ((IViewPart) getViewer()).getComponent().getImpl();
		// Paint mask 2 is passed unchanged to the edget.
		new RectSelector(gedit.getCanvas(), 2) {
			@Override
			protected void onMouseUp(EdgetEvent event) {
				// The selection is made before the base release handling and dispose.
				rectangleSelected(getShape(), event);
				super.onMouseUp(event);
				dispose();
			};
		}.handleEvent(event);
	}

	protected Shape createShape(Object start, Object end) {
		Rectangle2D bounds1 = getDecomposer().getBounds(start);
		Rectangle2D bounds2 = getDecomposer().getBounds(end);
		if (bounds1 == null || bounds2 == null) {
			return null;
		}
		// Cloned so the decomposer's own bounds are not enlarged.
		Rectangle2D union = (Rectangle2D) bounds1.clone();
		union.add(bounds2);
		return union;
	}

	protected Object getActiveElement() {
		return activeElement;
	}

	/**
	 * Created once on first use and reused for the rest of the session.
	 */
	protected IDecomposer getDecomposer() {
		if (decomposer == null) {
			decomposer = createDecomposer();
		}
		return decomposer;
	}

	protected List getSelectedElements() {
		ISelection current = null;
		if (getViewer() instanceof ISelectionSupport) {
			current = ((ISelectionSupport) getViewer()).getSelection();
		}
		return getSelectedElements(current);
	}

	/**
	 * The elements of the given selection or a new empty list
	 * 
	 * @param current
	 */
	protected List getSelectedElements(ISelection current) {
		// Gives a new empty list for a null or empty selection, so callers may always add or
		// remove.
		if (current != null && !current.isEmpty()) {
			return current.getElements();
		}
		return new ArrayList();
	}

	/**
	 * true if an item is in the current selection
	 * 
	 * @param item
	 */
	protected boolean isSelected(Object item) {
		if (!(getViewer() instanceof ISelectionSupport)) {
			return false;
		}
		ISelectionSupport selectionSupport = (ISelectionSupport) getViewer();
		ISelection current = selectionSupport.getSelection();
		if (current == null || current.isEmpty()) {
			return false;
		}
		List result = current.getElements();
		return result.contains(item);
	}

	protected boolean isSelectionPerformedOnPress() {
		return selectionPerformedOnPress;
	}

	protected ISelection mergeSelections(List listCurrent, List listNew) {
		List result = new ArrayList();
		result.addAll(listCurrent);
		result.addAll(listNew);
		return new ListSelection(result);
	}

	/**
	 * Pressed on a model element
	 * 
	 * @param event
	 * @param item
	 */
	protected void mousePressed(EdgetEvent event, Object item) {
		// Reset on every press so the release decides again.
		setSelectionPerformedOnPress(false);
		if (useSelectionRectangle(item)) {
			setActiveElement(null);
			if (event.isPopupEvent()) {
				// dont't do anything, wait until release
				event.consume();
			} else {
				createSelectionRectangle(event);
			}
		} else {
			if (item == null) {
				setViewerSelection(null);
				setSelectionPerformedOnPress(true);
			} else {
				// Pressing on an element already selected keeps the selection, so a drag can move
				// it; only the activation changes.
				if (!getSelectedElements().contains(item)) {
					setViewerSelection(createSelection(item, event));
					setSelectionPerformedOnPress(true);
					toggleActivation(item);
				} else {
					toggleActivation(item);
				}
			}
		}
		// do tool specific actions
		basicMousePressed(item, event);
		// The event is left unconsumed only for presses on empty space, so the viewer can scroll.
		if (!event.isConsumed() && !useScroll(item)) {
			event.consume();
		}
	}

	/**
	 * Released on a model element
	 * 
	 * @param event
	 * @param item
	 */
	protected void mouseReleased(EdgetEvent event, Object item) {
		// Release does the selecting only when the press did not.
		if (!isSelectionPerformedOnPress()) {
			if (item == null) {
				setViewerSelection(null);
				setActiveElement(null);
			} else {
				setViewerSelection(createSelection(item, event));
				toggleActivation(item);
			}
		}
		// do tool specific actions
		basicMouseReleased(event, item);
	}

	protected void onActivationChanged(Object oldElement, Object newElement) {
		if (oldElement != null) {
			redraw(oldElement);
		}
		if (newElement != null) {
			redraw(newElement);
		}
	}

	protected void onKeyUp(EdgetEvent event) {
		if (event.character == SWT.ESC) {
			setViewerSelection(null);
			event.consume();
		}
	}

	/**
	 * Clicked on the representation of an item
	 */
	protected void onMouseDown(EdgetEvent event) {
		Object item = getDecomposer().getElementAt(event.x, event.y);
		mousePressed(event, item);
	}

	protected void onMouseUp(EdgetEvent event) {
		Object item = getDecomposer().getElementAt(event.x, event.y);
		mouseReleased(event, item);
	}

	/**
	 * Triggered when the viewers selection changes
	 * 
	 * @param oldSelection
	 * @param newSelection
	 */
	protected void onSelectionChanged(ISelection oldSelection, ISelection newSelection) {
		List oldErrors = new ArrayList();
		if (oldSelection != null) {
			oldErrors.addAll(oldSelection.getElements());
		}
		List newErrors = new ArrayList();
		if (newSelection != null) {
			newErrors.addAll(newSelection.getElements());
		}
		List union = new ArrayList();
		union.addAll(oldErrors);
		union.addAll(newErrors);
		redraw(union);
		// An empty selection clears the active element; otherwise the active element is kept if
		// still selected.
		if (newSelection == null || newSelection.isEmpty()) {
			setActiveElement(null);
		} else {
			toggleActivation(null);
		}
	}

	/**
	 * Shift and popup are passed as false, so a rectangle never makes a range selection.
	 */
	protected void rectangleSelected(Shape shape, EdgetEvent event) {
		ISelection selectionNew = createSelection(getDecomposer().getElementsWithin(shape), false,
				event.isControlDown(), false);
		// An empty rectangle falls back to a click on the element under the release point.
		if (selectionNew == null || selectionNew.isEmpty()) {
			// select instead the element under the event
			Object item = getDecomposer().getElementAt(event.x, event.y);
			if (item != null) {
				selectionNew = new SingleObjectSelection(item);
			}
		}
		setViewerSelection(selectionNew);
		setSelectionPerformedOnPress(true);
		toggleActivation(null);
	}

	protected void redraw(List items) {
		for (Object item : items) {
			redraw(item);
		}
	}

	protected void redraw(Object item) {
		Rectangle2D r = getDecomposer().getBounds(item);
		if (r == null) {
			return;
		}
		((IViewPart) getViewer()).getComponent().redraw(r.getMinX(), r.getMinY(), r.getWidth(),
				r.getHeight(), false);
	}

	protected void setActiveElement(Object newElement) {
		Object oldElement = getActiveElement();
		this.activeElement = newElement;
		getViewer().setAttribute(VIEWER_ATTR_ACTIVE_ELEMENT, newElement);
		// Identity compare; only a different object triggers the repaint of old and new.
		if (oldElement != getActiveElement()) {
			onActivationChanged(oldElement, getActiveElement());
		}
	}

	protected void setSelectionPerformedOnPress(boolean selectionPerformedOnPress) {
		this.selectionPerformedOnPress = selectionPerformedOnPress;
	}

	/**
	 * Triggers the viewer to update the selection
	 * 
	 * @param selection
	 *            A non null selection or null to clear the viewers selection
	 */
	protected void setViewerSelection(ISelection selection) {
		if (!(getViewer() instanceof ISelectionSupport)) {
			return;
		}
		ISelectionSupport selectionSupport = (ISelectionSupport) getViewer();
		ISelection current = selectionSupport.getSelection();
		// Equal selections are not set again, which avoids a needless change notification.
		boolean isEqual = (current == selection || current != null && selection != null && current.equals(selection));
		if (!isEqual) {
			selectionSupport.setSelection(selection);
		}
	}

	@Override
	public void start() {
		super.start();
		// Registers the decomposer so others can find it through the viewer.
		Decomposer.setCurrent(getViewer(), getDecomposer());
		// follow the viewers selection changes
		getViewer().addNotificationListener(AttributeChangedEvent.ID, listenerSelectionChange);
	}

	@Override
	public void stop() {
		// Clears the selection first while the listener is still registered, so the changed
		// elements are repainted.
		setViewerSelection(null);
		// unregister the decomposer from the viewer
		Decomposer.setCurrent(getViewer(), null);
		// stop following viewers selection changes
		getViewer().removeNotificationListener(AttributeChangedEvent.ID, listenerSelectionChange);
		super.stop();
	}

	/**
	 * Set the activation on item. If item is null the current activation is
	 * kept while it is still selected. Otherwise the last selected element is
	 * activated, or none if the selection is empty.
	 * 
	 * @param item
	 *            An element to activate or null
	 */
	protected void toggleActivation(Object item) {
		// take only items that are selected
		List elements = getSelectedElements();
		if (item == null) {
			item = getActiveElement();
		}
		// Example: with selection [a, b, c] and active element x not among them, c becomes active.
		if (item != null && elements.contains(item)) {
			setActiveElement(item);
		} else {
			int count = elements.size();
			if (count > 0) {
				// take the last element of selection
				setActiveElement(elements.get(count - 1));
			} else {
				setActiveElement(null);
			}
		}
	}

	/**
	 * true if item would not implement a selectable item.
	 * 
	 * @param item
	 */
	protected boolean useScroll(Object item) {
		// True only for presses on empty space while no rectangle is used.
		return item == null && !useSelectionRectangle(item);
	}

	/**
	 * true if pressing on item should start a selection rectangle.
	 * 
	 * @param item
	 */
	protected boolean useSelectionRectangle(Object item) {
		return false;
	}

}
