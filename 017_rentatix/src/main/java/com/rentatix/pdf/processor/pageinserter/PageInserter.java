/*
 * Inserts blank pages into the document's PDF page tree, either after a chosen page or at the
 * front. basicRun takes the target index, page count, page size and rotation from the processor
 * args, collects the new pages under one new page tree, splices that tree in, notifies the COS
 * document and reports success; any exception is rethrown as a ComponentTargetException, and the
 * progress monitor is ended either way.
 */
package com.rentatix.pdf.processor.pageinserter;

import com.rentatix.document.pdf.EnumRotation;
import com.rentatix.document.pdf.PageProcessorTools;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDPageTree;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.tools.component.ComponentTargetException;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.yalf.api.ILogger;

import java.awt.geom.Point2D;

public class PageInserter extends CommonDocumentProcessor {

	private static final IMessageBundle Msg = PACKAGE.Messages;
	private static final ILogger Log = PACKAGE.Log;


	public PageInserter(IFactory factory, IDocument doc) {
		super(factory, doc);
	}

	@Override
	protected void basicRun() {
		IProgressMonitor monitor = Reporter.get().reportActivityStart(Msg.getMessage("PageInserter.InsertPages"), 0); //$NON-NLS-1$

		try {
			PDDocument pdfdoc = (PDDocument) getDocument().getImpl();
			PDPageTree parentTree;
			PDPage currentPage = null;
			
			// A result of -1 means no target page, so the new pages go first in the root tree;
			// otherwise they follow the chosen page inside that page's own parent tree.
			int insertPageIndex = PageProcessorTools.getPageValue(getArgs(), "", getDocumentNumberOfPages());
			if (insertPageIndex != -1) {
				currentPage = pdfdoc.getPageTree().getPageAt(insertPageIndex);
				parentTree = currentPage.getParent();
			} else {
				parentTree = pdfdoc.getPageTree();
			}
			PDPageTree pageTree = pdfdoc.createPageTree();
			int numberOfPages = getNumberOfPages();
			for (int pageNumber = 0; pageNumber < numberOfPages; pageNumber++) {
				PDPage newPage = PDPage.META.createNew();
				// The size is read from the same args on each pass, so every new page gets the
				// same media box, with its coordinates cut to int, e.g. 595.3 by 841.9 becomes 595
				// by 841.
				Point2D size = PageProcessorTools.getPageSize(getArgs());
				newPage.setMediaBox(new CDSRectangle(0, 0, (int) size.getX(), (int) size.getY()));
				pageTree.addNode(newPage);
			}
			// Rotate is set once on the new tree node rather than per page; in PDF, pages that set
			// no Rotate of their own inherit it from this node.
			pageTree.setRotate(getRotation().getDegrees());
			
			if(currentPage != null) {
				parentTree.addNodeAfter(pageTree, currentPage);
			} else {
				parentTree.addNode(0, pageTree);
			}
			pdfdoc.cosGetDoc().triggerChanged(COSDocument.SLOT_ALL, null, null);
			
			Reporter.get().reportStatus(Msg.getString("PageInserter.SuccessMessage"), 0); //$NON-NLS-1$

			ok();

		} catch (Exception e) {
			Msg.getString("PageInserter.Error"); //$NON-NLS-1$
			String msg = Msg.getString("PageInserter.ErrorInsertingPages"); //$NON-NLS-1$
			throw new ComponentTargetException(msg, e);

		} finally {

			monitor.end();
		}
	}

	private int getDocumentNumberOfPages() {
		return ((PDDocument) getDocument().getImpl()).getPageTree().getCount();
	}

	protected int getNumberOfPages() {
		return ArgTools.getInt(getArgs(), "pageCount", 1);
	}

	protected EnumRotation getRotation() {
		// Looks the rotation up by the string form of pageRotation, default 0, e.g. 90 gives the
		// key "90"; a key not found yields the enumeration's default item.
		return (EnumRotation) EnumRotation.META.getItemOrDefault("" + ArgTools.getInt(getArgs(), "pageRotation", 0));
	}
}
