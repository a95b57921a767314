package de.obvara.tools.linkednode;

import java.util.ArrayList;
import java.util.List;

/**
 * The conjunction of filters: a node matches if it matches all of them.
 */
public class AndFilter extends Filter {

	private final List<Filter> operands = new ArrayList<>();

	public AndFilter() {
		super();
	}

	/**
	 * Null filters are dropped, so matches never meets a null operand.
	 */
	public synchronized void addFilter(Filter filter) {
		if (filter != null) {
			operands.add(filter);
		}
	}

	/**
	 * True if there is at least one filter.
	 */
	public synchronized boolean hasOperands() {
		return !operands.isEmpty();
	}

	@Override
	public synchronized boolean matches(ILinkedNode node) {
		// With no operands every node matches. The first failing filter ends the loop.
		for (Filter filter : operands) {
			if (!filter.matches(node)) {
				return false;
			}
		}
		return true;
	}

	public synchronized void removeFilter(Filter filter) {
		operands.remove(filter);
	}
}
