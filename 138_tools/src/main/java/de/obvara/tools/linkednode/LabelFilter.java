package de.obvara.tools.linkednode;

/**
 * Matches nodes by their label (see the modes of {@link Filter}).
 */
public class LabelFilter extends Filter {

	private final int mode;

	private final String text;

	public LabelFilter(int mode, String text) {
		super();
		this.mode = mode;
		this.text = text;
	}

	@Override
	public boolean matches(ILinkedNode node) {
		// A node without a label matches only a null text.
		return compare(mode, node.getLabel(), text);
	}
}
