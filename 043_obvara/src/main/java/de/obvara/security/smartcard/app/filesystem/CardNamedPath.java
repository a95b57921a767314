package de.obvara.security.smartcard.app.filesystem;

/**
 * A relative full objectSelector to a file object on a card.
 * <p>
 * {@link CardNamedPath}s are {@link CardFilePath}s with a prefix identifying
 * the card application scope to which the path is relative to. This prefix is
 * given by a AID.
 */
public class CardNamedPath extends CardFileSelector {

	/**
	 * Never null, as the constructor rejects it; path is not checked.
	 */
	private final CardFileName root;

	private final CardFilePath path;

	public CardNamedPath(CardFileName root, CardFilePath path) {
		super();
		if (root == null) {
			throw new NullPointerException("root missing");//$NON-NLS-1$
		}
		this.root = root;
		this.path = path;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof CardNamedPath) {
			CardNamedPath otherPath = (CardNamedPath) obj;
			// Compares root first, then path, with the path's own element by element equality.
			return root.equals(otherPath.getRoot())
					&& path.equals(otherPath.getFilePath());
		} else {
			return false;
		}
	}

	@Override
	public CardFileId getFileId() {
		return getFilePath().getFileId();
	}

	/**
	 * This implementation of the abstract method in {@link CardFileSelector}
	 * will return the root here.
	 * 
	 * @return The root AID describing this whole named path.
	 */
	@Override
	public CardFileName getFileName() {
		return getRoot();
	}

	@Override
	public CardFilePath getFilePath() {
		return path;
	}

	/**
	 * The named path with the same root and the parent of the file path.
	 * <p>
	 * {@inheritDoc}
	 */
	@Override
	public CardFileSelector getParent() {
		// Same root with the path shortened by one; an empty path throws.
		return new CardNamedPath(root, path.getParent());
	}

	/**
	 * The AID describing the root of this file/app structure on the card.
	 * 
	 * @return The AID describing the root of this file/app structure on the
	 *         card.
	 */
	public CardFileName getRoot() {
		return root;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		return root.hashCode() + path.hashCode();
	}

	/**
	 * A named path is always absolute.
	 * 
	 * @return {@code true}
	 */
	@Override
	public boolean isAbsolute() {
		// Always absolute, because the root name fixes the start.
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public CardFileSelector resolve(CardFileSelector other) {
		if (other == null) {
			return null;
		}
		if (other.isAbsolute()) {
			return other;
		}
		// Relative parts extend the path below the same root.
		return new CardNamedPath(root, path.append(other.getFilePath()));
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Prints as name hex, ":" and path, e.g. a name followed by ":3F00:2F02".
		sb.append(root.toString());
		sb.append(":");
		sb.append(path.toString());
		return sb.toString();
	}

}
