/*
 * Converts the PDF outline into a tree of DtoNode objects. build starts from an untitled root, and
 * createNodes and createNode recurse through the outline items, so each item becomes a titled node
 * with its children nested beneath it. A document without an outline yields only the empty root.
 */
package de.obvara.document.aspect.document.pdf.common;

import de.obvara.document.aspect.IAspect;
import de.obvara.document.aspect.type.common.BookmarksAspect;
import de.obvara.document.aspect.type.common.BookmarksAspectType;
import de.obvara.document.aspect.type.common.DtoNode;
import de.obvara.document.model.IDocument;
import com.rentatix.document.pdf.PDFDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDOutline;
import de.obvara.pdf.pd.PDOutlineItem;
import de.obvara.tools.functor.IArgs;

import jakarta.ws.rs.InternalServerErrorException;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class BookmarksAspectProvider extends PDFAspectProvider {

	public BookmarksAspectProvider(@Autowired BookmarksAspectType type) {
		super(type);
	}

	protected void build(IDocument document, BookmarksAspect aspect) {
		try {
			PDDocument pdDoc = ((PDFDocument) document).getImpl();
			DtoNode result = new DtoNode();
			PDOutline outline = pdDoc.getOutline();
			if (outline != null) {
				createNodes(result, outline.getChildren());
			}
			aspect.setNode(result);
		} catch (Exception e) {
			throw new InternalServerErrorException("error reading PDF document", e);
		}
	}

	/**
	 * Recursion depth equals the outline's nesting depth: an item "Chapter 1" with children "1.1"
	 * and "1.2" becomes one node with two child nodes.
	 */
	protected DtoNode createNode(PDOutlineItem item) {
		DtoNode result = new DtoNode(item.getTitle());
		createNodes(result, item.getChildren());
		return result;
	}

	protected void createNodes(DtoNode node, List<PDOutlineItem> items) {
		for (PDOutlineItem item : items) {
			node.addChild(createNode(item));
		}
	}

	@Override
	public IAspect getAspect(IDocument document, IArgs args) {
		BookmarksAspect aspect = new BookmarksAspect(getType(), document);
		build(document, aspect);
		return aspect;
	}

}
