package de.obvara.viewer.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.document.image.ImageDocument;
import com.rentatix.document.image.tiff.TIFFDocumentType;

import de.obvara.cwt.awt.image.IAwtImage;
import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.cwt.image.IImageContainer;
import de.obvara.cwt.image.IImageEntry;
import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.FileLocator;
import de.obvara.viewer.common.CommonPagedViewer;
import de.obvara.viewer.common.CommonViewerFactory;
import de.obvara.viewer.common.CommonViewerPage;
import de.obvara.viewer.model.IViewerPage;
import de.obvara.viewer.ui.swing.PageSelector;
import de.obvara.viewer.ui.swing.ScrolledCanvas;
import de.obvara.viewer.ui.swing.ZoomSelector;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JFrame;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A multi page image shown in a paged viewer on a canvas; the page and zoom selectors move
 * through the pages and change the scale.
 */
class ViewerNavigationTest {

	/**
	 * A paged viewer showing the images of an image document, one per page.
	 */
	static class ImageViewer extends CommonPagedViewer<ImageDocument, IImageContainer, IImageEntry> {

		ImageViewer(IFactory factory, ImageDocument document) {
			super(factory, document);
		}

		@Override
		protected IViewerPage<IImageEntry> createViewerPage(int index) {
			return new CommonViewerPage<IImageEntry>(this, index) {
				@Override
				public double getDpi() {
					return 96;
				}

				@Override
				protected void init() {
					setWidth(getImpl().getWidth());
					setHeight(getImpl().getHeight());
				}

				@Override
				public boolean isValid() {
					return true;
				}

				@Override
				public void render(IGraphicsContext gc) {
					getImpl().asImage(IAwtImage.class).drawGraphics(gc, 0, 0);
				}
			};
		}

		@Override
		public IImageEntry getPageImpl(int index) {
			// getImageAt throws a checked IOException that this override cannot declare, so it is
			// rethrown unchecked.
			try {
				return getDocumentImpl().getImageAt(index);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	static class ImageViewerFactory extends CommonViewerFactory {
		@Override
		protected CommonProcessor basicCreateDocumentProcessor(IDocument document, IArgs args) {
			// Assumes the document is an ImageDocument; any other type fails with a
			// ClassCastException.
			return new ImageViewer(this, (ImageDocument) document);
		}
	}

	@TempDir
	Path dir;

	/**
	 * Writes one filled 200x300 page per color into one multipage TIFF, using the first TIFF
	 * writer ImageIO offers.
	 */
	private File writeTiff(Color... colors) throws IOException {
		File file = dir.resolve("pages.tiff").toFile();
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
			writer.setOutput(out);
			// Pages can be written only between prepareWriteSequence and endWriteSequence, and the
			// sequence has to end before the stream closes.
			writer.prepareWriteSequence(null);
			for (Color color : colors) {
				BufferedImage page = new BufferedImage(200, 300, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = page.createGraphics();
				g.setColor(color);
				g.fillRect(0, 0, 200, 300);
				g.dispose();
				writer.writeToSequence(new IIOImage(page, null, null), null);
			}
			writer.endWriteSequence();
		}
		return file;
	}

	@Test
	void selectorsMovePagesAndChangeTheScale() throws Exception {
		ImageDocument document = (ImageDocument) TIFFDocumentType.INSTANCE.createFromLocator(
				new FileLocator(writeTiff(Color.RED, Color.GREEN, Color.BLUE)), Args.create());
		assertEquals(3, document.getPageCount());
		ImageViewer viewer = (ImageViewer) new ImageViewerFactory()
				.createInstance(Args.createNamed("document", document));
		PageSelector pages = new PageSelector();
		ZoomSelector zoom = new ZoomSelector();
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame("image viewer");
			ScrolledCanvas canvas = new ScrolledCanvas();
			JToolBar toolbar = new JToolBar();
			toolbar.add(pages);
			toolbar.add(zoom);
			frame.getContentPane().add(toolbar, BorderLayout.NORTH);
			frame.getContentPane().add(canvas, BorderLayout.CENTER);
			frame.setSize(500, 600);
			frame.setVisible(true);
			frame.validate();
			viewer.setCanvas(canvas);
			new PageSelectorHookup(pages).setViewer(viewer);
			new ZoomSelectorHookup(zoom).setViewer(viewer);
		});
		SwingUtilities.invokeAndWait(() -> {
			pages.getButton(PageSelector.CMD_NEXT).doClick();
			pages.getButton(PageSelector.CMD_NEXT).doClick();
		});
		// Two clicks from the first page give index 2; the selector shows it one-based as 3.
		assertEquals(2, viewer.getCurrentPageIndex());
		assertEquals(3, pages.getPage());
		SwingUtilities.invokeAndWait(() -> pages.getButton(PageSelector.CMD_FIRST).doClick());
		assertEquals(0, viewer.getCurrentPageIndex());

		SwingUtilities.invokeAndWait(() -> zoom.getButton(ZoomSelector.CMD_ZOOMIN).doClick());
		assertEquals(1.25, viewer.getScale(), 1e-9);
		assertEquals("125%", zoom.getCombo().getSelectedItem());
		SwingUtilities.invokeAndWait(() -> {
			zoom.getButton(ZoomSelector.CMD_ZOOMOUT).doClick();
			zoom.getButton(ZoomSelector.CMD_ZOOMOUT).doClick();
		});
		// Zooming in gave 1.25; two steps out give 1.0, then 0.75.
		assertEquals(0.75, viewer.getScale(), 1e-9);

		SwingUtilities.invokeAndWait(() -> zoom.getCombo().setSelectedItem("Fit page"));
		// Waits for events the combo change queued, so the fit has been applied before it is
		// measured.
		SwingUtilities.invokeAndWait(() -> { });
		// the whole 200x300 page fits into the view (10 pixel margins), touching it at one side
		java.awt.Rectangle view = viewer.getCanvas().getViewRect();
		// Fitting the width gives a height of (width - 20) * 300 / 200; for a 480x500 view,
		// min(460 * 1.5, 480) = 480.
		double expected = Math.min((view.width - 20) * 1.5, view.height - 20);
		assertEquals(expected, viewer.getPageSize(0).getY(), 1.0);
		// The 500x600 frame leaves more room than 200x300, so fitting enlarges the page.
		assertTrue(viewer.getScale() > 1.0, "scale " + viewer.getScale());
	}

}
