package de.obvara.pdf.pd;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A node of the document outline (bookmarks): the outline root or an item,
 * with its children linked by /First, /Next and /Last.
 */
public abstract class PDOutlineNode extends PDObject {

	public static final COSName DK_First = COSName.constant("First"); //$NON-NLS-1$

	public static final COSName DK_Last = COSName.constant("Last"); //$NON-NLS-1$

	public static final COSName DK_Next = COSName.constant("Next"); //$NON-NLS-1$

	public static final COSName DK_Prev = COSName.constant("Prev"); //$NON-NLS-1$

	public static final COSName DK_Parent = COSName.constant("Parent"); //$NON-NLS-1$

	public static final COSName DK_Count = COSName.constant("Count"); //$NON-NLS-1$

	protected PDOutlineNode(COSObject object) {
		super(object);
	}

	/**
	 * The child items in order (a new list).
	 *
	 * @return the children
	 */
	public List<PDOutlineItem> getChildren() {
		List<PDOutlineItem> result = new ArrayList<PDOutlineItem>();
		// The identity set ends the walk on a /Next cycle that would otherwise loop forever. A
		// non-dictionary link also ends the list early.
		Map<COSObject, Boolean> seen = new IdentityHashMap<COSObject, Boolean>();
		COSObject current = cosGetField(DK_First).dereference();
		while (current instanceof COSDictionary && seen.put(current, Boolean.TRUE) == null) {
			PDOutlineItem item = PDOutlineItem.META.createFromCos(current);
			if (item == null) {
				break;
			}
			result.add(item);
			current = ((COSDictionary) current).get(DK_Next).dereference();
		}
		return result;
	}

	/**
	 * Appends item as last child.
	 *
	 * @param item the item
	 */
	public void addChild(PDOutlineItem item) {
		// The item is made indirect first, so /First, /Last, /Next and /Parent all refer to the
		// same object.
		item.cosGetObject().beIndirect();
		// /Last is read before any change. If it is null the node has no children yet, and the
		// item also becomes /First.
		PDOutlineItem last = PDOutlineItem.META.createFromCos(cosGetField(DK_Last));
		item.cosSetField(DK_Parent, cosGetObject());
		if (last == null) {
			cosSetField(DK_First, item.cosGetObject());
		} else {
			last.cosSetField(DK_Next, item.cosGetObject());
			item.cosSetField(DK_Prev, last.cosGetObject());
		}
		cosSetField(DK_Last, item.cosGetObject());
		// /Count is recounted by walking the whole chain, so it covers direct children only.
		// Adding n children one by one walks the chain n times.
		cosSetField(DK_Count, de.obvara.pdf.cos.COSInteger.create(getChildren().size()));
	}
}
