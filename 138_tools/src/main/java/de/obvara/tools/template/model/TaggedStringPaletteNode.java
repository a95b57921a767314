package de.obvara.tools.template.model;

/**
 * A node of a palette of template variables offered to the user for tagged strings (templates
 * with tags "${expression}"): a group or an expression, identified by a tag and shown with a
 * label. A node is added to its parent group when it is created.
 */
public abstract class TaggedStringPaletteNode {

	private final String label;

	private final TaggedStringPaletteContainer parent;

	private final String tag;

	protected TaggedStringPaletteNode(TaggedStringPaletteContainer parent, String tag, String label) {
		super();
		this.parent = parent;
		this.tag = tag;
		this.label = label;
		// The node joins its parent while being constructed, before any subclass constructor body
		// runs; with a null parent it is a root that no group lists.
		if (parent != null) {
			parent.addChild(this);
		}
	}

	/**
	 * The label shown, the tag if there is no label.
	 */
	public String getLabel() {
		// An empty label also falls back to the tag.
		return label == null || label.isEmpty() ? tag : label;
	}

	/**
	 * The group of this node, null for the root.
	 */
	public TaggedStringPaletteContainer getParent() {
		return parent;
	}

	public String getTag() {
		return tag;
	}

	@Override
	public String toString() {
		return getLabel();
	}
}
