/*
 * Holds a card file path as a list of file ids. Paths are built from byte pairs, from every
 * four-hex-digit run in a string, or from given ids. append, getParent and resolve work on a copy
 * from getFileIds and return a new path, leaving this one unchanged. A path counts as absolute
 * when it starts with the master file id; equality compares ids in order, and the hash comes from
 * the colon-joined text.
 */
package de.obvara.security.smartcard.app.filesystem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The smart cards path representation.
 * <p>
 * Like file paths in directory systems, the cards file structure consists of
 * paths, separated by :
 * <p>
 * 
 * <pre>
 * 'DF01:ef02'
 * </pre>
 * <p>
 * 
 */
public class CardFilePath extends CardFileSelector implements Iterable<CardFileId> {

    /**
	 * The card file path referencing the root.
	 */
    public static final CardFilePath ROOT = new CardFilePath(CardFileId.MF);

    /**
     * Finds each run of four hex digits and ignores what lies between, so "DF01:ef02" and
     * "DF01ef02" both give two ids.
     */
    private static final Pattern SplitPattern = Pattern.compile("([0-9a-fA-F]{4})");

    /**
     * Id order runs from the outermost file to the target.
     */
    private final List<CardFileId> path;

    /**
     * An empty path; getFileId and getParent throw on it.
     */
    public CardFilePath() {
        super();
        this.path = new ArrayList<CardFileId>(1);
    }

    public CardFilePath(byte[] path) {
        super();
        assert path != null;
        this.path = new ArrayList<CardFileId>((path.length + 1) / 2);
        // An empty array means the master file alone.
        if (path.length == 0) {
            this.path.add(CardFileId.MF);
        }
        for (int i = 0; i < path.length; i += 2) {
            // An odd trailing byte becomes a one-byte id, e.g. {3F,00,DF} gives two ids.
            if ((path.length - i) == 1) {
                this.path.add(new CardFileId(path[i]));
            } else {
                this.path.add(new CardFileId(path[i], path[i + 1]));
            }
        }
    }

    public CardFilePath(CardFileId id) {
        super();
        this.path = new ArrayList<CardFileId>(1);
        this.path.add(id);
    }

    public CardFilePath(CardFileId id1, CardFileId id2) {
        super();
        this.path = new ArrayList<CardFileId>(2);
        this.path.add(id1);
        this.path.add(id2);
    }

    protected CardFilePath(List<CardFileId> path) {
        super();
        // Stores the list without copying; the callers in this class pass fresh copies.
        this.path = path;
    }

    public CardFilePath(String path) {
        super();
        Matcher matcher = SplitPattern.matcher(path);
        this.path = new ArrayList<CardFileId>(4);
        while (matcher.find()) {
            this.path.add(new CardFileId(matcher.group()));
        }
        // Text without any four-hex-digit run, e.g. "xyz", is rejected.
        if (this.path.isEmpty()) {
            throw new IllegalArgumentException("illegal path item count");
        }
    }

    /**
     * Append path item to the receiver.
     * <p>
     * 
     * @param id
     *            id of the cardFile item to append
     * 
     * @return A new CardFilePath object where the given file id is appended to
     *         <code>this</code>.
     * 
     */
    public CardFilePath append(CardFileId id) {
        List<CardFileId> result = getFileIds();
        // A null id is ignored and gives an equal copy.
        if (id != null) {
            result.add(id);
        }
        return new CardFilePath(result);
    }

    /**
     * Append <code>path</code> to <code>this</code>.
     * <p>
     * 
     * @param path
     *            The relative file path to append to <code>this</code>.
     * 
     * @return A new CardFilePath object where the given file path is appended to
     *         <code>this</code>.
     * 
     */
    public CardFilePath append(CardFilePath path) {
        List<CardFileId> result = getFileIds();
        result.addAll(path.getFileIds());
        return new CardFilePath(result);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CardFilePath) {
            CardFilePath that = (CardFilePath) obj;
            // Sizes must match before ids are compared in order.
            if (that.size() != size()) {
                return false;
            }
            List<CardFileId> thatPath = that.getFileIds();
            for (int i = 0; i < size(); i++) {
                if (!path.get(i).equals(thatPath.get(i))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public byte[] getBytes() {
        // Two bytes per id, the first two of each id's bytes.
        byte[] bytes = new byte[size() * 2];
        for (int i = 0; i < path.size(); i++) {
            byte[] element = path.get(i).getBytes();
            bytes[2 * i] = element[0];
            bytes[2 * i + 1] = element[1];
        }
        return bytes;
    }

    @Override
    public CardFileId getFileId() {
        // The last id; an empty path throws.
        return path.get(size() - 1);
    }

    public List<CardFileId> getFileIds() {
        // A copy, so changes to it do not reach this path.
        return new ArrayList<CardFileId>(path);
    }

    @Override
    public CardFileName getFileName() {
        return null;
    }

    @Override
    public CardFilePath getFilePath() {
        return this;
    }

    @Override
    public CardFilePath getParent() {
        List<CardFileId> paths = getFileIds();
        // Drops the last id; a one-id path gives an empty path and an empty path throws.
        paths.remove(paths.size() - 1);
        return new CardFilePath(paths);
    }

    @Override
    public int hashCode() {
        // Hashes the colon-joined text, e.g. "DF01:EF02".
        return toString().hashCode();
    }

    @Override
    public boolean isAbsolute() {
        // True exactly when the first id equals the master file id.
        return startsWith(ROOT);
    }

    @Override
    public Iterator<CardFileId> iterator() {
        return path.iterator();
    }

    @Override
    public CardFileSelector resolve(CardFileSelector root) {
        if (root == null) {
            return null;
        }
        // An absolute argument replaces this path; a relative one has its ids appended after this
        // path's ids.
        if (root.isAbsolute()) {
            return root;
        }
        List<CardFileId> result = getFileIds();
        result.addAll(root.getFilePath().getFileIds());
        return new CardFilePath(result);
    }

    public int size() {
        return path.size();
    }

    public boolean startsWith(CardFilePath prefix) {
        // A longer prefix never matches; an empty prefix always does.
        if (prefix.size() > size()) {
            return false;
        }
        List<CardFileId> thatPath = prefix.getFileIds();
        for (int i = 0; i < thatPath.size(); i++) {
            if (!path.get(i).equals(thatPath.get(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        for (CardFileId fileId : path) {
            // Colons go only between ids, never first.
            if (buffer.length() != 0) {
                buffer.append(":");
            }
            buffer.append(fileId);
        }
        return buffer.toString();
    }

}
