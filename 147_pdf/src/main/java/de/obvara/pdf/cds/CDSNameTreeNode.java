package de.obvara.pdf.cds;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;

/**
 * A node of a name tree: a dictionary with /Names (leaf: key, value, key,
 * value...) or /Kids (intermediate), keys sorted by byte order.
 */
public class CDSNameTreeNode implements Iterable<CDSNameTreeEntry> {

	public static final COSName DK_Names = COSName.constant("Names"); //$NON-NLS-1$

	public static final COSName DK_Kids = COSName.constant("Kids"); //$NON-NLS-1$

	public static final COSName DK_Limits = COSName.constant("Limits"); //$NON-NLS-1$

	/**
	 * The node over dict, or null.
	 *
	 * @param dict the node dictionary
	 * @return the node
	 */
	public static CDSNameTreeNode createFromCos(COSDictionary dict) {
		return dict == null ? null : new CDSNameTreeNode(dict);
	}

	/**
	 * A new, empty root that is a leaf.
	 *
	 * @return the node
	 */
	public static CDSNameTreeNode createRootLeaf() {
		COSDictionary dict = COSDictionary.create();
		dict.put(DK_Names, COSArray.create());
		return new CDSNameTreeNode(dict);
	}

	private final COSDictionary dict;

	protected CDSNameTreeNode(COSDictionary dict) {
		this.dict = dict;
	}

	public COSDictionary cosGetObject() {
		return dict;
	}

	public COSDictionary cosGetDict() {
		return dict;
	}

	public boolean isLeaf() {
		// A node with a /Kids array counts as intermediate even if it also has /Names; a /Kids
		// that is not an array makes it a leaf.
		return dict.get(DK_Kids).asArray() == null;
	}

	public List<CDSNameTreeNode> getKids() {
		List<CDSNameTreeNode> result = new ArrayList<CDSNameTreeNode>();
		COSArray kids = dict.get(DK_Kids).asArray();
		if (kids != null) {
			for (int i = 0; i < kids.size(); i++) {
				COSDictionary kid = kids.get(i).asDictionary();
				if (kid != null) {
					result.add(new CDSNameTreeNode(kid));
				}
			}
		}
		return result;
	}

	/**
	 * All entries below this node in order.
	 *
	 * @return the entries
	 */
	public List<CDSNameTreeEntry> getEntries() {
		List<CDSNameTreeEntry> result = new ArrayList<CDSNameTreeEntry>();
		// Keyed by identity, so each node dictionary is visited once even if kids repeat or form a
		// cycle.
		collect(result, new IdentityHashMap<COSDictionary, Boolean>());
		return result;
	}

	protected void collect(List<CDSNameTreeEntry> result, Map<COSDictionary, Boolean> seen) {
		if (seen.put(dict, Boolean.TRUE) != null) {
			return;
		}
		COSArray names = dict.get(DK_Names).asArray();
		if (names != null) {
			// Read two at a time. A trailing key without value is ignored, as is a non-string key
			// together with its value.
			for (int i = 0; i + 1 < names.size(); i += 2) {
				COSString key = names.get(i).asString();
				if (key != null) {
					result.add(new CDSNameTreeEntry(key, names.get(i + 1)));
				}
			}
		}
		for (CDSNameTreeNode kid : getKids()) {
			kid.collect(result, seen);
		}
	}

	@Override
	public Iterator<CDSNameTreeEntry> iterator() {
		return getEntries().iterator();
	}

	/**
	 * The value for key, or null.
	 *
	 * @param key the key
	 * @return the value
	 */
	public COSObject get(COSString key) {
		// Scans every entry instead of following /Limits; with duplicate keys, the first in tree
		// order wins.
		for (CDSNameTreeEntry entry : getEntries()) {
			if (entry.getName().equals(key)) {
				return entry.getValue();
			}
		}
		return null;
	}

	public COSObject get(String key) {
		return get(COSString.create(key));
	}

	/**
	 * Sets key to value. In a leaf the entry is put at its sorted place; in
	 * an intermediate node into the kid whose limits cover key (the last kid
	 * otherwise).
	 *
	 * @param key the key
	 * @param value the value
	 */
	public void put(COSString key, COSObject value) {
		if (!isLeaf()) {
			List<CDSNameTreeNode> kids = getKids();
			// An intermediate node without usable kids drops /Kids and becomes a leaf.
			if (kids.isEmpty()) {
				dict.remove(DK_Kids);
			} else {
				// Keys above every upper limit go to the last kid; kids without a two-element
				// /Limits are skipped in the loop.
				CDSNameTreeNode target = kids.get(kids.size() - 1);
				for (CDSNameTreeNode kid : kids) {
					COSArray limits = kid.dict.get(DK_Limits).asArray();
					if (limits != null && limits.size() == 2
							&& compare(key, limits.get(1).asString()) <= 0) {
						target = kid;
						break;
					}
				}
				target.put(key, value);
				target.updateLimits();
				return;
			}
		}
		COSArray names = dict.get(DK_Names).asArray();
		if (names == null) {
			names = COSArray.create();
			dict.put(DK_Names, names);
		}
		int i = 0;
		// Stops at the first larger key. For example, keys a and c with the new key b give i = 2,
		// so b goes between them. An equal key has its value replaced, so no duplicate is added.
		for (; i + 1 < names.size(); i += 2) {
			int c = compare(key, names.get(i).asString());
			if (c == 0) {
				names.set(i + 1, value);
				return;
			}
			if (c < 0) {
				break;
			}
		}
		names.add(i, key);
		names.add(i + 1, value);
		// A node without /Limits, like a new root, is left without them.
		if (!dict.get(DK_Limits).isNull()) {
			updateLimits();
		}
	}

	public void put(String key, COSObject value) {
		put(COSString.create(key), value);
	}

	/**
	 * Removes key (from a leaf).
	 *
	 * @param key the key
	 * @return the old value or null
	 */
	public COSObject remove(COSString key) {
		COSArray names = dict.get(DK_Names).asArray();
		if (names != null) {
			for (int i = 0; i + 1 < names.size(); i += 2) {
				if (key.equals(names.get(i).asString())) {
					COSObject old = names.get(i + 1);
					// The value is removed first, so index i still points at the key.
					names.remove(i + 1);
					names.remove(i);
					return old;
				}
			}
		}
		for (CDSNameTreeNode kid : getKids()) {
			COSObject old = kid.remove(key);
			if (old != null) {
				return old;
			}
		}
		return null;
	}

	/**
	 * Adds all entries of other (existing keys are replaced).
	 *
	 * @param other the other tree
	 */
	public void addAll(CDSNameTreeNode other) {
		if (other == null) {
			return;
		}
		for (CDSNameTreeEntry entry : other.getEntries()) {
			// put inserts at the sorted place, so the order of the other tree's entries doesn't
			// matter.
			put(entry.getName(), entry.getValue());
		}
	}

	protected void updateLimits() {
		List<CDSNameTreeEntry> entries = getEntries();
		if (entries.isEmpty()) {
			return;
		}
		COSString min = entries.get(0).getName();
		COSString max = min;
		// Scans for min and max instead of taking the first and last entry, because the entries
		// come in stored order, which may not be sorted.
		for (CDSNameTreeEntry e : entries) {
			if (compare(e.getName(), min) < 0) {
				min = e.getName();
			}
			if (compare(e.getName(), max) > 0) {
				max = e.getName();
			}
		}
		COSArray limits = COSArray.create();
		limits.add(min.copyShallow());
		limits.add(max.copyShallow());
		dict.put(DK_Limits, limits);
	}

	protected static int compare(COSString a, COSString b) {
		// A missing key sorts after everything.
		if (b == null) {
			return -1;
		}
		byte[] x = a.byteValue();
		byte[] y = b.byteValue();
		for (int i = 0; i < Math.min(x.length, y.length); i++) {
			// Bytes compare unsigned, so 0xE4 sorts after 'z'; a prefix sorts first, so "ab" comes
			// before "abc".
			int c = (x[i] & 0xff) - (y[i] & 0xff);
			if (c != 0) {
				return c;
			}
		}
		return x.length - y.length;
	}
}
