package de.obvara.tools.linkednode;

/**
 * Matches items that have a keyword of a domain whose value fits (see the modes of
 * {@link Filter}).
 */
public class KeywordFilter extends Filter {

	private final String domain;

	private final int mode;

	private final String value;

	public KeywordFilter(String domain, int mode, String value) {
		super();
		// A null domain means the empty domain, i.e. keywords given without one.
		this.domain = domain == null ? "" : domain; //$NON-NLS-1$
		this.mode = mode;
		this.value = value;
	}

	@Override
	public boolean matches(ILinkedNode node) {
		// Only items have keywords; folders never match.
		if (!(node instanceof ILinkedItem)) {
			return false;
		}
		for (Keyword keyword : ((ILinkedItem) node).getKeywords()) {
			if (keyword.getDomain().equals(domain) && compare(mode, keyword.getValue(), value)) {
				return true;
			}
		}
		return false;
	}
}
