package de.obvara.swt.control.list;

import org.eclipse.swt.widgets.Composite;

/**
 * A list composite where at most one element is selected.
 */
public class SingleSelectListComposite extends AbstractListComposite {

	/**
	 * -1 means nothing is selected; setListData resets to it through clearSelection.
	 */
	private int selection = -1;

	public SingleSelectListComposite(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void clearSelection() {
		selection = -1;
	}

	/**
	 * @return the data object of the selected element, <code>null</code> for none
	 */
	public Object getSelection() {
		return selection < 0 ? null : getElementData(selection);
	}

	public int getSelectionIndex() {
		return selection;
	}

	@Override
	protected void handleClick(int index, boolean toggle) {
		// The toggle flag is ignored: a click never deselects, and clicking the selected element
		// sends no event.
		if (index != selection) {
			selectIndex(index);
		}
	}

	@Override
	protected boolean isSelectedIndex(int index) {
		return index == selection;
	}

	@Override
	protected void selectIndex(int index) {
		selection = index;
		updateSelection();
		triggerSelect(index);
	}

}
