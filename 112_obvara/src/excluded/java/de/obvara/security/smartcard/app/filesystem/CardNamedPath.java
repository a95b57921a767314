/*
 * Combines a required file name root with a file path below it. It is always absolute, and
 * getParent and resolve keep the root and change only the path; equality and hash use both parts.
 */
package de.obvara.security.smartcard.app.filesystem;

/**
 * A CardPath that consists of a {@link CardFileName} and a {@link CardFilePath}.
 * <p>
 * 
 * <pre>
 *  NamedPath = Root:&lt;cardFilePath&gt;
 * </pre>
 * 
 */
public class CardNamedPath extends CardFileSelector {

    private final CardFilePath path;

    private final CardFileName root;

    public CardNamedPath(CardFileName root, CardFilePath path) {
        super();
        // Only the root is required here.
        if (root == null) {
            throw new NullPointerException("root missing");
        }
        this.root = root;
        this.path = path;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CardNamedPath) {
            CardNamedPath that = (CardNamedPath) obj;
            return root.equals(that.getRoot())
                    && path.equals(that.getFilePath());
        }
        return false;
    }

    @Override
    public CardFileId getFileId() {
        return getFilePath().getFileId();
    }

    @Override
    public CardFileName getFileName() {
        return getRoot();
    }

    @Override
    public CardFilePath getFilePath() {
        return path;
    }

    @Override
    public CardFileSelector getParent() {
        // Same root with the path's parent, so a one-id path leaves an empty path under the root.
        return new CardNamedPath(root, path.getParent());
    }

    /**
     * @return the root
     */
    public CardFileName getRoot() {
        return root;
    }

    @Override
    public int hashCode() {
        // Sums the two hashes, matching equals on both parts.
        return root.hashCode() + path.hashCode();
    }

    @Override
    public boolean isAbsolute() {
        return true;
    }

    @Override
    public CardFileSelector resolve(CardFileSelector root) {
        if (root == null) {
            return null;
        }
        // A relative argument's ids are appended to the current path under the same root.
        return root.isAbsolute() ? root : new CardNamedPath(this.root, path
                .append(root.getFilePath()));
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        // The root's hex, a colon, then the colon-joined path.
        buffer.append(root.toString());
        buffer.append(":");

        buffer.append(path.toString());
        return buffer.toString();
    }
}
