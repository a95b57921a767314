package de.obvara.pdf.pd;

import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A node of the page tree: either a page ({@link PDPage}) or an inner node
 * ({@link PDPageTree}). Holds the inheritable page attributes.
 */
public abstract class PDPageNode extends PDObject {

	/** Creates the page node fitting a COS dictionary: /Type /Pages gives a tree, anything else a page. */
	public static final MetaClass<PDPageNode> META = new MetaClass<PDPageNode>(PDPageNode.class) {
		@Override
		protected Class<? extends PDPageNode> doResolveClass(COSObject object) {
			COSDictionary dict = object.asDictionary();
			if (dict == null) {
				return null;
			}
			// A dictionary with /Kids is a tree node even without /Type /Pages. Everything else,
			// including an untyped dictionary, is a page.
			if (PDPageTree.CN_Type_Pages.equals(dict.get(DK_Type)) || !dict.get(PDPageTree.DK_Kids).isNull()) {
				return PDPageTree.class;
			}
			return PDPage.class;
		}
	};

	public static final COSName DK_Parent = COSName.constant("Parent"); //$NON-NLS-1$

	public static final COSName DK_Rotate = COSName.constant("Rotate"); //$NON-NLS-1$

	public static final COSName DK_Resources = COSName.constant("Resources"); //$NON-NLS-1$

	public static final COSName DK_MediaBox = COSName.constant("MediaBox"); //$NON-NLS-1$

	public static final COSName DK_CropBox = COSName.constant("CropBox"); //$NON-NLS-1$

	protected PDPageNode(COSObject object) {
		super(object);
	}

	/**
	 * true for a page, false for a page tree node.
	 *
	 * @return whether this is a page
	 */
	public abstract boolean isPage();

	/**
	 * The number of pages below (1 for a page).
	 *
	 * @return the page count
	 */
	public abstract int getCount();

	/**
	 * The parent node, or null for the root.
	 *
	 * @return the parent
	 */
	public PDPageTree getParent() {
		return PDPageTree.META.createFromCos(cosGetField(DK_Parent));
	}

	protected void setParent(PDPageTree parent) {
		if (parent == null) {
			cosRemoveField(DK_Parent);
		} else {
			cosSetField(DK_Parent, parent.cosGetObject());
		}
	}

	/**
	 * The root of the tree this node is in.
	 *
	 * @return the root
	 */
	public PDPageTree getRoot() {
		PDPageNode node = this;
		PDPageTree parent = node.getParent();
		while (parent != null) {
			node = parent;
			parent = node.getParent();
		}
		// A page with no parent gives null, since only a tree node can be a root.
		return node instanceof PDPageTree ? (PDPageTree) node : null;
	}

	/**
	 * The index of this node among the kids of its parent (-1 if none).
	 *
	 * @return the index
	 */
	public int getIndexInParent() {
		PDPageTree parent = getParent();
		if (parent == null) {
			return -1;
		}
		COSArray kids = parent.cosGetKids();
		for (int i = 0; i < kids.size(); i++) {
			// Kids are compared by identity after dereferencing. The result is -1 if the parent's
			// /Kids does not list this node.
			if (kids.get(i).dereference() == cosGetObject()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The number of pages before the first page of this node in the whole
	 * document (for a page: its zero based page index).
	 *
	 * @return the index
	 */
	public int getNodeIndex() {
		// Example: this page is the second kid of tree P, and the first kid of P holds 3 pages,
		// giving 3. P comes after a sibling with 5 pages, giving 3 + 5 = 8, the ninth page.
		int index = 0;
		PDPageNode node = this;
		PDPageTree parent = node.getParent();
		while (parent != null) {
			COSArray kids = parent.cosGetKids();
			for (int i = 0; i < kids.size(); i++) {
				COSObject kid = kids.get(i).dereference();
				if (kid == node.cosGetObject()) {
					break;
				}
				PDPageNode sibling = PDPageNode.META.createFromCos(kid);
				// Kids that are not dictionaries add no pages.
				if (sibling != null) {
					index += sibling.getCount();
				}
			}
			node = parent;
			parent = node.getParent();
		}
		return index;
	}

	/**
	 * Removes this node from its parent.
	 */
	public void dispose() {
		PDPageTree parent = getParent();
		if (parent != null) {
			parent.removeNode(this);
		}
	}

	protected COSObject cosGetInheritedField(COSName key) {
		PDPageNode node = this;
		int depth = 0;
		// The 64-level cap ends the walk on a /Parent cycle. Beyond that depth the field counts as
		// missing.
		while (node != null && depth++ < 64) {
			COSObject value = node.cosGetField(key);
			if (!value.isNull()) {
				return value;
			}
			node = node.getParent();
		}
		// Returns COS null, never Java null, so callers can call asArray or isNull directly.
		return value(null);
	}

	private static COSObject value(COSObject object) {
		return object == null ? de.obvara.pdf.cos.COSNull.NULL : object;
	}

	/**
	 * The (inherited) page rotation in degrees.
	 *
	 * @return the rotation
	 */
	public int getRotate() {
		COSObject value = cosGetInheritedField(DK_Rotate);
		if (value instanceof de.obvara.pdf.cos.COSNumber) {
			return ((de.obvara.pdf.cos.COSNumber) value).intValue();
		}
		// A missing or non-numeric rotation reads 0. The value is not reduced to a multiple of 90.
		return 0;
	}

	public void setRotate(int rotate) {
		// Set on this node only. Kids without their own /Rotate inherit it.
		cosSetField(DK_Rotate, COSInteger.create(rotate));
	}

	/**
	 * The (inherited) resources, or null.
	 *
	 * @return the resources
	 */
	public PDResources getResources() {
		return PDResources.META.createFromCos(cosGetInheritedField(DK_Resources));
	}

	public void setResources(PDResources resources) {
		if (resources == null) {
			cosRemoveField(DK_Resources);
		} else {
			cosSetField(DK_Resources, resources.cosGetObject());
		}
	}

	/**
	 * The (inherited) media box.
	 *
	 * @return the media box or null
	 */
	public CDSRectangle getMediaBox() {
		return CDSRectangle.createFromCos(cosGetInheritedField(DK_MediaBox).asArray());
	}

	public void setMediaBox(CDSRectangle box) {
		if (box == null) {
			cosRemoveField(DK_MediaBox);
		} else {
			cosSetField(DK_MediaBox, box.cosGetObject());
		}
	}

	/**
	 * The (inherited) crop box; the media box if none.
	 *
	 * @return the crop box
	 */
	public CDSRectangle getCropBox() {
		COSArray box = cosGetInheritedField(DK_CropBox).asArray();
		if (box == null) {
			// The fallback is the inherited media box, which itself may be null.
			return getMediaBox();
		}
		return CDSRectangle.createFromCos(box);
	}

	public void setCropBox(CDSRectangle box) {
		if (box == null) {
			cosRemoveField(DK_CropBox);
		} else {
			cosSetField(DK_CropBox, box.cosGetObject());
		}
	}
}
