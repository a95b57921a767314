package de.obvara.tools.template.model;

/**
 * A template variable of a palette: its tag is the expression, inserted as "${expression}".
 */
public class TaggedStringPaletteExpression extends TaggedStringPaletteNode {

	/**
	 * The variable <code>expression</code> in <code>parent</code>.
	 */
	public TaggedStringPaletteExpression(TaggedStringPaletteContainer parent, String expression) {
		this(parent, expression, null);
	}

	/**
	 * The variable <code>expression</code> in <code>parent</code> with a label.
	 */
	public TaggedStringPaletteExpression(TaggedStringPaletteContainer parent, String expression,
			String label) {
		super(parent, expression, label);
	}

	/**
	 * The text inserted into a template: "${expression}".
	 */
	public String getTaggedString() {
		// Example: the tag "user.name" gives "${user.name}"; a null tag gives "${null}".
		return "${" + getTag() + "}"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
