package de.obvara.cloudsuite.gears.core.service.common.api;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of transport items; the items added here get this folder as parent.
 *
 * @see TransportItem
 */
public class TransportFolder extends TransportItem {

	private List<TransportItem> items = new ArrayList<>();

	public TransportFolder() {
		super();
	}

	public TransportFolder(String name) {
		super(name);
	}

	public void addItem(TransportItem item) {
		// The parent is set here only. setItems does not set parents, so only items added through
		// this method point back to this folder.
		item.setParent(this);
		items.add(item);
	}

	public List<TransportItem> getItems() {
		return items;
	}

	@Override
	public String getType() {
		return "f"; //$NON-NLS-1$
	}

	@Override
	public boolean isFolder() {
		return true;
	}

	/**
	 * A null list leaves the folder empty.
	 */
	public void setItems(List<TransportItem> items) {
		this.items = items == null ? new ArrayList<>() : items;
	}

}
