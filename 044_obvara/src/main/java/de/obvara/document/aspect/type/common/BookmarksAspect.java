/*
 * Holds a document's bookmarks as a JSON aspect whose whole tree hangs from a single root DtoNode.
 */
package de.obvara.document.aspect.type.common;

import de.obvara.document.aspect.common.CommonAspect;
import de.obvara.document.aspect.common.CommonAspectType;
import de.obvara.document.model.IDocument;

/**
 * Encapsulates documents bookmarks
 */
public class BookmarksAspect extends CommonAspect {

	/**
	 * Root of the bookmark tree; it is null until setNode is called, so readers must handle an
	 * absent tree.
	 */
	private DtoNode node;

	public BookmarksAspect(CommonAspectType type, IDocument document) {
		super(type, document);
	}

	@Override
	public String getContentType() {
		return "application/json";
	}

	public DtoNode getNode() {
		return node;
	}

	public void setNode(DtoNode node) {
		this.node = node;
	}

}
