package de.obvara.tools.linkednode;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A linked node whose target is a file; if the file is a directory, the node is a folder whose
 * nodes are the files in the directory (read when first asked for and again after
 * {@link #refresh(ILinkedNode)}), narrowed by the file filter of the nearest node that has one
 * (see {@link #setFileFilter(ILinkedNode, FileFilter)}).
 */
public class FileLinkedItem extends LinkedFolder implements ILinkedItem {

	/**
	 * Keys are weak, so a filter goes away with its node. Every access locks the map, since
	 * WeakHashMap is not synchronized.
	 */
	private static final Map<ILinkedNode, FileFilter> FILTERS = new WeakHashMap<>();

	/**
	 * The file filter for the files below <code>node</code>: that of the node or of its nearest
	 * folder that has one, null for all files.
	 */
	public static FileFilter getFileFilter(ILinkedNode node) {
		synchronized (FILTERS) {
			// The nearest filter up the parent chain wins, so a filter on a subfolder overrides
			// its folder's.
			for (ILinkedNode current = node; current != null; current = current.getParent()) {
				FileFilter filter = FILTERS.get(current);
				if (filter != null) {
					return filter;
				}
			}
		}
		return null;
	}

	/**
	 * True if <code>node</code> stands for a file or directory (its target is a file).
	 */
	public static boolean isPhysical(ILinkedNode node) {
		return node != null && node.getTarget() instanceof File;
	}

	/**
	 * True if <code>node</code> stands for no file (a folder or item of the tree only).
	 */
	public static boolean isVirtual(ILinkedNode node) {
		return node != null && !isPhysical(node);
	}

	/**
	 * Reads the files of <code>node</code> (a directory) again.
	 */
	public static void refresh(ILinkedNode node) {
		if (node instanceof FileLinkedItem) {
			((FileLinkedItem) node).refresh();
		}
	}

	/**
	 * Sets the file filter for the files below <code>node</code>; null removes it.
	 */
	public static void setFileFilter(ILinkedNode node, FileFilter filter) {
		synchronized (FILTERS) {
			if (filter == null) {
				FILTERS.remove(node);
			} else {
				FILTERS.put(node, filter);
			}
		}
	}

	private final LinkedItem keywords = new LinkedItem();

	private boolean loaded;

	public FileLinkedItem() {
		super();
	}

	@Override
	public void addNode(ILinkedNode node) {
		// A node is not added if another node already links to the same target. This reads the
		// directory first if it has not been read yet.
		if (!containsTarget(node)) {
			super.addNode(node);
		}
	}

	@Override
	public void addNodeAfter(ILinkedNode node, ILinkedNode reference) {
		if (!containsTarget(node)) {
			super.addNodeAfter(node, reference);
		}
	}

	@Override
	public void addNodeBefore(ILinkedNode node, ILinkedNode reference) {
		if (!containsTarget(node)) {
			super.addNodeBefore(node, reference);
		}
	}

	@Override
	public List<Keyword> getKeywords() {
		return keywords.getKeywords();
	}

	/**
	 * The label, else the name of the file.
	 */
	@Override
	public String getLabel() {
		String label = super.getLabel();
		if (label == null && getTarget() instanceof File) {
			return ((File) getTarget()).getName();
		}
		return label;
	}

	@Override
	public List<ILinkedNode> getNodes() {
		// A file that is not a directory has no nodes and is never listed.
		if (!isFolder()) {
			return new ArrayList<>();
		}
		// The check and the load run under one lock, so two threads don't read the directory
		// twice.
		synchronized (this) {
			if (!loaded) {
				load();
			}
		}
		return super.getNodes();
	}

	@Override
	public Class<?> getTargetType() {
		return File.class;
	}

	/**
	 * True if the file is a directory.
	 */
	@Override
	public boolean isFolder() {
		return getTarget() instanceof File && ((File) getTarget()).isDirectory();
	}

	/**
	 * Reads the files of the directory again.
	 */
	public void refresh() {
		synchronized (this) {
			loaded = false;
		}
		// The event is fired outside the lock. The next getNodes reads the directory again.
		triggerChanged(ATTR_NODES, null, null);
	}

	@Override
	public void setKeywords(List<?> newKeywords) {
		keywords.setKeywords(newKeywords);
		// The keywords live in a separate item, so the change is reported again with this node as
		// source.
		triggerChanged(LinkedItem.ATTR_KEYWORDS, null, getKeywords());
	}

	@Override
	public void setTarget(Object target) {
		// A new target makes the current listing stale.
		synchronized (this) {
			loaded = false;
		}
		super.setTarget(target);
	}

	/**
	 * True if the (read) nodes of this directory have a node of the target of
	 * <code>node</code>.
	 */
	private boolean containsTarget(ILinkedNode node) {
		if (node == null || node.getTarget() == null) {
			return false;
		}
		for (ILinkedNode existing : getNodes()) {
			// The node itself is not counted, so adding a node already present moves it instead of
			// dropping it.
			if (existing != node && node.getTarget().equals(existing.getTarget())) {
				return true;
			}
		}
		return false;
	}

	private void load() {
		// The list is filled directly, because addNode would call getNodes and so load again.
		List<ILinkedNode> nodes = basicGetNodes();
		synchronized (nodes) {
			for (ILinkedNode node : nodes) {
				// Old nodes are detached so they no longer point to this folder.
				node.setParent(null);
			}
			nodes.clear();
			// listFiles returns null if the target is no directory or can't be read; the folder
			// then stays empty.
			File[] files = ((File) getTarget()).listFiles(getFileFilter(this));
			if (files != null) {
				// Directories come first, then names in case-insensitive order, e.g. dir "b", then
				// "a.txt", then "B.txt".
				Arrays.sort(files, Comparator.comparing((File file) -> !file.isDirectory())
						.thenComparing(File::getName, String.CASE_INSENSITIVE_ORDER));
				for (File file : files) {
					FileLinkedItem node = new FileLinkedItem();
					node.setTarget(file);
					node.setParent(this);
					nodes.add(node);
				}
			}
		}
		// This is set even if listing failed, so the directory is read again only after refresh or
		// a new target.
		loaded = true;
	}
}
