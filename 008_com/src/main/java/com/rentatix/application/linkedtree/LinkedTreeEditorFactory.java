/*
 * Builds and saves one shared linked-node tree into which contributed folders are spliced. getRoot
 * lazily restores the root from the tree XML in the preferences, or from a subclass default, then
 * inserts each registered folder ahead of the root's first child. addFolder does the same for
 * folders added once the root exists. preferencesStore takes those contributed folders back out
 * before serializing, so only the remaining tree is saved under the tree key.
 */
package com.rentatix.application.linkedtree;

import com.rentatix.application.processor.IndependentViewerFactory;

import de.obvara.tools.linkednode.ILinkedFolder;
import de.obvara.tools.linkednode.LinkedNodeHandler;
import de.obvara.tools.linkednode.LinkedNodeSerializationFactory;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesTools;
import de.obvara.tools.sax.SAXTools;
import de.obvara.tools.serialize.xml.XMLSerializationTools;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.SAXParser;

public abstract class LinkedTreeEditorFactory extends IndependentViewerFactory {
	public static final String ATTR_TREE = "tree";

	private ILinkedFolder root;
	/**
	 * Folders contributed at runtime; they sit inside the root while the factory runs but are
	 * never saved with it.
	 */
	private List<ILinkedFolder> folders = new ArrayList<ILinkedFolder>();

	public void addFolder(ILinkedFolder folder) {
		// While no root exists the folder is only recorded, and getRoot places it later.
		if (this.basicGetRoot() != null) {
			Iterator it = this.basicGetRoot().getNodes().iterator();
			if (it.hasNext()) {
				// The cast requires the root's first child to be a folder.
				ILinkedFolder rList = (ILinkedFolder) it.next();
				this.basicGetRoot().addNodeBefore(folder, rList);
			} else {
				this.basicGetRoot().addNode(folder);
			}
		}
		folders.add(folder);
	}

	protected ILinkedFolder basicGetRoot() {
		return root;
	}

	protected abstract ILinkedFolder createDefaultRoot();

	/**
	 * Hook for subclasses whose default root depends on preferences; this version ignores them.
	 */
	protected ILinkedFolder createDefaultRoot(IPreferences preferences) {
		return createDefaultRoot();
	}

	protected ILinkedFolder createRoot(IPreferences preferences) {
		if (preferences == null) {
			return createDefaultRoot();
		}
		String treeString = PreferencesTools.getLarge(preferences, ATTR_TREE,
				null);
		// A missing or empty string means no tree was saved, so the default root is built.
		if (treeString == null || treeString.length() == 0) {
			return createDefaultRoot(preferences);
		}
		try {
			ByteArrayInputStream in = new ByteArrayInputStream(
					treeString.getBytes());
			LinkedNodeHandler contentHandler = new LinkedNodeHandler();
			SAXParser parser = SAXTools.getParserFactory().newSAXParser();
			parser.parse(in, contentHandler);
			return (ILinkedFolder) contentHandler.getNode();
		} catch (Exception e) {
			// Any parse failure, or parsed content that is not a folder, falls back to the default
			// root.
			return createDefaultRoot(preferences);
		}
	}

	public List<ILinkedFolder> getFolders() {
		// Returns a copy, so callers can loop over it while folders are added or removed.
		return new ArrayList<ILinkedFolder>(folders);
	}

	/**
	 * Get or create the root. Several factories contribute to the model rooted
	 * at this root.
	 */
	public ILinkedFolder getRoot() {
		if (root == null) {
			ILinkedFolder rl = createRoot(getPreferences());
			Iterator it = rl.getNodes().iterator();
			if (it.hasNext()) {
				// Each folder goes before the same first child, so folders A and B end up in order
				// A, B, then that child.
				ILinkedFolder mList = (ILinkedFolder) it.next();
				for (ILinkedFolder folder : getFolders()) {
					rl.addNodeBefore(folder, mList);
				}
			} else {
				for (ILinkedFolder folder : getFolders()) {
					rl.addNode(folder);
				}
			}
			setRoot(rl);
		}
		return root;
	}

	@Override
	protected void preferencesStore(IPreferences preferences) {
		super.preferencesStore(preferences);
		ILinkedFolder tree = basicGetRoot();
		if (tree == null) {
			return;
		}
		// Folders are removed from the live root itself, not from a copy, so they are gone from
		// the tree after storing.
		for (ILinkedFolder folder : getFolders()) {
			tree.removeNode(folder);
		}
		String treeString = "";
		try {
			byte[] bytes = XMLSerializationTools.serialize(
					new LinkedNodeSerializationFactory(), tree,
					false);
			treeString = new String(bytes);
		} catch (Exception e) {
			// ignore, fall back to an empty tree
		}
		// If serialization fails, an empty string is stored, which createRoot reads back as the
		// default root.
		PreferencesTools.putLarge(preferences, ATTR_TREE, treeString);
	}

	public void removeFolder(ILinkedFolder folder) {
		// Only drops the folder from the list; a folder already placed in the root stays there.
		this.folders.remove(folder);
	}

	public void setRoot(ILinkedFolder root) {
		this.root = root;
	}

}
