package de.obvara.pdf.pd;

import de.obvara.pdf.cds.CDSNameTreeNode;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;

/**
 * A destination: explicit (an array, see {@link PDExplicitDestination}) or
 * named (a name or string looked up in the document's destinations).
 */
public class PDDestination extends PDObject {

	/** Creates the destination class fitting the COS object. */
	public static final MetaClass<PDDestination> META = new MetaClass<PDDestination>(PDDestination.class) {
		@Override
		protected Class<? extends PDDestination> doResolveClass(COSObject object) {
			// Arrays are explicit destinations; names and strings are named ones, resolved through
			// the document.
			if (object.asArray() != null) {
				return PDExplicitDestination.class;
			}
			if (object instanceof COSName || object instanceof COSString) {
				return PDDestination.class;
			}
			return null;
		}
	};

	public static final COSName DK_Dests = COSName.constant("Dests"); //$NON-NLS-1$

	public static final COSName DK_D = COSName.constant("D"); //$NON-NLS-1$

	protected PDDestination(COSObject object) {
		super(object);
	}

	/**
	 * The name of a named destination, or null.
	 *
	 * @return the name
	 */
	public String getName() {
		COSObject object = cosGetObject();
		if (object instanceof COSName || object instanceof COSString) {
			return object.stringValue();
		}
		return null;
	}

	/**
	 * The explicit destination this stands for in doc (itself if explicit);
	 * null when it can't be resolved.
	 *
	 * @param doc the document
	 * @return the explicit destination
	 */
	public PDExplicitDestination getResolvedDestination(PDDocument doc) {
		String name = getName();
		// Without a name or a document nothing can be looked up.
		if (name == null || doc == null) {
			return null;
		}
		COSObject target = null;
		COSDictionary catalog = doc.getCatalog().cosGetDict();
		// A name is looked up in the /Dests dictionary of the catalog, a string in the /Dests name
		// tree under /Names.
		if (cosGetObject() instanceof COSName) {
			// PDF 1.1 style: /Dests dictionary in the catalog
			COSDictionary dests = catalog.get(DK_Dests).asDictionary();
			if (dests != null) {
				target = dests.get(COSName.create(name));
			}
		} else {
			COSDictionary names = catalog.get(PDDocument.DK_Names).asDictionary();
			if (names != null) {
				CDSNameTreeNode tree = CDSNameTreeNode.createFromCos(names.get(DK_Dests).asDictionary());
				if (tree != null) {
					target = tree.get(COSString.create(name));
				}
			}
		}
		if (target == null) {
			return null;
		}
		// The entry may be a reference. A dictionary holds the destination under /D; otherwise the
		// value is the destination itself.
		COSObject base = target.dereference();
		if (base instanceof COSDictionary) {
			base = ((COSDictionary) base).get(DK_D);
		}
		PDDestination dest = META.createFromCos(base);
		// A target that is again a name is not followed; only explicit destinations are returned.
		return dest instanceof PDExplicitDestination ? (PDExplicitDestination) dest : null;
	}
}
