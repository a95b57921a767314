package de.obvara.tools.locator;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.function.Consumer;

/**
 * Visits all resources (not directories) below a locator, depth first and in
 * name order; a locator that is no directory is visited itself.
 */
public class LocatorWalker {

	/**
	 * A visited resource.
	 */
	public static class Node {

		/**
		 * The parent node, null for the start.
		 */
		public final Node parent;

		/**
		 * The locator of the resource.
		 */
		public final ILocator locator;

		/**
		 * The depth below the start locator (0 for the start).
		 */
		public final int depth;

		protected Node(Node parent, ILocator locator, int depth) {
			super();
			this.parent = parent;
			this.locator = locator;
			this.depth = depth;
		}
	}

	private final ILocator locator;

	public LocatorWalker(ILocator locator) {
		super();
		this.locator = locator;
	}

	/**
	 * Call {@code consumer} for each resource.
	 * 
	 * @param consumer
	 * @throws IOException
	 */
	public void forEach(Consumer<Node> consumer) throws IOException {
		try {
			// The consumer cannot throw a checked IOException, so it may wrap one in an
			// UncheckedIOException; it is unwrapped below so callers see the original checked
			// exception.
			walk(new Node(null, locator, 0), consumer);
		} catch (UncheckedIOException e) {
			throw e.getCause();
		}
	}

	public ILocator getLocator() {
		return locator;
	}

	protected void walk(Node node, Consumer<Node> consumer) throws IOException {
		if (!node.locator.isDirectory()) {
			// A non-directory locator that does not exist is skipped silently, so a missing start
			// locator visits nothing.
			if (node.locator.exists()) {
				consumer.accept(node);
			}
			return;
		}
		ILocator[] children = node.locator.listLocators(null);
		// A null listing ends this branch without visiting anything.
		if (children == null) {
			return;
		}
		// Null names sort first, so the sort does not fail on a child without a name.
		Arrays.sort(children, Comparator.comparing(ILocator::getName,
				Comparator.nullsFirst(Comparator.naturalOrder())));
		for (ILocator child : children) {
			// Depth grows by one per level; children of the start have depth 1.
			walk(new Node(node, child, node.depth + 1), consumer);
		}
	}
}
