package de.obvara.swt.control.list;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.swt.widgets.Composite;

/**
 * A list composite where any number of elements is selected: a click toggles the element.
 */
public class MultiSelectListComposite extends AbstractListComposite {

	/**
	 * A sorted set, so getSelection returns the data objects in list order, e.g. indexes added as
	 * 4, 1 give objects 1, 4.
	 */
	private final Set<Integer> selection = new TreeSet<Integer>();

	public MultiSelectListComposite(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void clearSelection() {
		selection.clear();
	}

	/**
	 * @return the data objects of the selected elements in list order
	 */
	@SuppressWarnings("unchecked")
	public <T> List<T> getSelection() {
		List<T> result = new ArrayList<T>();
		for (Integer index : selection) {
			result.add((T) getElementData(index));
		}
		return result;
	}

	@Override
	protected void handleClick(int index, boolean toggle) {
		// Every click toggles, whether or not the toggle flag is set: remove fails only when the
		// index was unselected, and then it is added.
		if (!selection.remove(index)) {
			selection.add(index);
		}
		updateSelection();
		// Also reported when the click deselected the element.
		triggerSelect(index);
	}

	@Override
	protected boolean isSelectedIndex(int index) {
		return selection.contains(index);
	}

	/**
	 * Add <code>index</code> to the selection.
	 */
	@Override
	protected void selectIndex(int index) {
		selection.add(index);
		updateSelection();
		triggerSelect(index);
	}

}
