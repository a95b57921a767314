package de.obvara.tools.template.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of a palette of template variables.
 */
public class TaggedStringPaletteContainer extends TaggedStringPaletteNode {

	/**
	 * Filled only by the constructors of child nodes through addChild, so the order is the order
	 * of creation.
	 */
	private final List<TaggedStringPaletteNode> children = new ArrayList<>();

	/**
	 * A root group.
	 */
	public TaggedStringPaletteContainer(String tag) {
		this(null, tag, null);
	}

	/**
	 * A root group with a label.
	 */
	public TaggedStringPaletteContainer(String tag, String label) {
		this(null, tag, label);
	}

	/**
	 * A group in <code>parent</code>.
	 */
	public TaggedStringPaletteContainer(TaggedStringPaletteContainer parent, String tag) {
		this(parent, tag, null);
	}

	/**
	 * A group in <code>parent</code> with a label.
	 */
	public TaggedStringPaletteContainer(TaggedStringPaletteContainer parent, String tag, String label) {
		super(parent, tag, label);
	}

	void addChild(TaggedStringPaletteNode child) {
		children.add(child);
	}

	/**
	 * The groups and expressions in this group, in order of creation.
	 */
	public List<TaggedStringPaletteNode> getChildren() {
		// A copy, so callers cannot add or remove children; a node joins a group only by being
		// created with it as parent.
		return new ArrayList<>(children);
	}
}
