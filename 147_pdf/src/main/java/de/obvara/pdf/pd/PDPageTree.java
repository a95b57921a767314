package de.obvara.pdf.pd;

import java.util.ArrayList;
import java.util.List;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * An inner node of the page tree (/Type /Pages) holding kids and the count
 * of pages below it.
 */
public class PDPageTree extends PDPageNode {

	/** Creates page tree nodes. */
	public static final MetaClass<PDPageTree> META = new MetaClass<PDPageTree>(PDPageTree.class) {
		@Override
		protected Class<? extends PDPageTree> doResolveClass(COSObject object) {
			// Any dictionary resolves to a page tree here; /Type is not checked at this point.
			return object.asDictionary() == null ? null : PDPageTree.class;
		}
	};

	public static final COSName CN_Type_Pages = COSName.constant("Pages"); //$NON-NLS-1$

	public static final COSName DK_Kids = COSName.constant("Kids"); //$NON-NLS-1$

	public static final COSName DK_Count = COSName.constant("Count"); //$NON-NLS-1$

	public static final COSName DK_Type = PDObject.DK_Type;

	protected PDPageTree(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedType() {
		return CN_Type_Pages;
	}

	@Override
	protected void initializeFromScratch() {
		super.initializeFromScratch();
		// A new node starts with no kids and /Count 0, so later changeCount calls add to a correct
		// base.
		cosSetField(DK_Kids, COSArray.create());
		// Zero matches the empty /Kids array above.
		cosSetField(DK_Count, COSInteger.create(0));
	}

	@Override
	public boolean isPage() {
		return false;
	}

	/**
	 * The /Kids array (created when missing).
	 *
	 * @return the kids
	 */
	public COSArray cosGetKids() {
		// This getter writes: a missing or non-array /Kids is replaced by an empty array stored in
		// the node, so callers can add to the returned array directly.
		COSArray kids = cosGetField(DK_Kids).asArray();
		if (kids == null) {
			kids = COSArray.create();
			cosSetField(DK_Kids, kids);
		}
		return kids;
	}

	/**
	 * The kids as {@link PDPageNode} objects.
	 *
	 * @return the kids
	 */
	public List<PDPageNode> getKids() {
		COSArray kids = cosGetKids();
		List<PDPageNode> result = new ArrayList<PDPageNode>(kids.size());
		for (int i = 0; i < kids.size(); i++) {
			// Kids that resolve to no page node are dropped, so this list can be shorter than
			// /Kids and its indexes need not match array indexes.
			PDPageNode node = PDPageNode.META.createFromCos(kids.get(i));
			if (node != null) {
				result.add(node);
			}
		}
		return result;
	}

	@Override
	public int getCount() {
		COSObject count = cosGetField(DK_Count);
		// A stored numeric /Count wins; only without one is the count summed from the kids,
		// recursively.
		if (count instanceof de.obvara.pdf.cos.COSNumber) {
			return ((de.obvara.pdf.cos.COSNumber) count).intValue();
		}
		int result = 0;
		for (PDPageNode kid : getKids()) {
			result += kid.getCount();
		}
		return result;
	}

	/**
	 * Adds delta to the count of this node and all its ancestors.
	 *
	 * @param delta the change
	 */
	protected void changeCount(int delta) {
		PDPageTree node = this;
		int depth = 0;
		// At most 64 nodes are updated, so a /Parent chain that loops still ends.
		while (node != null && depth++ < 64) {
			node.cosSetField(DK_Count, COSInteger.create(node.getCount() + delta));
			node = node.getParent();
		}
	}

	/**
	 * Appends node as the last kid.
	 *
	 * @param node the new node
	 */
	public void addNode(PDPageNode node) {
		addNode(cosGetKids().size(), node);
	}

	/**
	 * Inserts node as kid at index.
	 *
	 * @param index the kid index
	 * @param node the new node
	 */
	public void addNode(int index, PDPageNode node) {
		if (node == null) {
			return;
		}
		COSArray kids = cosGetKids();
		// Taken before removal, because removing the node shifts the later kids one place left.
		int oldIndex = indexOf(node);
		int oldSize = kids.size();
		PDPageTree oldParent = node.getParent();
		if (oldParent != null) {
			oldParent.removeNode(node);
		}
		// If the node was already a kid before the target, removing it shifted the target down by
		// one. Example: kids [A,B,C], move A to index 2: after removal [B,C], index becomes 1,
		// giving [B,A,C].
		if (oldIndex >= 0 && oldIndex < index && kids.size() < oldSize) {
			index--;
		}
		// An index out of range appends.
		if (index < 0 || index > kids.size()) {
			index = kids.size();
		}
		// The node must be indirect so /Kids holds a reference and the node can point back through
		// /Parent.
		node.cosGetObject().beIndirect();
		// the parent is set first, so that a stale parent is not pulled into the document
		node.setParent(this);
		kids.add(index, node.cosGetObject());
		// The whole page count of the node is added, so inserting a subtree adds all its pages to
		// this node and every ancestor.
		changeCount(node.getCount());
	}

	/**
	 * Inserts node directly after the kid reference (at the end when
	 * reference is no kid of this node).
	 *
	 * @param node the new node
	 * @param reference a kid of this node
	 */
	public void addNodeAfter(PDPageNode node, PDPageNode reference) {
		int index = indexOf(reference);
		if (index < 0) {
			addNode(node);
		} else {
			addNode(index + 1, node);
		}
	}

	/**
	 * Inserts node directly before the kid reference.
	 *
	 * @param node the new node
	 * @param reference a kid of this node
	 */
	public void addNodeBefore(PDPageNode node, PDPageNode reference) {
		int index = indexOf(reference);
		// An unknown reference inserts at the front, unlike addNodeAfter, which appends.
		addNode(index < 0 ? 0 : index, node);
	}

	protected int indexOf(PDPageNode node) {
		if (node == null) {
			return -1;
		}
		COSArray kids = cosGetKids();
		for (int i = 0; i < kids.size(); i++) {
			// Compared by identity of the dereferenced COS object, since two wrappers can share
			// one object; the result is an index into /Kids, not into getKids().
			if (kids.get(i).dereference() == node.cosGetObject()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Removes the kid node.
	 *
	 * @param node a kid of this node
	 * @return true if removed
	 */
	public boolean removeNode(PDPageNode node) {
		int index = indexOf(node);
		if (index < 0) {
			return false;
		}
		cosGetKids().remove(index);
		node.setParent(null);
		changeCount(-node.getCount());
		return true;
	}

	/**
	 * The page with the zero based index below this node, or null.
	 *
	 * @param index the page index
	 * @return the page
	 */
	public PDPage getPageAt(int index) {
		if (index < 0) {
			return null;
		}
		for (PDPageNode kid : getKids()) {
			int count = kid.getCount();
			// The index is relative to this node. Example: kid counts 3 and 5, index 4: the first
			// kid is skipped, leaving index 1 in the second.
			if (index < count) {
				if (kid.isPage()) {
					return (PDPage) kid;
				}
				return ((PDPageTree) kid).getPageAt(index);
			}
			index -= count;
		}
		return null;
	}

	/**
	 * All pages below this node in order.
	 *
	 * @return the pages
	 */
	public List<PDPage> getPages() {
		List<PDPage> result = new ArrayList<PDPage>();
		collectPages(result, 0);
		return result;
	}

	protected void collectPages(List<PDPage> result, int depth) {
		// Recursion stops below depth 64, so a looping tree ends; pages deeper down are left out
		// of the result.
		if (depth > 64) {
			return;
		}
		for (PDPageNode kid : getKids()) {
			if (kid.isPage()) {
				result.add((PDPage) kid);
			} else {
				((PDPageTree) kid).collectPages(result, depth + 1);
			}
		}
	}

	public PDPage getFirstPage() {
		for (PDPageNode kid : getKids()) {
			if (kid.isPage()) {
				return (PDPage) kid;
			}
			PDPage page = ((PDPageTree) kid).getFirstPage();
			if (page != null) {
				return page;
			}
		}
		return null;
	}

	public PDPage getLastPage() {
		List<PDPageNode> kids = getKids();
		for (int i = kids.size() - 1; i >= 0; i--) {
			PDPageNode kid = kids.get(i);
			if (kid.isPage()) {
				return (PDPage) kid;
			}
			PDPage page = ((PDPageTree) kid).getLastPage();
			if (page != null) {
				return page;
			}
		}
		return null;
	}

	/**
	 * The first page after the kid node below this tree or its ancestors.
	 *
	 * @param node a kid
	 * @return the next page or null
	 */
	protected PDPage getNextPage(PDPageNode node) {
		List<PDPageNode> kids = getKids();
		// When node is not in the list, the index is -1 and the scan starts at the first kid.
		int index = kids.indexOf(node);
		for (int i = index + 1; i < kids.size(); i++) {
			PDPageNode kid = kids.get(i);
			if (kid.isPage()) {
				return (PDPage) kid;
			}
			PDPage page = ((PDPageTree) kid).getFirstPage();
			if (page != null) {
				return page;
			}
		}
		PDPageTree parent = getParent();
		// No depth limit applies on this walk up the parents.
		return parent == null ? null : parent.getNextPage(this);
	}

	protected PDPage getPreviousPage(PDPageNode node) {
		List<PDPageNode> kids = getKids();
		// When node is not in the list, the index is -1, the loop does not run and the search goes
		// straight to the parent.
		int index = kids.indexOf(node);
		for (int i = index - 1; i >= 0; i--) {
			PDPageNode kid = kids.get(i);
			if (kid.isPage()) {
				return (PDPage) kid;
			}
			PDPage page = ((PDPageTree) kid).getLastPage();
			if (page != null) {
				return page;
			}
		}
		PDPageTree parent = getParent();
		return parent == null ? null : parent.getPreviousPage(this);
	}

	/**
	 * The document of this tree; for a tree not yet in a document null.
	 */
	@Override
	public PDDocument getDoc() {
		return super.getDoc();
	}

	static boolean isPagesDict(COSDictionary dict) {
		return CN_Type_Pages.equals(dict.get(DK_Type));
	}
}
