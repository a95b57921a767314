/*
 * One key/value pair of a map node. The entry takes its children and container status from the
 * wrapped value node and keeps a link back to the owning map node.
 */
package com.rentatix.developer.explorer.model;

import de.obvara.tools.string.StringTools;

public class MapEntryTreeNode extends CommonTreeNode {
	private final MapTreeNode mapTreeNode;

	final Object key;

	final ITreeNode value;

	public MapEntryTreeNode(ITreeNodeFactory factory, MapTreeNode mapTreeNode, Object key,
			ITreeNode value) {
		super(factory);
		this.mapTreeNode = mapTreeNode;
		this.key = key;
		this.value = value;
	}

	@Override
	public ITreeNode[] getChildren() {
		return value.getChildren();
	}

	public Object getKey() {
		return key;
	}

	@Override
	public String getLabel() {
		
		// A container entry shows only its key, for example "items". A leaf entry shows the key,
		// "=", then the value's label.
		if (isContainer()) {
			return StringTools.safeString(key);
		}
		return StringTools.safeString(key) + "=" + value.getLabel();
	}

	public MapTreeNode getMapTreeNode() {
		return mapTreeNode;
	}

	@Override
	public Object getObject() {
		// Returns the value's node, not the raw map value.
		return value;
	}

	public Object getValue() {
		return value;
	}

	@Override
	public boolean isContainer() {
		return value.isContainer();
	}

}
