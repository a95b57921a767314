/*
 * Builds the PDF viewer toolbar with a page selector and a zoom selector, plus a text extraction
 * button when a text document type is registered. The button walks the page tree recursively and
 * runs each page's content stream through one text extractor, with a device transform made for
 * that page. It joins the extracted text and opens it as a new text document that carries the
 * PDF's local name.
 */
package de.obvara.viewer.pdf;

import com.rentatix.document.pdf.PDFDocument;

import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.pdf.content.CSDeviceBasedInterpreter;
import de.obvara.pdf.content.CSException;
import de.obvara.pdf.content.text.CSTextExtractor;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDPageNode;
import de.obvara.pdf.pd.PDPageTree;
import de.obvara.pdf.tools.kernel.PDFGeometryTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.StringLocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.viewer.common.ViewerTools;
import de.obvara.viewer.ui.PageSelectorHookup;
import de.obvara.viewer.ui.ZoomSelectorHookup;
import de.obvara.viewer.ui.swing.CommonToolbarFactory;
import de.obvara.viewer.ui.swing.PageSelector;
import de.obvara.viewer.ui.swing.ZoomSelector;

import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JToolBar;

public class PDFViewerToolbarFactory extends CommonToolbarFactory<PDFViewer> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * One action instance serves every toolbar this factory builds; the viewer it acts on is taken
	 * from the firing event through getContext.
	 */
	private Action textExtractAction = new AbstractAction(Msg.getString(
			"PDFViewerToolbarFactory.ExtractText.label"), getIcon("icons/textextract")) { //$NON-NLS-1$ //$NON-NLS-2$

		public void actionPerformed(ActionEvent e) {
			extractText(getContext(e));
		}

	};

	/**
	 * Extract the text content aof a PDF document into a simple text string.
	 * 
	 * @param document
	 * @return The text stream as a string.
	 */
	protected String extractText(PDFDocument document) {
		// One extractor serves all pages; the recursive overload resets its device transform
		// before each page.
		CSTextExtractor extractor = new CSTextExtractor();
		PDDocument impl = document.getImpl();
		int pages = impl.getPageTree().getCount() + 1;
		StringBuilder sb = new StringBuilder();
		extractText(extractor, impl.getPageTree(), pages, 0, sb);
		return sb.toString();
	}

	protected void extractText(PDFViewer viewer) {
		PDFDocument document = viewer.getDocument();
		String text = extractText(document);
		// Declared outside the try so that the finally block can release the created document
		// whether opening succeeds or throws.
		IDocument newDocument = null;
		try {
			IDocumentType documentType = DocumentOutlet.get()
					.lookupDocumentType(
							"com.rentatix.document.text.TextDocumentType"); //$NON-NLS-1$
			// The text is wrapped in an in-memory locator that reuses the PDF's local name with
			// the text type's default extension.
			newDocument = documentType.createFromLocator(new StringLocator(text,
					document.getLocator().getLocalName(), documentType
							.getDefaultExtension()), Args.create());
			Args args = Args.create();
			args.put("document", newDocument); //$NON-NLS-1$
			ViewerTools.open(newDocument);
		} catch (Exception e) {
			// ignore at the moment
		} finally {
			if (newDocument != null) {
				newDocument.release(newDocument);
			}
		}
	}

	/**
	 * Depth-first walk: pages are interpreted in kid order and subtrees recurse, with the running
	 * page number passed through the return value. For a root with kids [page, subtree(page,
	 * page), page], starting at 0, the counts run 1, then 3 after the subtree, ending at 4. A page
	 * that fails with CSException is logged and skipped but still counted.
	 */
	protected int extractText(CSTextExtractor extractor, PDPageTree pageTree,
			int numberOfPages, int pageNumber, StringBuilder builder) {
		for (PDPageNode node : (List<PDPageNode>) (List) pageTree.getKids()) {
			if (node.isPage()) {
				try {
					PDPage page = (PDPage) node;
					AffineTransform tx = new AffineTransform();
					// The device transform is rebuilt from each page's own geometry before its
					// content is interpreted.
					PDFGeometryTools.adjustTransform(tx, page);
					extractor.setDeviceTransform(tx);
					CSDeviceBasedInterpreter interpreter = new CSDeviceBasedInterpreter(
							null, extractor);
					interpreter.process(page.getContentStream(), page
							.getResources());
					builder.append(extractor.getContent());
				} catch (CSException e) {
					Log.log(Level.WARN, e.getMessage(), new Object[] { e });
				}
				pageNumber++;
			} else {
				pageNumber = extractText(extractor, (PDPageTree) node,
						numberOfPages, pageNumber, builder);
			}
		}
		return pageNumber;
	}

	@Override
	protected void customizeToolbar(JToolBar toolbar, PDFViewer viewer) {
		PageSelector selector = new PageSelector();
		PageSelectorHookup hookup = new PageSelectorHookup(selector);
		hookup.setViewer(viewer);
		toolbar.add(selector);
		ZoomSelector zoomSelector = new ZoomSelector();
		ZoomSelectorHookup zoomHookup = new ZoomSelectorHookup(zoomSelector);
		zoomHookup.setViewer(viewer);
		toolbar.add(zoomSelector);
		// The extraction button is offered only if this text document type can be found, because
		// extractText(PDFViewer) looks up the same type to open the result.
		if (DocumentOutlet.get().lookupDocumentType(
				"com.rentatix.document.text.TextDocumentType") != null) { //$NON-NLS-1$
			addSeparator(toolbar);
			addButton(toolbar, textExtractAction, viewer);
		}
	}

}
