package de.obvara.viewer.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.document.html.HTMLDocument;
import com.rentatix.document.html.HTMLDocumentType;
import com.rentatix.document.image.ImageDocument;
import com.rentatix.document.image.png.PNGDocumentType;
import com.rentatix.document.text.TextDocument;
import com.rentatix.document.text.TextDocumentType;
import com.rentatix.document.xml.XMLDocument;
import com.rentatix.document.xml.XMLDocumentType;

import de.obvara.cwt.awt.image.IAwtImage;
import de.obvara.cwt.image.IImageContainer;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.FileLocator;
import de.obvara.viewer.text.TextViewer;
import de.obvara.viewer.text.TextViewerFactory;
import de.obvara.viewer.xml.XMLViewer;
import de.obvara.viewer.xml.XMLViewerFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Files are opened as documents of their type and shown in the viewers of their type.
 */
class DocumentViewerTest {

	@TempDir
	Path dir;

	/**
	 * Builds and shows the frame on the event dispatch thread; the one-element array carries it
	 * out of the lambda, which cannot assign a local.
	 */
	private Container show(String title) throws Exception {
		JFrame[] frame = new JFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			frame[0] = new JFrame(title);
			frame[0].getContentPane().setLayout(new BorderLayout());
			frame[0].setSize(400, 300);
			frame[0].setVisible(true);
		});
		// invokeAndWait returns only after the lambda ran, so the frame is set here.
		return frame[0].getContentPane();
	}

	@Test
	void filesOpenAsTheirTypeAndShowInTheirViewer() throws Exception {
		File text = dir.resolve("note.txt").toFile();
		Files.write(text.toPath(), "first line\nsecond line".getBytes(StandardCharsets.UTF_8));
		TextDocument textDocument = new TextDocumentType().createFromLocator(
				new FileLocator(text), Args.create());
		TextViewer textViewer = (TextViewer) new TextViewerFactory()
				.createInstance(Args.createNamed("document", textDocument));
		Container textPane = show("text");
		// The component goes into a visible frame, so it is created on the event dispatch thread.
		SwingUtilities.invokeAndWait(() -> textViewer.createComponent(textPane));
		assertEquals("first line\nsecond line", textViewer.getComponent().getText());

		File xml = dir.resolve("order.xml").toFile();
		Files.write(xml.toPath(), "<order id=\"7\"><item>pen</item></order>"
				.getBytes(StandardCharsets.UTF_8));
		XMLDocument xmlDocument = new XMLDocumentType().createFromLocator(
				new FileLocator(xml), Args.create());
		XMLViewer xmlViewer = (XMLViewer) new XMLViewerFactory()
				.createInstance(Args.createNamed("document", xmlDocument));
		Container xmlPane = show("xml");
		SwingUtilities.invokeAndWait(() -> xmlViewer.createComponent(xmlPane));
		TreeModel tree = xmlViewer.getComponent().getTree().getModel();
		// The model root sits above the document element, so order is its first child; nodes print
		// as start tags with their attributes.
		Object rootElement = tree.getChild(tree.getRoot(), 0);
		assertEquals("<order id=\"7\">", rootElement.toString());
		assertEquals("<item>", tree.getChild(rootElement, 0).toString());

		File html = dir.resolve("page.html").toFile();
		Files.write(html.toPath(), "<html><body>Hi</body></html>"
				.getBytes(StandardCharsets.UTF_8));
		HTMLDocument htmlDocument = new HTMLDocumentType().createFromLocator(
				new FileLocator(html), Args.create());
		// An HTML document holds the markup unchanged as a string.
		assertEquals("<html><body>Hi</body></html>", htmlDocument.getImpl());
		assertEquals("text/html", htmlDocument.getContentType());

		File png = dir.resolve("dot.png").toFile();
		// TYPE_INT_RGB has no alpha, so the red pixel reads back opaque and equals
		// Color.RED.getRGB() after the PNG round trip.
		BufferedImage image = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
		image.setRGB(5, 5, Color.RED.getRGB());
		ImageIO.write(image, "png", png);
		ImageDocument imageDocument = new PNGDocumentType().createFromLocator(
				new FileLocator(png), Args.create());
		IImageContainer container = imageDocument.getImpl();
		// A PNG holds a single image, hence one page.
		assertEquals(1, imageDocument.getPageCount());
		BufferedImage read = ((IAwtImage) container.getImageAt(0).asImage(
				IAwtImage.class)).getBufferedImage();
		assertEquals(30, read.getWidth());
		assertEquals(Color.RED.getRGB(), read.getRGB(5, 5));
		assertTrue(textPane.getComponentCount() > 0 && xmlPane.getComponentCount() > 0);
	}

}
