package de.obvara.pdf.app.files;

import de.obvara.pdf.cds.CDSNameTreeEntry;
import de.obvara.pdf.cds.CDSNameTreeNode;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDFileSpecification;

import java.util.ArrayList;
import java.util.List;

/**
 * The embedded files of a document (the name tree /EmbeddedFiles in the catalog's /Names).
 */
public class EmbeddedFiles {

	public static final COSName DK_EmbeddedFiles = COSName.constant("EmbeddedFiles"); //$NON-NLS-1$

	public static final COSName DK_Names = COSName.constant("Names"); //$NON-NLS-1$

	/**
	 * The embedded files of <code>doc</code>.
	 */
	public static EmbeddedFiles get(PDDocument doc) {
		// Nothing is cached: each call wraps doc anew, and every access reads the catalog again.
		return new EmbeddedFiles(doc);
	}

	private final PDDocument doc;

	protected EmbeddedFiles(PDDocument doc) {
		super();
		this.doc = doc;
	}

	/**
	 * Add (or replace) the file <code>name</code>; the name tree is created when missing.
	 */
	public void addFile(COSString name, PDFileSpecification fileSpecification) {
		// With create set, a missing /Names or /EmbeddedFiles is written into the catalog before
		// the put, so the document changes even on the first add.
		CDSNameTreeNode tree = getNameTree(true);
		tree.put(name, fileSpecification.cosGetObject());
	}

	public PDDocument getDoc() {
		return doc;
	}

	/**
	 * The file <code>name</code>, or null.
	 */
	public EmbeddedFile getFile(COSString name) {
		CDSNameTreeNode tree = getNameTree(false);
		if (tree == null) {
			return null;
		}
		COSObject value = tree.get(name);
		// A COS null value in the tree counts as absent.
		if (value == null || value.isNull()) {
			return null;
		}
		return new EmbeddedFile(name, value);
	}

	/**
	 * All files in the order of the name tree.
	 */
	public List<EmbeddedFile> getFiles() {
		List<EmbeddedFile> result = new ArrayList<>();
		CDSNameTreeNode tree = getNameTree(false);
		if (tree == null) {
			return result;
		}
		for (CDSNameTreeEntry entry : tree) {
			result.add(new EmbeddedFile(entry.getName(), entry.getValue()));
		}
		return result;
	}

	/**
	 * With create false the document is never changed, and null is returned when either /Names or
	 * /EmbeddedFiles yields no dictionary.
	 */
	protected CDSNameTreeNode getNameTree(boolean create) {
		COSDictionary catalog = doc.getCatalog().cosGetDict();
		COSDictionary names = catalog.get(DK_Names).asDictionary();
		if (names == null) {
			if (!create) {
				return null;
			}
			// The new /Names starts empty and is put into the catalog at once, before the tree is
			// added to it.
			names = COSDictionary.create();
			catalog.put(DK_Names, names);
		}
		COSDictionary tree = names.get(DK_EmbeddedFiles).asDictionary();
		if (tree == null) {
			if (!create) {
				return null;
			}
			// A new tree starts as a single root leaf.
			CDSNameTreeNode node = CDSNameTreeNode.createRootLeaf();
			names.put(DK_EmbeddedFiles, node.cosGetDict());
			return node;
		}
		return CDSNameTreeNode.createFromCos(tree);
	}

	/**
	 * Remove the file <code>name</code>; true when it was present.
	 */
	public boolean removeFile(COSString name) {
		CDSNameTreeNode tree = getNameTree(false);
		if (tree == null) {
			return false;
		}
		COSObject removed = tree.remove(name);
		// A COS null removed value counts as not present.
		return removed != null && !removed.isNull();
	}
}
