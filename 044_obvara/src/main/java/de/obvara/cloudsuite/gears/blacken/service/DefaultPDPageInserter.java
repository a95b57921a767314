/*
 * Inserts new pages into the page tree that holds an anchor page; insertPage adds each page after
 * the current anchor, while insertFirstPage adds to that tree without moving the anchor.
 */
package de.obvara.cloudsuite.gears.blacken.service;

import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDPageTree;

public class DefaultPDPageInserter {

	private PDPage previousPage;

	public DefaultPDPageInserter(PDPage previousPage) {
		this.previousPage = previousPage;
	}

	public void insertFirstPage(PDPage newPage) {
		PDPageTree pdPageTree = previousPage.getParent();
		pdPageTree.addNode(newPage);
	}

	public void insertPage(PDPage newPage) {
		PDPageTree pdPageTree = previousPage.getParent();
		pdPageTree.addNodeAfter(newPage, previousPage);
		// Moving the anchor to the new page keeps successive insertPage calls in call order.
		previousPage = newPage;
	}

}
