package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * An outline item (bookmark): title, destination or action, children.
 */
public class PDOutlineItem extends PDOutlineNode {

	/** Creates outline items. */
	public static final MetaClass<PDOutlineItem> META = new MetaClass<PDOutlineItem>(PDOutlineItem.class) {
		@Override
		protected Class<? extends PDOutlineItem> doResolveClass(COSObject object) {
			return object.asDictionary() == null ? null : PDOutlineItem.class;
		}
	};

	public static final COSName DK_Title = COSName.constant("Title"); //$NON-NLS-1$

	public static final COSName DK_Dest = COSName.constant("Dest"); //$NON-NLS-1$

	public static final COSName DK_A = COSName.constant("A"); //$NON-NLS-1$

	protected PDOutlineItem(COSObject object) {
		super(object);
	}

	public String getTitle() {
		return getFieldString(DK_Title, null);
	}

	public void setTitle(String title) {
		// null removes /Title, through setFieldString.
		setFieldString(DK_Title, title);
	}

	/**
	 * The action, or null.
	 *
	 * @return the action
	 */
	public PDAction getAction() {
		return PDAction.META.createFromCos(cosGetField(DK_A));
	}

	/**
	 * Sets the action (null removes it).
	 *
	 * @param action the action
	 */
	public void setAction(PDAction action) {
		cosSetField(DK_A, action == null ? null : action.cosGetObject());
	}

	/**
	 * The destination, or null.
	 *
	 * @return the destination
	 */
	public PDDestination getDestination() {
		return PDDestination.META.createFromCos(cosGetField(DK_Dest));
	}

	public void setDestination(PDDestination destination) {
		cosSetField(DK_Dest, destination == null ? null : destination.cosGetObject());
	}

	/**
	 * The parent node (outline root or item).
	 *
	 * @return the parent
	 */
	public PDOutlineNode getParent() {
		COSObject parent = cosGetField(DK_Parent);
		// A missing or non-dictionary /Parent gives null.
		if (parent.dereference().asDictionary() == null) {
			return null;
		}
		// The root is recognised by /Type /Outlines or, when that is absent, by having no /Parent
		// of its own. Anything else is read as an item.
		if (PDOutline.CN_Type_Outlines.equals(parent.dereference().asDictionary().get(DK_Type))
				|| parent.dereference().asDictionary().get(DK_Parent).isNull()) {
			return PDOutline.META.createFromCos(parent);
		}
		return PDOutlineItem.META.createFromCos(parent);
	}
}
